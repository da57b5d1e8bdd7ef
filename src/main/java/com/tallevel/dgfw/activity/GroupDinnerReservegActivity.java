/*
 * Shows, in a pull-to-refresh grid, the products whose preSaleNew is 1 for one train, and passes
 * the order on to SubmitGroupOrder. onCreate clears the purchase cart, reads the train extras,
 * then fills the grid from the AcquireCategory passed in the intent. onRequestSuccess can replace
 * that list from a server reply, through the same getTeamOrderProductList filter. The pull and
 * scroll listeners only post a message to mhandler, which ends the refresh animation and handles
 * the empty state. setTotalNum writes the total line at start, and again when SubmitGroupOrder
 * returns RESULT_OK.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.GroupDinnerAdapter;
import com.tallevel.dgfw.entity.train_order.AcquireCategory;
import com.tallevel.dgfw.entity.train_order.CategoryList;
import com.tallevel.dgfw.entity.train_order.GetProductList;
import com.tallevel.dgfw.entity.train_order.TrainInfo;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshBase;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshGridView;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.service.ToastShowInfo;
import com.tallevel.dgfw.utils.Page;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class GroupDinnerReservegActivity extends BaseAsyncHttpActivity implements View.OnClickListener{
	/**
	 * Paging state read by loadingdata and mhandler; its next and refresh flags are set by the
	 * grid listeners.
	 */
	private Page mPage = new Page();
	private PullToRefreshGridView gridview_id;
	private LinearLayout back_btn;
	private static final int REQUENST = 0x00;
	private static final int GETCATEGORY = 0x00;
	private static final int toSubmitGroupOrder = 1;
	private GroupDinnerAdapter groupDinnerAdapter;
	private TextView totalnum_id,toAccompleteAccount;
	/**
	 * Products now shown, kept in step with the adapter; mhandler tests it for the empty state.
	 */
	ArrayList<GetProductList> lists = new ArrayList<GetProductList>();
	private PurchaseCartManager purchaseCart = PurchaseCartManager.getInstance();
	private TrainInfo trainInfo = null;
	private String trainNo;
	private String trainDate;
	private String startDate;
	private String queryDate;
	private PurchaseCartManager cartManage = PurchaseCartManager.getInstance();
	private ToastShowInfo toast = null;
	DecimalFormat df =new DecimalFormat("######0.00");
	PurchaseCartManager p = PurchaseCartManager.getInstance();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupdinnerreserve);
		// Both clears run before any view is built, so the grid and the total line start from an
		// empty cart.
		p.clearAll();
		p.clearGroup();
		trainNo = getIntent().getStringExtra("trainNo");
		startDate = getIntent().getStringExtra("startDate");
		trainDate = getIntent().getStringExtra("queryDate");
		initView();
		// initView must run first, because initData writes to groupDinnerAdapter and totalnum_id.
		initData();
		initListener();
		toast = new ToastShowInfo(context);
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] headers, String body) {
		Log.e("result", body);
		switch (requestCode) {
		case REQUENST:
			cancelProgressDialog();
			AcquireCategory ac = new AcquireCategory();
			try {
				// The reply is mapped onto AcquireCategory by reflection; a parse or mapping
				// exception is caught and dropped, so nothing after it runs.
				ac = (AcquireCategory)ReflectUtil.copy(
						ac.getClass(), new JSONObject(body));
				if(ac.getStatus()!=null){
					// Only a status of "ok", in any letter case, replaces trainInfo and the grid
					// contents.
					if(ac.getStatus().equalsIgnoreCase("ok")){
						trainInfo = ac.getData().getTrainInfo();
						lists.clear();
						lists.addAll(getTeamOrderProductList(ac));
						//分类
						groupDinnerAdapter.clear();
						groupDinnerAdapter.addAll(lists);
						groupDinnerAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Flattens every category's product list into one list, keeping products with preSaleNew equal
	 * to 1 and skipping any that equals one already kept. For example, categories [A(1), B(0)] and
	 * [A(1), C(1)] give [A, C]. Null data returns an empty list, and a null category list or
	 * product list is skipped.
	 */
	private List<GetProductList> getTeamOrderProductList(AcquireCategory ac){
		List<GetProductList> resultList = new ArrayList<GetProductList>();
		if(ac.getData()==null){
			return resultList;
		}
		if(ac.getData().getCategoryList()!=null){
			for(CategoryList tempList : ac.getData().getCategoryList()){
				if(tempList.getProductList()!=null){
					for(GetProductList product : tempList.getProductList()){
						if(product.getPreSaleNew()==1){
							// The duplicate test uses GetProductList equality, so it relies on how
							// that class defines equals.
							if(!resultList.contains(product)){
								resultList.add(product);
							}
						}
					}
				}
			}
		}
		return resultList;
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] headers, String body) {
		// Only hides the progress dialog; the grid keeps what it last showed.
		cancelProgressDialog();
	}

	@Override
	protected void initView() {
		gridview_id = (PullToRefreshGridView)findViewById(R.id.gridview_id);
		groupDinnerAdapter = new GroupDinnerAdapter(GroupDinnerReservegActivity.this);
		gridview_id.setAdapter(groupDinnerAdapter);
		back_btn = (LinearLayout)findViewById(R.id.back_btn);
		totalnum_id = (TextView)findViewById(R.id.totalnum_id);
		toAccompleteAccount = (TextView)findViewById(R.id.toAccompleteAccount);
	}

	@Override
	protected void initData() {
		setTotalNum("0","0");
		// Expects the "productData" extra with non-null data; ac.getData() is dereferenced here
		// without a check.
		AcquireCategory ac = (AcquireCategory)getIntent().getSerializableExtra("productData");
		trainInfo = ac.getData().getTrainInfo();
		lists.clear();
		lists.addAll(getTeamOrderProductList(ac));
		//分类
		groupDinnerAdapter.clear();
		groupDinnerAdapter.addAll(lists);
		groupDinnerAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing once the page has no next page. On refresh it resets the page state first, then
	 * posts message 0 at once so mhandler runs on the main thread.
	 */
	private void loadingdata(boolean isrefresh) {
		if (mPage.hasNextPage()) {
			if (isrefresh) {
				mPage.resetPageState();
			}
			mhandler.sendEmptyMessageDelayed(0, 0);
		}
	}
	@Override
	protected void initListener() {
		toAccompleteAccount.setOnClickListener(this);
		gridview_id.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the end advances the page and clears the refresh flag before
						// asking for more.
						mPage.nextValid();
						mPage.setRefresh(false);
						loadingdata(false);
					}
				});
		gridview_id.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull sets hasNextPage back to true; otherwise loadingdata would ignore the
				// pull after paging had stopped.
				mPage.setHasNextPage(true);
				mPage.setRefresh(true);
				loadingdata(true);
			}
		});
		back_btn.setOnClickListener(this);
	}


	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity. It
	 * overrides dispatchMessage, so every message it gets comes here.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Always stops the refresh spinner first, whatever the list holds.
				gridview_id.onRefreshComplete();
				if (lists == null || lists.size() == 0) {
					// An empty list on page 1 clears the grid and shows a toast; on a later page
					// it only stops further paging.
					if (mPage.currentPage == 1) {
						groupDinnerAdapter.clear();
						groupDinnerAdapter.notifyDataSetChanged();
						Toast.makeText(GroupDinnerReservegActivity.this, "暂无数据！",
								Toast.LENGTH_SHORT).show();
					}else{
						mPage.setHasNextPage(false);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void initLayout() {
		
	}

	@Override
	protected void doRequset() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.toAccompleteAccount:
			// Checkout needs at least one group product in the cart.
			if(purchaseCart.getAllGroupProductNum()==0){
				toast.toastShow("请选择商品");
				return;
			}
			MobclickAgent.onEvent(context, "group_order_list_submit");//统计-提交团餐
			Intent intent = new Intent(context, SubmitGroupOrder.class);
			Bundle  bundleData = new Bundle();
			// trainInfo comes from the intent data or from the last "ok" reply. trainDate was read
			// from the "queryDate" extra and is passed on under that same key.
			bundleData.putSerializable("trainInfo", trainInfo);
			intent.putExtras(bundleData);
			intent.putExtra("trainNo", trainNo);
			intent.putExtra("queryDate", trainDate);
			intent.putExtra("startDate", startDate);
			// Request code 1 lets onActivityResult know this screen has come back.
			startActivityForResult(intent, toSubmitGroupOrder);
			break;	
		default:	
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On RESULT_OK the totals are re-read from the cart and the grid is redrawn to match.
		case toSubmitGroupOrder:
			if(resultCode==RESULT_OK){
				setTotalNum(String.valueOf(cartManage.getAllGroupProductNum()),
						String.valueOf(cartManage.getAllGroupProductSum()));
				//刷新一下数据
				groupDinnerAdapter.notifyDataSetChanged();
				
			}
			break;
		}
	}

	/**
	 * sum must parse as a double, or parseDouble throws. For example, number "3" and sum "12.5"
	 * give "共3份 总计 ¥12.50".
	 */
	public void setTotalNum(String number, String sum) {
		totalnum_id.setText("共"+number+"份 总计 ¥"+String.format("%.2f", Double.parseDouble(sum)));
	}

}
