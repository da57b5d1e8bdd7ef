/*
 * Entertainment tab with one button that opens the game hall screen for a result. When that screen
 * returns and a user is logged in with a phone number, the fragment posts the phone number to the
 * user-info service. On an "ok" reply that carries data, it stores the user in the application and
 * posts a MessageEvent on the default EventBus.
 */
package com.tallevel.dgfw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.GameHallActivity;
import com.tallevel.dgfw.entity.LoginBeans;
import com.tallevel.dgfw.entity.MessageEvent;
import com.tallevel.dgfw.http.BaseAsyncHttpFragment;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.utils.ReflectUtil;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * 娱乐页：进入游戏大厅（应用内置页面）。从游戏大厅回来时（游戏道具可用余额购买）刷新登录用户的信息，
 * 并通知"我的"页显示新值
 */
public class AmusementNewFragment extends BaseAsyncHttpFragment implements View.OnClickListener {

	private static final int REQ_GAME_HALL = 1;
	private static final int REQ_USER_INFO = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.amusement_fragment, container, false);
		view.findViewById(R.id.game_hall).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), GameHallActivity.class);
		intent.putExtra("h5url", "file:///android_asset/www/gamehall/index.html");
		startActivityForResult(intent, REQ_GAME_HALL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code passes, so leaving the hall with back also refreshes; app is set by the
		// base class in onAttach.
		if (requestCode == REQ_GAME_HALL && app.isLogined() && app.getPhone() != null) {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("phoneNo", app.getPhone());
			mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_USER_INFO,
					"http://203.0.113.10/dgfw/mobile.service/getUserInfo", jsonObj.toString());
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body) {
		try {
			// A malformed body or a failed copy lands in the catch, which leaves the stored user
			// unchanged.
			LoginBeans rsp = (LoginBeans) ReflectUtil.copy(LoginBeans.class, new JSONObject(body));
			if ("ok".equals(rsp.getStatus()) && rsp.getData() != null) {
				app.setUser(rsp.getData());
				// The event's text is this fragment's class name.
				EventBus.getDefault().post(new MessageEvent("AmusementNewFragment"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A connection failure is ignored, so the stored user stays as it was.
	 */
	@Override
	public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body) {
	}

	@Override
	protected int getLayoutRes() {
		return 0;
	}

	@Override
	protected void initLayout() {
	}
}
