/*
 * Shows the user's recharge records in a pull-to-refresh grid. initData posts a single JSON
 * request with the phone number, page 1 and page size 65535, so the whole history comes back at
 * once. onRequestSuccess maps the response into RechargeinfoBeans with ReflectUtil and adds the
 * records to lists and the adapter. The pull and last-item listeners send no request: they set
 * flags on mPage and post REQUENST to the handler, which ends the refresh animation and redraws
 * from the records already in lists.
 */
package com.tallevel.dgfw.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.MyAccountDetailListAdapter;
import com.tallevel.dgfw.entity.AccountDetailBeans;
import com.tallevel.dgfw.entity.RechargeinfoBeans;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshBase;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshGridView;
import com.tallevel.dgfw.utils.Page;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RechargeNote extends BaseAsyncHttpActivity implements View.OnClickListener {

	/**
	 * Handler message code only; REQ_RECHARGE_NOTE_LIST is the request code matched in
	 * onRequestSuccess.
	 */
	private static final int REQUENST = 1;
	private static final int REQ_RECHARGE_NOTE_LIST = 10;
	LinearLayout back_btn;
	PullToRefreshGridView fresh_id;
	TextView emptyTv;
	private MyAccountDetailListAdapter myAccountDetaiListAdapter;

	/**
	 * Gathers every record from successful responses and is never cleared; the handler reads it
	 * again on each refresh.
	 */
	ArrayList<AccountDetailBeans> lists = new ArrayList<AccountDetailBeans>();
	
	private Handler mhandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// If lists is empty, page 1 clears the grid and shows a toast, and later pages stop
			// paging; otherwise a pending refresh replaces the adapter contents with lists.
			switch (msg.what) {
			case REQUENST:
				fresh_id.onRefreshComplete();
				if (lists == null || lists.size() == 0) {
					if (mPage.currentPage == 1) {
						myAccountDetaiListAdapter.clear();
						myAccountDetaiListAdapter.notifyDataSetChanged();
						Toast.makeText(RechargeNote.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					} else {
						mPage.setHasNextPage(false);
					}
				} else {
					if (mPage.isRefresh()) {
						mPage.setRefresh(false);
						myAccountDetaiListAdapter.clear();
						myAccountDetaiListAdapter.addAll(lists);
					}
					myAccountDetaiListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Paging flags shared by both listeners and the handler.
	 */
	private Page mPage = new Page();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_note);
		// initView must come first because the success callback and the listeners use the adapter
		// and grid it creates.
		initView();
		initData();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void initData() {
		showProgressDialog();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("mobile", app.getPhone());
		Log.e("账户充值", app.getPhone());
		paramsMap.put("pageNow", "1");
		// Page 1 with a page size of 65535 asks for all records in one response.
		paramsMap.put("pageSize", "65535");
		String jsonStr = new JSONObject(paramsMap).toString();
		mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_RECHARGE_NOTE_LIST,
				"http://203.0.113.10/app/mobile.service/rechargeinfo", jsonStr);
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String response) {
		switch (requestCode) {
		case REQ_RECHARGE_NOTE_LIST:
			cancelProgressDialog();
			RechargeinfoBeans ri = new RechargeinfoBeans();
			try {
				ri = (RechargeinfoBeans) ReflectUtil.copy(ri.getClass(), new JSONObject(response));
				// The status is compared ignoring case; any other status shows the server's
				// message.
				if (ri.getStatus().equalsIgnoreCase("ok")) {
					lists.addAll(ri.getData());
					myAccountDetaiListAdapter.addAll(lists);
					myAccountDetaiListAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, ri.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} catch (ReflectException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String response) {
		// Every failed request closes the dialog and shows the network error, whatever its request
		// code.
		cancelProgressDialog();
		Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void doRequset() {

	}

	@Override
	protected void initView() {
		View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_infopage, null);
		emptyTv = (TextView) emptyView.findViewById(R.id.empty_tv);
		emptyTv.setText("暂无充值记录");
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		fresh_id = (PullToRefreshGridView) findViewById(R.id.gridview_recharge_id);
		myAccountDetaiListAdapter = new MyAccountDetailListAdapter(this);
		emptyView.setVisibility(View.GONE);
		fresh_id.setEmptyView(emptyView);
		fresh_id.setAdapter(myAccountDetaiListAdapter);
	}

	@Override
	protected void initListener() {
		back_btn.setOnClickListener(this);
		// Reaching the end moves the page on and clears the refresh flag, so the handler only
		// redraws.
		fresh_id.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				mPage.nextValid();
				mPage.setRefresh(false);
				loadingdata(false);
			}
		});

		fresh_id.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull turns paging back on and sets the refresh flag, so the handler replaces
				// the grid contents.
				mPage.setHasNextPage(true);
				mPage.setRefresh(true);
				loadingdata(true);
			}
		});
	}

	private void loadingdata(boolean refresh) {

		// Nothing happens once hasNextPage is false; a delay of 0 still queues the message, so the
		// handler runs after the current callback returns.
		if (mPage.hasNextPage()) {
			if (refresh) {
				mPage.resetPageState();
			}
			mhandler.sendEmptyMessageDelayed(REQUENST, 0);
		}
	}
}
