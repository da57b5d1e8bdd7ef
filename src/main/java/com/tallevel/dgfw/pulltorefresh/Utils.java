package com.tallevel.dgfw.pulltorefresh;

/**
 * 下拉刷新包的工具类；ConfigUtils 借它的类加载器读取 classpath 上的配置文件
 */
public class Utils {
}
