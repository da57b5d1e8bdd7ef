/*
 * Shows the help screen, where tapping the customer-service number opens the phone dialer with it
 * filled in, and the back button closes the screen.
 */
package com.tallevel.dgfw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;

public class OrdinaryQuestion extends BaseActivity implements View.OnClickListener{
    TextView telephoneNo;
    private LinearLayout back_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordinaryquestion);
        initView();
        initData();
        initListener();

    }

    private void initListener() {
        telephoneNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String phoneNo = telephoneNo.getText().toString();
                // A blank or whitespace-only number shows a toast instead of opening the dialer.
                if (phoneNo ==  null || "".equals(phoneNo.trim())) {
                    //小吐司
                    Toast.makeText(OrdinaryQuestion.this, "没有电话号码", Toast.LENGTH_LONG).show();
                } else {
                    //拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNo));
                    startActivity(intent);
                }

            }
        });
        // 给返回图标设置监听
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initData() {
    }

    private void initView() {

        // Both views must be found here before `initListener` attaches handlers to them.
        telephoneNo = (TextView) findViewById(R.id.customer_service_telephone);
        back_btn = (LinearLayout)findViewById(R.id.back_btn);
    }

    @Override
    protected void initLayout() {
    }

    @Override
    public void onClick(View arg0) {

    }

}
