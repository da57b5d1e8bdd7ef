package com.tallevel.dgfw.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的根基类
 */
public class UmengActivity extends FragmentActivity {
}
