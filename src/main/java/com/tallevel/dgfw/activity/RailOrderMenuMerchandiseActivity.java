/*
 * Shows a train's on-board menu: a left list of categories, a right list of the products in the
 * selected category, and a bottom bar with the cart count and total. Cart state lives in the
 * PurchaseCartManager singleton `p`, and every view re-reads it rather than keeping its own copy.
 * The first menu comes from the "productData" intent extra. Switching trains sends a traininfo
 * request, opens TrainNumberDialog, and posts getCategory for the chosen train; an ok reply
 * replaces the categories, train info and title and empties the cart. Settling opens SubmitOrder
 * for a result, and an OK result refreshes the lists and the bottom bar.
 */
package com.tallevel.dgfw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.RightMerchandiseAdapter;
import com.tallevel.dgfw.adapter.railOrder.BottomPurchaseCartAdapter;
import com.tallevel.dgfw.adapter.railOrder.CateInfo;
import com.tallevel.dgfw.adapter.railOrder.LeftCategoryAdapter;
import com.tallevel.dgfw.entity.train_order.AcquireCategory;
import com.tallevel.dgfw.entity.train_order.CategoryList;
import com.tallevel.dgfw.entity.train_order.GetProductList;
import com.tallevel.dgfw.entity.train_order.MyCategory;
import com.tallevel.dgfw.entity.train_order.MyGetProductList;
import com.tallevel.dgfw.entity.train_order.PurchaseCartData;
import com.tallevel.dgfw.entity.train_order.TrainInfo;
import com.tallevel.dgfw.entity.traininfo.TrainInfoRsp;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshListView;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.ToastUtils;
import com.tallevel.dgfw.widget.TrainNumberDialog;
import com.tallevel.dgfw.widget.Traincallbackintergace;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RailOrderMenuMerchandiseActivity extends BaseAsyncHttpActivity implements
		View.OnClickListener{
	/**
	 * Request codes given to mAsyncHttpControl and matched in onRequestSuccess. SHOW_DETAIL and
	 * ToSubmitOrder are matched as activity request codes in onActivityResult.
	 */
	private static final int GETCATEGORY= 0;
	private static final int GETPRODUCTLIST = 1;
	public static final int SHOW_DETAIL = 2;
	public static final int ToSubmitOrder = 4;
	private static final int REQTRAININFO_ORDER = 5;

	
	private LinearLayout back_btn;
	private TextView switch_trainNo_id;
	private RelativeLayout cleanAllList;
	private ImageView shoppingCart;
	private TextView settleAccounts;
	private TextView purchaseMoney;
	private TextView shoppingCartSmallCircle;
	private TextView title_1;
	
	private LinearLayout merchandiseList;
	private RelativeLayout purchaseList;
	ListView bottomListview;
	
	/**
	 * trainNo and queryDate are forwarded to SubmitOrder, and both are replaced when a train
	 * switch succeeds.
	 */
	public String trainNo;
	private int totalNum = 0;
	private double totalPrice = 0d;
	
	public String queryDate = "";
	/**
	 * Date sent with the last getCategory request. It is copied into queryDate only when that
	 * reply's status is ok, so a failed switch keeps the old date.
	 */
	private String switchDate = "";
	
	/**
	 * True while the purchaseList panel is open; the cart icon, the back key and the clear button
	 * all check or reset it.
	 */
	private boolean isShowPurchaseList = false;
	
	ListView left_listview;
	
	MyCategory mycategory = null;
	
	public TrainInfo trainInfo = null;

	/**
	 * Source data for both lists. A left-list position indexes this list directly, because the
	 * left adapter is filled in the same order.
	 */
	ArrayList<CategoryList> myCategoryLists = new ArrayList<CategoryList>();
	
	PullToRefreshListView right_listview; 
	
	/**
	 * Backing list of rightMerchandiseAdapter. It is cleared and refilled in place, never
	 * reassigned, so the adapter keeps seeing the same list object.
	 */
	ArrayList<GetProductList> lists = new ArrayList<GetProductList>(); 
	RightMerchandiseAdapter rightMerchandiseAdapter = new RightMerchandiseAdapter(this, lists, R.layout.get_merchandise_item, this);
	LeftCategoryAdapter leftCategoryAdapter;
	
	/**
	 * Reassigned from p.getValue() each time the cart panel is rebuilt.
	 */
	ArrayList<PurchaseCartData> bottomLists = new ArrayList<PurchaseCartData>(); 
	BottomPurchaseCartAdapter bottomPurchaseCartAdapter = null;
	
	PurchaseCartManager p = PurchaseCartManager.getInstance();
	

	public RailOrderMenuMerchandiseActivity() {
	}
	private Context mcontext;
	DecimalFormat df = new DecimalFormat("######0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_order_menu_merchandise);
		
		// Empty the shared cart and its groups, so the menu starts with nothing selected even
		// though the singleton outlives this activity.
		p.clearAll();
		p.clearGroup();
	
		mcontext = this;
		
		trainNo = getIntent().getStringExtra("trainNo");
		queryDate = getIntent().getStringExtra("queryDate");
		// Views must be found before listeners attach and before initData sets adapters on them.
		initView();
		initListener();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads cart state from `p` on every return to the foreground, so product rows and the
		// bottom bar show current counts.
		rightMerchandiseAdapter.notifyDataSetChanged();
		updateBottomStatus();
	}
	@Override
	protected void doRequset() {
		
	}

	@Override
	protected void initView() {
		
		left_listview = (ListView) findViewById(R.id.left_listview);
		title_1 = (TextView) findViewById(R.id.title_1);
		right_listview= (PullToRefreshListView) findViewById(R.id.right_listview);
		shoppingCart = (ImageView) findViewById(R.id.shoppingcart);
		shoppingCartSmallCircle = (TextView) findViewById(R.id.shopping_cart_smallcircle);
		settleAccounts = (TextView) findViewById(R.id.settleAccounts);
		purchaseMoney = (TextView) findViewById(R.id.purchaseMoney);
		
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		switch_trainNo_id = (TextView) findViewById(R.id.switch_trainNo_id);
		
		bottomListview = (ListView)findViewById(R.id.bottomListview); 
		
		merchandiseList = (LinearLayout) findViewById(R.id.merchandiseList);
		purchaseList = (RelativeLayout) findViewById(R.id.purchaseList);
		cleanAllList = (RelativeLayout) findViewById(R.id.cleanAllList);
	}

	@Override
	protected void initData() {
		// The "productData" extra must hold an AcquireCategory; without it, getData() is called on
		// null and throws.
		AcquireCategory ac = (AcquireCategory)getIntent().getSerializableExtra("productData");
		myCategoryLists.addAll(ac.getData().getCategoryList());
		trainInfo = ac.getData().getTrainInfo();
		leftCategoryAdapter = new LeftCategoryAdapter(mcontext, R.layout.left_category_item_listview);
		for (int i = 0; i < myCategoryLists.size(); i++) {
			leftCategoryAdapter.add(new CateInfo(myCategoryLists.get(i).getCategory()));
		}
		left_listview.setAdapter(leftCategoryAdapter);
		lists.clear();
		// Filling the right list is posted to run after the left list is set. The first category's
		// products are shown by default, and an empty category list leaves the right list empty.
		left_listview.post(new Runnable() {
				@Override
				public void run()
				{
					rightMerchandiseAdapter.clear();
					if (!myCategoryLists.isEmpty()) {
						lists.addAll(myCategoryLists.get(0).getProductList());
					}
					right_listview.setAdapter(rightMerchandiseAdapter);
					rightMerchandiseAdapter.notifyDataSetChanged();
				}
		});
		
		setTitile(trainNo);
	}
	/**
	 * Appends 次 to the number, so "K12" is shown as "K12次".
	 */
	private void setTitile(final String trainNo) {
		title_1.setText(trainNo+"次");
	}

	@Override
	protected void initListener() {
		
		back_btn.setOnClickListener(this);
		switch_trainNo_id.setOnClickListener(this);
		cleanAllList.setOnClickListener(this);
		shoppingCart.setOnClickListener(this);
		settleAccounts.setOnClickListener(this);
		
		left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				leftCategoryAdapter.setSelected(position);
				leftCategoryAdapter.notifyDataSetChanged();
				// Products are looked up by the category's id rather than by taking the row's
				// product list directly.
				ArrayList<GetProductList> productData = getProductListFromCategory(myCategoryLists.get(position).getId());
				rightMerchandiseAdapter.clear();
				lists.clear();
				lists.addAll(productData);
				right_listview.setAdapter(rightMerchandiseAdapter);
				rightMerchandiseAdapter.notifyDataSetChanged();

			}
		});
	}
	
	/**
	 * Returns a new list holding the products of the first category whose id equals `id`, or an
	 * empty list when no id matches. A category with a null id throws at equals.
	 */
	private ArrayList<GetProductList> getProductListFromCategory(String id)
	{
		ArrayList<GetProductList> rstList = new ArrayList<GetProductList>();
		for (CategoryList category : myCategoryLists)
		{
			if (category.getId().equals(id))
			{
				rstList.addAll(category.getProductList());
				break;
			}
		}
		return rstList;
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] headers, String body) {
		Log.e("result", body);
		switch(requestCode) {
		case GETCATEGORY:// 获取左边栏的类别信息
			cancelProgressDialog();
			AcquireCategory ac = new AcquireCategory();
			try {
				// The JSON body is mapped onto AcquireCategory by ReflectUtil, and the status
				// check is case-insensitive, so "OK" and "ok" both pass.
				ac = (AcquireCategory)ReflectUtil.copy(ac.getClass(), new JSONObject(body));
				if(ac.getStatus() != null && ac.getStatus().equalsIgnoreCase("ok")) {
					//清空购物车
					p.clearAll();
					// Runs with the cart just emptied, so updatePurchaseListStatus takes its
					// closing branch (size 0) and the panel is hidden.
					updateBottomStatus();
					updatePurchaseListStatus();
					// Order limits are optional; when absent, the limits already stored on `p`
					// stay as they were.
					if(ac.getData().getOrderNumberLimit() != null){
						p.setAvailableNumber(ac.getData().getOrderNumberLimit().getAvailableNum());
						p.setMaxNumber(ac.getData().getOrderNumberLimit().getMaxNum());
					}
					Log.e("在线点餐", "分类6");
					myCategoryLists.clear();
					myCategoryLists.addAll(ac.getData().getCategoryList());
					trainInfo = ac.getData().getTrainInfo();
					// Title and trainNo come from the response's train info, not from the number
					// picked in the dialog.
					setTitile(trainInfo.getTrainNo());
					trainNo = trainInfo.getTrainNo();
					queryDate = switchDate;
					// A fresh adapter is built, so any highlighted category from the previous
					// train is dropped.
					leftCategoryAdapter = new LeftCategoryAdapter(mcontext, R.layout.left_category_item_listview);
					leftCategoryAdapter.clear();
					for (int i = 0; i < myCategoryLists.size(); i++) {
						leftCategoryAdapter.add(new CateInfo(myCategoryLists.get(i).getCategory()));
					}
					left_listview.setAdapter(leftCategoryAdapter);
					lists.clear();
					left_listview.post(new Runnable() {
						@Override
						public void run()
						{
							rightMerchandiseAdapter.clear();
							if (!myCategoryLists.isEmpty()) {
								lists.addAll(myCategoryLists.get(0).getProductList());
							}
							right_listview.setAdapter(rightMerchandiseAdapter);
							rightMerchandiseAdapter.notifyDataSetChanged();

						}
					});
					
				} else {
					ToastUtils.showToast("该车次暂不支持服务", false);
				}
			} catch (ReflectException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case GETPRODUCTLIST:// 获取商品
			cancelProgressDialog();
			MyGetProductList myGetProductList = new MyGetProductList();
			try {
				myGetProductList = (MyGetProductList)ReflectUtil.copy(myGetProductList.getClass(), new JSONObject(body));
				// On ok, products are appended to `lists`; this branch does not clear `lists`
				// itself before adding.
				if(myGetProductList.getStatus() != null && myGetProductList.getStatus().equalsIgnoreCase("ok")) {

					rightMerchandiseAdapter.clear();
					lists.addAll(myGetProductList.getDate());	
					right_listview.setAdapter(rightMerchandiseAdapter);
					rightMerchandiseAdapter.notifyDataSetChanged();
				
					
				}
			} catch (ReflectException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case  REQTRAININFO_ORDER:
			cancelProgressDialog();
			try {
				
				TrainInfoRsp traininfoRsp= new TrainInfoRsp();
					
				traininfoRsp = (TrainInfoRsp) ReflectUtil.copy(traininfoRsp.getClass(), new JSONObject(body));
				
				if (traininfoRsp.getStatus().equals("ok")) {
					
					// Keeps only the date part of the sync time, and it is captured for the dialog
					// callback below. This local shadows the field queryDate.
					final String queryDate = splitDate(traininfoRsp.getSyncTime());	
					
					TrainNumberDialog traindialog_trainorder = new TrainNumberDialog(RailOrderMenuMerchandiseActivity.this, traininfoRsp ,0);
					traindialog_trainorder.setListener(new Traincallbackintergace() {
						
						@Override
						public void startDate(String str) {
							
						}
						
						@Override
						public void callback(String trainNumber) {
												
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							// 传值参数
							paramsMap.put("deviceId", app.getDeviceid());
							paramsMap.put("trainNo", trainNumber);
							paramsMap.put("queryDate", queryDate);
							// Stored before the request so the GETCATEGORY reply can promote it to
							// queryDate.
							switchDate = queryDate;
							// The mobile parameter is sent only for a logged-in user.
							if (app.isLogined()) {
								paramsMap.put("mobile", app.getPhone());
							}

							String jsonStr = new JSONObject(paramsMap)
									.toString();
							showProgressDialog();
							// The reply arrives in onRequestSuccess under GETCATEGORY.
							mAsyncHttpControl.addAsyncHttpJsonPostRequest(GETCATEGORY, "http://203.0.113.10/dgfw/mobile.service/getCategory", jsonStr);
						}

					});
				

					traindialog_trainorder.show();
					
					
				} else { 
					ToastUtils.showToast("无法获取车次信息", false);
				}

				} catch (Exception e) {
				
				}
			break;
			
		}
	}

	private String splitDate(String syncTime) {
		String[] str = null;
		String date = "";
		// Returns the text before the first space: "x y" gives "x". Null or empty input gives "".
		// A string of only spaces splits to zero parts and also gives "".
		if(syncTime != null && !syncTime.isEmpty() && (str = syncTime.split(" ")).length >= 1) {
			String strDate = str[0];
			date = strDate;

		} 
		return date;
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] headers, String body) {
		// Every request code fails the same way: the progress dialog is hidden and a generic
		// network toast is shown.
		cancelProgressDialog();
		Toast.makeText(mcontext, R.string.network_exception, Toast.LENGTH_SHORT).show();
	}

	protected void fresh() {
		Toast.makeText(mcontext, "onRestart()方法", Toast.LENGTH_LONG).show();
		super.onCreate(null);	
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.back_btn:
			finish();
			break;
		case R.id.shoppingcart:
			// 显示购买清单
			updatePurchaseListStatus();
			break;
		
		case R.id.switch_trainNo_id:
			// 显示切换车次号码
			try{

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("flag", "0");
				showProgressDialog();
				// The reply is handled under REQTRAININFO_ORDER, which opens the train picker.
				mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQTRAININFO_ORDER, "http://203.0.113.10/dgfw/mobile.service/traininfo", jsonObj.toString());
				
			} catch(Exception e){				
			}			
			break;
			
		case R.id.cleanAllList://清空购物车
			// Empties the cart, then refreshes the badge, the product rows and the panel state so
			// that none of them still shows old counts.
			p.clearAll();
			updateBottomStatus();
			updateRightMerchandiseAdapter();
			purchaseList.setVisibility(View.GONE);
			isShowPurchaseList = false;
			
			break;
		case R.id.settleAccounts:
			// Checkout starts only when the cart holds at least one entry; otherwise the tap does
			// nothing.
			if (p.getValue().size() != 0) {
				MobclickAgent.onEvent(context, "train_order_list_submit");
				Intent intent = new Intent(this, SubmitOrder.class);
				Bundle bundleData = new Bundle ();
				// SubmitOrder receives the train info as a Serializable, plus the current trainNo
				// and queryDate.
				bundleData.putSerializable("trainInfo", trainInfo);
				intent.putExtras(bundleData);			
				intent.putExtra("trainNo", trainNo);
				intent.putExtra("queryDate", queryDate);
				startActivityForResult(intent, ToSubmitOrder);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes are handled the same way: on RESULT_OK, refresh the rows and bar from
		// `p`, close the panel and make merchandiseList clickable again.
		switch (requestCode) {
		case SHOW_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				updateRightMerchandiseAdapter();
				updateBottomStatus();
				purchaseList.setVisibility(View.GONE);
				isShowPurchaseList = false;
				merchandiseList.setClickable(true);
			}
			break;
		case ToSubmitOrder:
			if (resultCode == Activity.RESULT_OK) {
				updateRightMerchandiseAdapter();
				updateBottomStatus();
				purchaseList.setVisibility(View.GONE);
				isShowPurchaseList = false;
				merchandiseList.setClickable(true);
			}
			break;
		}

	}
	// 更新底部栏商品个数显示		
	public void updateBottomStatus() {
		// A count of 0 hides both the badge and the cart panel.
		int totalCount = p.getMapTotalNumber();
		if (totalCount == 0) {
			shoppingCartSmallCircle.setVisibility(View.GONE);
			purchaseList.setVisibility(View.GONE);
		} else {
			shoppingCartSmallCircle.setVisibility(View.VISIBLE);
		}
		shoppingCartSmallCircle.setText("" + totalCount);
		// For example, 3 items totalling 25.5 show as "共3份  总计  ¥25.50".
		purchaseMoney.setText("共" + totalCount + "份" + "  " + "总计" + "  ¥" + String.format(
				"%.2f", p.getMapTotalPrice()));
	}
	// 更新购物车显示状态
	public void updatePurchaseListStatus() {
		bottomLists = p.getValue();
		// Acts as a toggle: it opens only when the panel is closed and the cart is not empty, and
		// closes in every other case.
		if (isShowPurchaseList == false && bottomLists.size() != 0) {
			isShowPurchaseList = true;
			purchaseList.setVisibility(View.VISIBLE);
			// merchandiseList is made unclickable while the panel covers it.
			merchandiseList.setClickable(false);
				bottomPurchaseCartAdapter = new BottomPurchaseCartAdapter(
						this, bottomLists, R.layout.purchasecart_item);
				bottomListview.setAdapter(bottomPurchaseCartAdapter);
				Compare5();
			bottomPurchaseCartAdapter.notifyDataSetChanged();
		} else {
			purchaseList.setVisibility(View.GONE);
			isShowPurchaseList = false;
			merchandiseList.setClickable(true);
		}
	}

	// 购物车列表高度最多显示5项
	public void Compare5() {
		int showNum = 5;
		// Measures the first row unconstrained and sets the list height to (row height + divider)
		// × min(size, 5). With a 60px row, a 1px divider and 7 items, that is 61 × 5 = 305.
		// Callers must ensure there is at least one row to measure.
		View listItem = bottomPurchaseCartAdapter.getView(0, null, bottomListview);
		if (listItem != null) {
			listItem.measure(0, 0);
			int totalHeight = (listItem.getMeasuredHeight() + bottomListview
					.getDividerHeight())
					* ((bottomLists.size() < 5) ? bottomLists.size() : showNum);
			ViewGroup.LayoutParams params = bottomListview.getLayoutParams();
			params.height = totalHeight;
		}
	}
	/**
	 * 更新购物车数据及视图
	 */
	public void updatePurchaseList(){
		// Only re-notifies the existing adapter; it does not re-read the cart from `p`.
		bottomPurchaseCartAdapter.notifyDataSetChanged();
	}
	public void deletePurchaseListItem(int position) {

	}
	// 更新中间商品列表
	public void updateRightMerchandiseAdapter() {
		// Re-setting the adapter makes the list rebuild every row, so quantities from `p` are
		// redrawn.
		right_listview.setAdapter(rightMerchandiseAdapter);
		rightMerchandiseAdapter.notifyDataSetChanged();
	}
	public void updateBottomPurchaseCartAdapter(){
		// Rebuilds from `p` only while the panel is open, and re-applies the five-row height cap.
		if(isShowPurchaseList){
			bottomLists = p.getValue();	
			bottomPurchaseCartAdapter = new BottomPurchaseCartAdapter(
					this, bottomLists, R.layout.purchasecart_item);
			bottomListview.setAdapter(bottomPurchaseCartAdapter);
			Compare5();
			bottomPurchaseCartAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rlt = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open cart panel first; a second press finishes the activity. Back
			// always returns true, and other keys go to the superclass.
			if(isShowPurchaseList) {
				purchaseList.setVisibility(View.GONE);
				isShowPurchaseList = false;
			} else {
				finish();
			}
		} else {
			rlt = super.onKeyDown(keyCode, event);
		}
		return rlt;
	}
	@Override
	protected void initLayout() {
		
		
	}
	
}
