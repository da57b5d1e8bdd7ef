/*
 * Shows a single button built in code and registers this activity as its click listener; the click
 * handler has no case for any id, so a click does nothing.
 */
package com.tallevel.dgfw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;

import org.apache.http.Header;

public class MainActivity extends BaseAsyncHttpActivity implements View.OnClickListener {

    private Button group_dinner_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onRequestSuccess(int requestCode, int statusCode,
                                 Header[] headers, String result) {
    }

    @Override
    public void onRequestFailure(int requestCode, int statusCode,
                                 Header[] headers, String result) {

    }

    @Override
    protected void initLayout() {
        // initView finds the button through the id set here, so this layout must be in place
        // before initView runs; onCreate itself does not call this method.
        Button button = new Button(this);
        button.setId(R.id.group_dinner_id);
        button.setText("团餐预定");
        setContentView(button);
    }

    @Override
    protected void doRequset() {
    }

    @Override
    protected void initView() {
        group_dinner_id = (Button) findViewById(R.id.group_dinner_id);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        group_dinner_id.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


}
