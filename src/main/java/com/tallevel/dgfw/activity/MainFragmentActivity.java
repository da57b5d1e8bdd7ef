/*
 * Hosts four tabs: each of four radio buttons shows one fragment in fragment_content, creating it
 * on first selection and hiding every other existing fragment in the same transaction. onCreate
 * sets the layout, wires the buttons, adds the home fragment, and runs the update check only while
 * the UpdateManager singleton reports a first run. Back presses go through a two-step exit guarded
 * by isExit and a delayed Handler message. HTTP callbacks pass through an internal callback that
 * shows a shared network-error toast before forwarding to this activity's handlers.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.fragment.AmusementNewFragment;
import com.tallevel.dgfw.fragment.IndexFragment;
import com.tallevel.dgfw.fragment.SelfFragment;
import com.tallevel.dgfw.fragment.TrainServiceFragment;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.http.RequestCodeHandlerCallback;
import com.tallevel.dgfw.http.UIAsyncHttpRequestControl;
import com.tallevel.dgfw.upgrade.UpdateManager;
import com.tallevel.dgfw.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class MainFragmentActivity extends BaseAsyncHttpActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Tab buttons in fixed order: 0 home, 1 yule, 2 service, 3 self. initViews fills the array and
     * addListener reads it, so initViews must run first.
     */
    public RadioButton[] btns = new RadioButton[4];

    /**
     * Each tab fragment stays null until its tab is first chosen; onClick and hideFragments treat
     * null as not yet added.
     */
    public SelfFragment selfFragment;
    public IndexFragment indexFragment;
    public AmusementNewFragment amusementNewFragment;
    public TrainServiceFragment trainServiceFragment;

    public FragmentManager fragmentManager;

    int currentPageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // 直接获取DisplayMetrics相关信息
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        initViews();
        setData();
        addListener();
        app = (MyApplication) getApplication();

        // The flag lives on the shared singleton, so after setFirst(false) any later instance of
        // this activity skips the update check.
        UpdateManager updateManager = UpdateManager.getInstance();
        if (updateManager.isFirst()) {
            updateManager.setContext(MainFragmentActivity.this);
            updateManager.checkUpdateInfo();
            updateManager.setFirst(false);
        }
    }

    /**
     * Re-runs setup; each call hides the current fragments and adds another new IndexFragment,
     * replacing the indexFragment reference.
     */
    public void refresh() {
        initViews();
        setData();
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back is consumed by returning false without calling super, so the default back handling does
     * not run; every other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToQuitTheApp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isExit = false;

    /**
     * A first press sets isExit, shows a toast and schedules a reset 2000 ms later. A second press
     * inside that window opens the home screen and ends the process with System.exit(0). A press
     * after the reset starts over.
     */
    private void ToQuitTheApp() {
        if (isExit) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        } else {
            isExit = true;
            Toast.makeText(MainFragmentActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            // 两秒后重置退出标志
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Any message clears isExit; what 0 needs nothing more.
            isExit = false;
            switch (msg.what) {

                case 0:
                    break;
            }
        }
    };

    private void setData() {
        // Starts on the home tab, matching btns[0] being checked in initViews; setChecked fires no
        // click listener, so this transaction is what actually shows the fragment.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        indexFragment = new IndexFragment();
        transaction.add(R.id.fragment_content, indexFragment);
        // commitAllowingStateLoss lets the commit run even after the activity state has been
        // saved, at the cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();

    }

    private void addListener() {
        btns[0].setOnClickListener(this);
        btns[1].setOnClickListener(this);
        btns[2].setOnClickListener(this);
        btns[3].setOnClickListener(this);

    }

    /**
     * Initiates the Views
     */
    private void initViews() {
        btns[0] = (RadioButton) findViewById(R.id.btn_layout_home);
        btns[1] = (RadioButton) findViewById(R.id.btn_layout_yule);
        btns[2] = (RadioButton) findViewById(R.id.btn_layout_service);
        btns[3] = (RadioButton) findViewById(R.id.btn_layout_self);
        btns[0].setChecked(true);//默认选中首页

    }

    public MyApplication app;

    @Override
    public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String result) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void doRequset() {

    }

    /**
     * Routes every HTTP callback back to this activity through mHost. Non-200 successes and all
     * failures first show the network-exception toast, and a non-200 success is still forwarded to
     * onRequestSuccess.
     */
    private RequestCodeHandlerCallback mInternalRequestCallback = new RequestCodeHandlerCallback() {

        private BaseAsyncHttpActivity mHost = MainFragmentActivity.this;

        @Override
        public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String result) {
            //正在请求的错误提示
            if (statusCode != HttpStatus.SC_OK) {
                notifyCommenNetError(requestCode);
            }

            mHost.onRequestSuccess(requestCode, statusCode, headers, result);
        }

        @Override
        public void onRequestStart(int requestCode) {
            mHost.onRequestStart(requestCode);
        }

        @Override
        public void onRequestProgress(int reqeustCode, int bytesWritten, int totalSize) {
            mHost.onRequestProgress(reqeustCode, bytesWritten, totalSize);
        }

        @Override
        public void onRequestFinished(int requestCode) {
            mHost.onRequestFinished(requestCode);
        }

        /**
         * 若请求链接失败 执行该代码
         */
        @Override
        public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result) {
            notifyCommenNetError(requestCode);
            mHost.onRequestFailure(requestCode, statusCode, headers, result);
        }

        public void notifyCommenNetError(int requestCode) {
            ToastUtils.showToast(R.string.network_exception, ToastUtils.ToastStatus.OK);
        }
    };

    @Override
    protected void onInternalCreate(Bundle savedInstanceState) {
        // Requests made through mAsyncHttpControl then report back through
        // mInternalRequestCallback.
        mAsyncHttpControl = new UIAsyncHttpRequestControl(getApplicationContext(), mInternalRequestCallback);
    }

    @Override
    public UIAsyncHttpRequestControl getAsyncHttpControl() {
        return mAsyncHttpControl;
    }

    @Override
    public void onClick(View v) {

        // Each click hides all existing tab fragments, then either adds the chosen one on first
        // use or shows it again, and commits once. For example, home, then self, then home adds
        // SelfFragment once and ends with IndexFragment shown and SelfFragment hidden.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.btn_layout_home:
                if (indexFragment == null) {
                    indexFragment = new IndexFragment();
                    transaction.add(R.id.fragment_content, indexFragment);
                } else {
                    transaction.show(indexFragment);
                }
                break;
            case R.id.btn_layout_yule:
                if (amusementNewFragment == null) {
                    amusementNewFragment = new AmusementNewFragment();
                    transaction.add(R.id.fragment_content, amusementNewFragment);
                } else {
                    transaction.show(amusementNewFragment);
                }
                break;

            case R.id.btn_layout_service:
                if (trainServiceFragment == null) {
                    trainServiceFragment = new TrainServiceFragment();
                    transaction.add(R.id.fragment_content, trainServiceFragment);
                } else {
                    transaction.show(trainServiceFragment);
                }
                break;
            case R.id.btn_layout_self:
                if (selfFragment == null) {
                    selfFragment = new SelfFragment();
                    transaction.add(R.id.fragment_content, selfFragment);
                } else {
                    transaction.show(selfFragment);
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null fragments are skipped, since they were never added.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (indexFragment != null) {
            transaction.hide(indexFragment);
        }
        if (trainServiceFragment != null) {
            transaction.hide(trainServiceFragment);
        }
        if (amusementNewFragment != null) {
            transaction.hide(amusementNewFragment);
        }
        if (selfFragment != null) {
            transaction.hide(selfFragment);
        }
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Records the selected pager page.
        currentPageIndex = pageIndex;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
