/*
 * Reads the netconfig.properties resource from the classpath into a Properties object and looks up
 * single values from it, returning an empty string for missing keys.
 */
package com.tallevel.dgfw.utils;

import com.tallevel.dgfw.pulltorefresh.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {

	public static Properties getNetConfigProperties() {
		Properties props = new Properties();
		InputStream in = Utils.class.getResourceAsStream("/res/raw/netconfig.properties");
		try {
			props.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
	
	public static String getNetConfigValue(String name) {
		// Loads the file again on every call, since nothing here caches the Properties.
		Properties props = getNetConfigProperties();
		String value = props.getProperty(name);
		if (value == null) {
			value = "";
		}
		
		return value;
	}
}
