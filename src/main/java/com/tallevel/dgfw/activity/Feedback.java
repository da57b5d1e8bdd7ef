/*
 * Feedback form. Commit checks that the text is not empty and that the phone number passes
 * checkout. It then shows progress and posts JSON with the keys feedback and mobile under request
 * id FEEDBACK. A reply with status ok shows a toast and closes the screen; any failure shows the
 * network error toast. The phone field is filled in for logged-in users, and the soft keyboard is
 * toggled 300 ms after each resume.
 */
package com.tallevel.dgfw.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.entity.MessageBeans;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 描述：意见反馈界面。
 *
 */
public class Feedback extends BaseAsyncHttpActivity implements View.OnClickListener{

    /**
     * Request id that onRequestSuccess switches on; it is the only request this screen sends.
     */
    private static final int FEEDBACK = 0X00;
    private LinearLayout back_btn;
    private EditText edittext_id;
    private EditText commit_phone_id;
    private Button commit;
    /**
     * One shared helper, so a new message replaces the text of the current toast instead of
     * queueing another.
     */
    private ToastShow toast = new ToastShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initView();
        initData();
        initListener();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fires once after 300 ms on a Timer thread, giving the window time to settle before the
        // keyboard is toggled. A new Timer is made on each resume.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edittext_id.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }
    @Override
    protected void doRequset() {
    }
    @Override
    public void onRequestSuccess(int requsetid, int statuscode, Header[] heads,
                                 String rsp) {
        // The progress dialog is closed only inside the FEEDBACK case.
        switch (requsetid) {
            case FEEDBACK:
                cancelProgressDialog();
                MessageBeans msgbean=new MessageBeans();
                try {
                    // ReflectUtil.copy fills a MessageBeans from the reply JSON. Status "ok", in
                    // any case, toasts success and finishes. Any other status leaves the form open
                    // with no message, and parse errors are only printed.
                    msgbean =(MessageBeans)ReflectUtil.copy(msgbean.getClass(), new JSONObject(rsp));
                    if (msgbean.getStatus().equalsIgnoreCase("ok")){
                        toast.toastShow("提交成功");
                        finish();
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
    public void onRequestFailure(int requsetid, int statuscode, Header[] heads,
                                 String rsp) {
        // For any request id, a failure closes the progress dialog and shows the network error
        // string.
        cancelProgressDialog();
        Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.commit:
                String feedback_content = edittext_id.getText().toString();
                // The content is not trimmed, so text made only of spaces counts as non-empty. The
                // phone number is trimmed before it is sent.
                if (!feedback_content.isEmpty()) {
                    if (checkout()) {
                        showProgressDialog();
                        String feedback_phone =  commit_phone_id.getText().toString().trim();
                        // For example, feedback "slow" and phone 13812345678 give
                        // {"feedback":"slow","mobile":"13812345678"}. Key order follows the
                        // HashMap and may differ.
                        Map<String, Object> paramsMap = new HashMap<String, Object>();
                        paramsMap.put("feedback", feedback_content);
                        paramsMap.put("mobile", feedback_phone);

                        JSONObject postJson = new JSONObject(paramsMap);
                        String jsonStr = postJson.toString();
                        mAsyncHttpControl.addAsyncHttpJsonPostRequest(FEEDBACK, "http://203.0.113.10/dgfw/mobile.service/addFeedback", jsonStr);
                    }

                } else {
                    toast.toastShow("请输入反馈意见");
                }

                break;

            default:
                break;
        }
    }


    @Override
    protected void initView() {
        edittext_id = (EditText) findViewById(R.id.edittext_id);
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        commit = (Button) findViewById(R.id.commit);
        commit_phone_id = (EditText) findViewById(R.id.commit_phone_id);
        // Fills in the number only for logged-in users; otherwise the field stays as the layout
        // left it.
        if (app.isLogined()){//如果登录成功 在请输入手机号码中填入手机号码
            commit_phone_id.setText(app.getPhone());
        }

    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        back_btn.setOnClickListener(this);
        // The two edit fields fall to the default case in onClick, so clicking them does nothing.
        edittext_id.setOnClickListener(this);
        commit_phone_id.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    /**
     * Returns true only when the trimmed number matches ^[1][35789]\d{9}$: 11 digits, starting
     * with 1, with a second digit of 3, 5, 7, 8 or 9. For example, 13912345678 passes and
     * 12912345678 fails on its second digit. An empty field shows the empty-number toast instead
     * of the format toast.
     */
    public boolean checkout() {
        boolean flag = false;
        if (commit_phone_id.getText().toString().trim().equals("")) {
            toast.toastShow("手机号码不能为空！");
        } else {
            if (StringUtil.isMatcherFinded("^[1][35789]\\d{9}$",
                    commit_phone_id.getText().toString().trim()
            )) {
                flag = true;
            } else {
                toast.toastShow("手机号码不正确！");
            }
        }
        return flag;
    }

    /**
     * Creates the Toast on its first call. Later calls change its text and show it again.
     */
    private class ToastShow {
        private Toast toast = null;
        private Context context;
        public  ToastShow() {
        }
        public void toastShow(String text) {
            if (toast == null) {
                toast = Toast.makeText(Feedback.this, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        }
    }

}
