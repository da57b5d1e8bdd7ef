/*
 * Collects a phone number, checks it and requests a login verification code before handing off to
 * LoginActivity1. The continue button is enabled only at exactly eleven characters. A click runs
 * checkout and then looks in the shared TimeCountManager under the phone text: a countdown with
 * time left skips the network and goes straight to the next screen, otherwise a new sixty-second
 * countdown is stored and a JSON POST is sent. A rejected or failed request removes that countdown
 * so the number can be tried again. A RESULT_OK return from LoginActivity1 posts an EventBus
 * message and closes this screen.
 */
package com.tallevel.dgfw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.ClearEditText;
import com.tallevel.dgfw.entity.MessageBeans;
import com.tallevel.dgfw.entity.MessageEvent;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jpush.WebviewActivity;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.TimeCountManager;
import com.tallevel.dgfw.tools.CountDownTimer60s;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseAsyncHttpActivity implements View.OnClickListener {

    private ClearEditText edittext_id;// 手机号

    private TextView shure_id;// 登录

    private TextView tv;// 显示协议条款

    private LinearLayout back_id;
    /**
     * Process-wide singleton holding one countdown per phone text; entries outlive this activity,
     * so an earlier request for the same number can make a later click skip the network.
     */
    private TimeCountManager timeCountManager = TimeCountManager.getInstance();
    private static final int REQ_VERIFY_CODE = 0;

    public static final String TAG = "LoginActivity";

    ImageView inputcancel;
    ImageView cancel_id;

    /**
     * initView must run before initData and initListener, because both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginxml);
        // Must be set before any MyURLSpan is clicked, since that static class reaches an activity
        // only through this field.
        mcontext = this;
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent
                .onEvent(LoginActivity.this, "login_show");
        // Toggles the soft keyboard 300 ms after resume, on the Timer's own background thread
        // rather than the UI thread; toggleSoftInput flips the current keyboard state instead of
        // forcing it open.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edittext_id
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    private static final int REQUEST_YANZHENG = 1;

    /**
     * Only a RESULT_OK return for REQUEST_YANZHENG acts: it posts a MessageEvent carrying TAG and
     * closes this screen, while any other result leaves the user here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode=" + requestCode + "\n resultCode=" + resultCode);
        switch (requestCode) {
            // 请求码
            case REQUEST_YANZHENG:
                if (resultCode == RESULT_OK) {
                    System.out.println("+++++++++++++++++++返回到onActivityResult");
                    EventBus.getDefault().post(new MessageEvent(TAG));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String result) {
        Log.e("result", result);
        switch (requestCode) {
            case REQ_VERIFY_CODE:
                // Dismissed before parsing, so the dialog closes whatever the outcome.
                cancelProgressDialog();
                MessageBeans msgbean = new MessageBeans();
                try {
                    msgbean = (MessageBeans) ReflectUtil.copy(msgbean.getClass(), new JSONObject(result));
                    if (msgbean.getStatus().equalsIgnoreCase("ok")) {
                        // 跳转到下一页
                        Intent inte = new Intent(this, LoginActivity1.class);
                        inte.putExtra("phone", edittext_id.getText().toString().trim());
                        inte.putExtra("source_from_activity", getIntent().getStringExtra("source_from_activity"));
                        startActivityForResult(inte, REQUEST_YANZHENG);
                    } else {
                        // Without this, the next click would find time remaining and skip ahead as
                        // if a code had been sent.
                        timeCountManager.remove(edittext_id.getText().toString());
                        Toast.makeText(this, msgbean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (ReflectException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result) {
        cancelProgressDialog();
        timeCountManager.remove(edittext_id.getText().toString());
        Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initView() {
        tv = (TextView) findViewById(R.id.tv_id);
        shure_id = (TextView) findViewById(R.id.shure_id);
        // Starts disabled; the text watcher in initData is what enables it.
        shure_id.setEnabled(false);
        cancel_id = (ImageView) findViewById(R.id.cancel_id);
        edittext_id = (ClearEditText) findViewById(R.id.edittext_id);
        // Built as HTML so Html.fromHtml turns the anchor into a URLSpan, which the block below
        // replaces.
        String htmlLinkText = "<font color='#0000ff'><big><i>"+"温馨提示：未注册示例服务的手机号码，登录时将自动注册，且代表您已同意"+"</i></big></font>";
        htmlLinkText += ("<big><a href='"+"http://www.sample-service.example/app/Privacy.html"+"'>"+"《用户服务协议》"+"</a></big>");
        tv.setText(Html.fromHtml(htmlLinkText));
        // Needed for the spans in this TextView to receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The builder copies the text with its spans, and clearSpans then strips every one of
            // them, so only the MyURLSpan instances set in the loop remain, each at its original
            // link's start and end offsets.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
    }

    private static class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Starts WebviewActivity from the static mcontext, passing the same agreement address
            // used in initView.
            Intent intent = new Intent(mcontext, WebviewActivity.class);
            intent.putExtra("url", "http://www.sample-service.example/app/Privacy.html");
            mcontext.startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        edittext_id.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here: exactly eleven characters enables the button at
                // full opacity, and anything shorter or longer dims it to half and disables it;
                // digit rules are left to checkout.
                if (s.length() == 11) {
                    shure_id.setAlpha(1f);
                    shure_id.setEnabled(true);
                } else {
                    shure_id.setAlpha(0.5f);
                    shure_id.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        shure_id.setOnClickListener(this);
        cancel_id.setOnClickListener(this);
    }

    private static Context mcontext;

    @Override
    protected void initLayout() {
    }

    @Override
    protected void doRequset() {
    }

    /**
     * Returns true only for a non-empty trimmed number that is 1, then one of 3, 5, 7, 8 or 9,
     * then nine more digits, eleven in all. For example 13812345678 passes, while 12812345678
     * fails on its second digit. Each failure shows its own toast.
     */
    public boolean checkout() {// 检查输入的手机号码是否正确
        if (edittext_id.getText().toString().trim().equals("")) {
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            if (!StringUtil.isMatcherFinded("^[1][35789]\\d{9}$", edittext_id
                    .getText().toString().trim())) {
                Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_id:// 顶部取消按钮
                Log.e(TAG, "通过取消按钮返回到SelfFragment");
                finish();
                // Replaces the default exit animation with activity_exit; it is called right after
                // finish.
                overridePendingTransition(0, R.anim.activity_exit);
                break;
            case R.id.shure_id:// 继续获取验证码
                if (checkout()) {
                    // Countdowns are looked up and stored under the untrimmed field text.
                    String currPhone = edittext_id.getText().toString();
                    CountDownTimer60s coundown = timeCountManager.getCountDownTimer(currPhone);
                    if (null != coundown) {
                        // Time left means a code was already requested for this number, so no
                        // request is sent and the user goes straight to code entry.
                        if (coundown.getRemaintime() > 0) {
                            // 跳转
                            toLoginActivity1();
                        } else {
                            // 重置timer
                            timeCountManager.remove(currPhone);
                            // An expired countdown is replaced with one of 60 * 1000 = 60000 ms
                            // ticking every 1000 ms before the code is requested again.
                            timeCountManager.putCountDownTimer(currPhone, new CountDownTimer60s(60 * 1000, 1000));//创建
                            showProgressDialog();
                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("phoneNo", edittext_id.getText().toString().trim());//手机号
                            String jsonStr = new JSONObject(paramsMap).toString();
                            // Posts {"phoneNo": trimmed number} as JSON; the reply comes back
                            // tagged REQ_VERIFY_CODE.
                            mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_VERIFY_CODE, "http://203.0.113.10/app/mobile.service/getVerificationCode", jsonStr);//调后台接口发验证码
                        }
                    } else {
                        // There is no countdown yet for this number, so one is created and the
                        // same request as the expired branch is sent.
                        timeCountManager.putCountDownTimer(currPhone, new CountDownTimer60s(60 * 1000, 1000));//创建
                        showProgressDialog();
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("phoneNo", edittext_id.getText().toString().trim());//手机号
                        String jsonStr = new JSONObject(paramsMap).toString();
                        mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_VERIFY_CODE, "http://203.0.113.10/app/mobile.service/getVerificationCode", jsonStr);//调后台接口发验证码
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same hand-off as the ok branch of onRequestSuccess, used when a running countdown makes a
     * new request unnecessary.
     */
    private void toLoginActivity1() {
        Intent inte = new Intent(this, LoginActivity1.class);
        inte.putExtra("phone", edittext_id.getText().toString().trim());
        inte.putExtra("source_from_activity", getIntent().getStringExtra("source_from_activity"));
        startActivityForResult(inte, REQUEST_YANZHENG);
    }

}
