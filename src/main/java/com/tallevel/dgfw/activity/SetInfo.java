/*
 * Settings screen that shows the installed app's version name, sends taps on its rows to the
 * password, legal-terms and login screens, and logs the user out after a confirmation dialog.
 * onCreate binds the views, fills in the version and then attaches this activity as the one click
 * handler, so initView must run before the other two. Login state is read from the shared app
 * object at each decision rather than cached, and the logout button's visibility is refreshed
 * again in onResume.
 */
package com.tallevel.dgfw.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.entity.MessageEvent;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.service.PurchaseCartManager;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class SetInfo extends BaseAsyncHttpActivity implements View.OnClickListener {
	public static final String TAG = "SetInfo";
	LinearLayout backId;
	LinearLayout modifyPassword;//修改支付密码
	LinearLayout resetPassword;
	LinearLayout lawItem;//法律条款
	
	Button exist;//退出账号
	/**
	 * One toast helper reused for every warning on this screen, so repeated taps update one toast
	 * instead of stacking new ones.
	 */
	private ToastShow toast = new ToastShow();
	TextView currentVersionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_info);

		initView();
		initData();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on every resume because the user may come back from the login screen; both the
		// login flag and the user object must be present, otherwise the logout button is removed
		// from the layout.
		if (app.isLogined() && app.getUser_2() != null) {
			exist.setVisibility(View.VISIBLE);
		} else {
			exist.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body) {
		
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body) {
		
	}

	@Override
	protected void initView() {
		backId = (LinearLayout) findViewById(R.id.back_btn);
		modifyPassword = (LinearLayout) findViewById(R.id.modifypassword);
		resetPassword = (LinearLayout) findViewById(R.id.resetpassword);
		lawItem = (LinearLayout) findViewById(R.id.lawitem);
		exist = (Button) findViewById(R.id.exist);
		currentVersionName = (TextView) findViewById(R.id.version);
		if (app.isLogined() && app.getUser_2() != null) {
			exist.setVisibility(View.VISIBLE);
		} else {
			exist.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		try {
			// If the package lookup throws, the exception is only printed and the version TextView
			// keeps its layout text.
			currentVersionName.setText(getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取当前版本名称 **/
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// Reads the display version string, not the integer versionCode.
		String version = packInfo.versionName;
		return version;
	}

	@Override
	protected void initListener() {
		backId.setOnClickListener(this);
		modifyPassword.setOnClickListener(this);
		resetPassword.setOnClickListener(this);
		lawItem.setOnClickListener(this);
		// All five views share this activity's onClick, which dispatches on the view id.
		exist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.modifypassword:
			// A logged-in user without a pay password gets only a toast; hasPayPassword must equal
			// exactly 1 to open the change screen, so 0 or any other value counts as not set.
			if (app.isLogined() && app.getUser_2() != null) {
				if(app.getUser_2().getHasPayPassword()==1){
					startActivity(new Intent(SetInfo.this, ChangePassword.class));
					// This screen is finished after navigating, so going back from the next screen
					// does not return here.
					finish();
				}else{
					toast.toastShow("您未设置支付密码");
				}
			} else {
				Intent ti = new Intent(SetInfo.this, LoginActivity.class);
				// Both password rows tag the login request with the same source value, so this
				// extra cannot tell a change request from a reset request.
				ti.putExtra("source_from_activity", "ModifyPayPsd");
				startActivity(ti);
				overridePendingTransition(R.anim.activity_open, 0);
				finish();
			}
			break;
		case R.id.resetpassword:
			if (app.isLogined() && app.getUser_2() != null) {
				if(app.getUser_2().getHasPayPassword()==1){
					// Reset goes through identity verification rather than straight to a
					// new-password screen, with the same pay-password precondition as the change
					// row.
					startActivity(new Intent(SetInfo.this, VerifyIdentityInfo.class));
					finish();
				}else{
					toast.toastShow("您未设置支付密码");
				}
			} else {
				Intent ti = new Intent(SetInfo.this, LoginActivity.class);
				ti.putExtra("source_from_activity", "ModifyPayPsd");
				startActivity(ti);
				overridePendingTransition(R.anim.activity_open, 0);
				finish();
			}
			break;	
		case R.id.lawitem:
			// Unlike the other rows, this one keeps the settings screen on the back stack.
			startActivity(new Intent(SetInfo.this, ServiceProtocolActivity.class));
			break;
		case R.id.exist:
			// Non-cancelable dialog: only its two buttons dismiss it, and the cancel button does
			// nothing beyond closing it.
			new AlertDialog.Builder(this)
			.setMessage("是否确认退出当前用户")
			.setCancelable(false)
			.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// 更改登录状态
							app.setIsLogined(false);
							// Clears in-memory login state first, then the stored account data,
							// then both cart collections so the next user does not inherit them.
							app.setPhone(null);
							// 清除账号缓存
							app.DeleteUserSharePreference();
							// 清空购物车
							PurchaseCartManager.getInstance().clearAll();
							PurchaseCartManager.getInstance().clearGroup();

							// Broadcasts a notice tagged with this class name so EventBus
							// subscribers elsewhere can react to the logout before this screen
							// closes.
							EventBus.getDefault().post(new MessageEvent("SetInfo"));

							finish();
					}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
			break;
		default:
					break;
		}
	}

	//toast
	private class ToastShow {
		/**
		 * Created lazily on the first message and then reused; later calls only swap the text and
		 * show it again.
		 */
		private Toast toast = null;
		private Context context;
		public ToastShow() {
			super();
		} 
		public void toastShow(String string) {
			if (toast == null) {
				toast = Toast.makeText(SetInfo.this, string, Toast.LENGTH_SHORT);
			} else {
				toast.setText(string);
			}
			toast.show();
		}
	}
	@Override
	protected void doRequset() {
		
	}
	@Override
	protected void initLayout() {
		
	}

}
