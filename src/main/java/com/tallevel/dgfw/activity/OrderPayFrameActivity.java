/*
 * Base screen for paying one order, where a subclass supplies the order's detail view through
 * `getOrderDetailView`. `initData` reads the `MyOrderData` passed in the intent, starts a
 * countdown shown in `countdown_id`, and inserts the subclass view. The three payment rows set
 * `payMethod`, and the pay button posts the order number and method to the server. When the server
 * replies "ok", the returned pay id and the order's actual amount go to `WXPayAsyncTask` or
 * `AliPayHander`. `isFirst` allows only one pay request to be in flight at a time.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.alipy.AliPayHander;
import com.tallevel.dgfw.entity.payorder.PayOrderBean;
import com.tallevel.dgfw.entity.personal.myorderlist.MyOrderData;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.tools.MyCountDownTimer;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.wxapi.WXPayAsyncTask;

import org.apache.cordova.LOG;
import org.apache.http.Header;

@SuppressLint("NewApi")
public abstract class OrderPayFrameActivity extends BaseAsyncHttpActivity implements View.OnClickListener {
    private LinearLayout back_btn;
    public MyOrderData myorderdata;
    private RelativeLayout memberpay_id;
    private RelativeLayout zhifubo_id;
    private RelativeLayout weixin_id;
    private ImageView member_selected;
    private ImageView zhifubao_selected;
    private ImageView weixin_selected;
    /**
     * Starts at `PAYMETHOD_MYACCOUNT` (0), so a pay request sent before any row is tapped uses
     * that method.
     */
    private int payMethod = 0;
    private TextView gopay_id;
    private TextView countdown_id;
    private static final int REQ_PAYCODE = 1;
    private static final int PAYMETHOD_MYACCOUNT = 0;
    private static final int PAYMETHOD_WEIXIN = 1;
    private static final int PAYMETHOD_ZHIFUBAO = 2;
    /**
     * Cleared when a pay request is sent and set again in both the success and failure callbacks.
     */
    private boolean isFirst = true;
    private LinearLayout orderdetail_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpay_frame);
        initView();
        // `initData` needs `countdown_id` and `orderdetail_id`, so it must follow `initView`.
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.weixin_id:
                // Each payment row marks its own indicator as selected and the other two as
                // unselected, so only one appears chosen.
                member_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
                zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
                weixin_selected.setBackground(getResources().getDrawable(R.drawable.selected));
                payMethod = PAYMETHOD_WEIXIN;

                break;
            case R.id.memberpay_id:
                member_selected.setBackground(getResources().getDrawable(R.drawable.selected));
                zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
                weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
                payMethod = PAYMETHOD_MYACCOUNT;
                break;
            case R.id.zhifubo_id:
                member_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
                zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.selected));
                weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
                payMethod = PAYMETHOD_ZHIFUBAO;
                break;
            case R.id.gopay_id:
                // Compares the countdown label's current text with the expired message, so the
                // result depends on what the timer has written into `countdown_id`.
                if (countdown_id.getText().equals("已过期")) {
                    Toast.makeText(this, "订单已过期，请重新下单", Toast.LENGTH_LONG).show();
                    finish();
                } else if (myorderdata != null && myorderdata.getOrderNo() != null && isFirst) {
                    try {
                        isFirst = false;
                        showProgressDialog();
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("orderNo", myorderdata.getOrderNo());
                        // The method is sent as its numeric code in text form, for example "1" for
                        // `PAYMETHOD_WEIXIN`.
                        jsonObj.put("payMethod", String.valueOf(payMethod));
                        mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_PAYCODE, "http://203.0.113.10/dgfw/mobile.service/updateOrderPayMethod", jsonObj.toString());
                    } catch (Exception e) {

                    }

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body) {
        switch (requestCode) {
            case REQ_PAYCODE:
                // Reset before parsing, so the user can tap pay again even if the response cannot
                // be read.
                isFirst = true;
                cancelProgressDialog();
                PayOrderBean payOrder;
                try {
                    payOrder = new PayOrderBean();
                    payOrder = (PayOrderBean) ReflectUtil.copy(payOrder.getClass(), new JSONObject(body));
                    // Unlike the order list screen, this status check is case-sensitive.
                    if (payOrder.getStatus().equals("ok")) {
                        // The amount comes from the order passed in, not from the server response.
                        String total_fee = String.valueOf(myorderdata.getActualAmt());
                        String payId = payOrder.getData().getPayId();
                        switch (payMethod) {
                            case PAYMETHOD_MYACCOUNT:

                                break;
                            case PAYMETHOD_WEIXIN:
                                WXPayAsyncTask wxpayTask = new WXPayAsyncTask(this);
                                // The task runs only when `checkWxPay` returns true, and otherwise
                                // nothing more happens.
                                if (wxpayTask.checkWxPay()) {
                                    String[] params = {payId, total_fee, "3"};
                                    wxpayTask.execute(params);
                                }
                                break;
                            case PAYMETHOD_ZHIFUBAO:
                                AliPayHander alipay = new AliPayHander(this);
                                String[] params = {payId, total_fee};
                                alipay.pay(params);
                                break;
                            default:
                                break;
                        }
                    }

                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body) {
        if (requestCode == REQ_PAYCODE) {
            isFirst = true;
        }
        cancelProgressDialog();
    }

    /**
     * The returned view is added once to `orderdetail_id`, and only when the intent carried an
     * order.
     */
    protected abstract View getOrderDetailView();
    @Override
    protected void initView() {
        orderdetail_id = (LinearLayout) findViewById(R.id.orderdetail_id);

        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        memberpay_id = (RelativeLayout) findViewById(R.id.memberpay_id);

        zhifubo_id = (RelativeLayout) findViewById(R.id.zhifubo_id);
        weixin_id = (RelativeLayout) findViewById(R.id.weixin_id);

        // The member payment row is hidden unless the app reports a login and `getUser_2` returns
        // a user.
        if (!app.isLogined() || app.getUser_2() == null) {
            //如果没有登录，隐藏个人支付
            memberpay_id.setVisibility(View.GONE);
        } else {

            memberpay_id.setVisibility(View.VISIBLE);
        }

        zhifubao_selected = (ImageView) findViewById(R.id.zhifubao_selected);
        weixin_selected = (ImageView) findViewById(R.id.weixin_selected);
        member_selected = (ImageView) findViewById(R.id.member_selected);
        gopay_id = (TextView) findViewById(R.id.gopay_id);

        countdown_id = (TextView) findViewById(R.id.countdown_id);
    }

    @Override
    protected void initData() {
        // The extra key matches the one `MyOrderListActivity.showDetailActivity` uses when it
        // opens the pay screen.
        myorderdata = (MyOrderData) getIntent().getSerializableExtra("myorderdata");
        if (myorderdata == null) {
            LOG.e("MyOrderDetailActivity", "myorderdata is null");
        } else {

            // The countdown in seconds is cast to long before being multiplied by 1000 to get
            // milliseconds, with one tick per second: 90 becomes 90000 ms.
            MyCountDownTimer countDownTimer = new MyCountDownTimer((long) (myorderdata.getCountdown()) * 1000l, 1000l, countdown_id);
            countDownTimer.start();
            orderdetail_id.addView(getOrderDetailView());
        }
    }

    @Override
    protected void initListener() {
        back_btn.setOnClickListener(this);
        memberpay_id.setOnClickListener(this);
        zhifubo_id.setOnClickListener(this);
        weixin_id.setOnClickListener(this);
        gopay_id.setOnClickListener(this);
    }

    @Override
    protected void doRequset() {

    }

    @Override
    protected void initLayout() {

    }
}
