/*
 * About screen. It shows the app's version name read from the package manager, plus three contact
 * lines in two colours rendered from HTML font tags. The back bar finishes the activity.
 */
package com.tallevel.dgfw.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevel.dgfw.R;

/**
 *	描述：关于我们页面。
 *
 */
public class DongGaoTech extends BaseActivity {

    TextView version;
    TextView email;
    TextView dgaoweixin;
    TextView dgaoweibo;
    LinearLayout back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donggao_tech);
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        version = (TextView) findViewById(R.id.version);
        // If the package lookup throws, the error is only printed and the version label keeps its
        // layout text.
        try {
            version.setText("版本号："+getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        dgaoweixin = (TextView) findViewById(R.id.dgaoweixin);
        // Html.fromHtml turns the two font tags into spans, so the label is drawn grey and the
        // value blue.
        String weixin = "<font color='#666666'>"+"官方微信公众号："+"</font>"+"<font color='#3889d8'>"+"「星河公众号」"+"</font>";
        dgaoweixin.setText(Html.fromHtml(weixin));
        dgaoweibo = (TextView) findViewById(R.id.dgaoweibo);
        String weibo = "<font color='#666666'>"+"官方企业微博："+"</font>"+"<font color='#3889d8'>"+"「@星河官方」"+"</font>";
        dgaoweibo.setText(Html.fromHtml(weibo));
        email = (TextView) findViewById(R.id.email);
        String mymail = "<font color='#666666'>"+"Email："+"</font>"+"<font color='#3889d8'>"+"contact@company.example"+"</font>";
        email.setText(Html.fromHtml(mymail));
    }

    /**
     * Reads versionName of this app's own package with flags 0. PackageManager throws
     * NameNotFoundException if the lookup fails.
     */
    public String getVersionName() throws Exception
    {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        String version = packInfo.versionName;
        return version;
    }

    /**
     * Required by BaseActivity; the layout is set in onCreate instead.
     */
    @Override
    protected void initLayout() {

    }
}
