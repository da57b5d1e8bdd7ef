/*
 * Builds and sends a train food order from the items in the shared PurchaseCartManager. On
 * creation it fills the header from the TrainInfo passed in the intent, fills in the phone number
 * for logged-in users and lists the cart items. Clicks switch between pickup at a dining coach and
 * delivery to a seat; the seat comes back from a SelectDialog through setSeatInfo. The confirm
 * button runs checkout, builds a JSON order from the selections, the cart and the intent extras,
 * and posts it under SUBMIT. onRequestSuccess then acts on the response status: "ok" clears the
 * cart and opens the payment screen, "orderlimit" shows the limit dialog, and anything else shows
 * a failure toast.
 */
package com.tallevel.dgfw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.railOrder.MyListView;
import com.tallevel.dgfw.adapter.railOrder.OrderListAdapter;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.SeatBeans;
import com.tallevel.dgfw.entity.train_order.GerOrderData;
import com.tallevel.dgfw.entity.train_order.PurchaseCartData;
import com.tallevel.dgfw.entity.train_order.TrainInfo;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONArray;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.service.ToastShowInfo;
import com.tallevel.dgfw.tools.SelectSeatInterface;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.StringUtil;
import com.tallevel.dgfw.utils.ToastUtils;
import com.tallevel.dgfw.widget.SelectDialog;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import org.apache.http.Header;

public class SubmitOrder extends BaseAsyncHttpActivity implements View.OnClickListener {
	/**
	 * Result code set after a successful order, replacing the RESULT_OK set in onCreate.
	 */
	public static final int FROM_RailOrderOne = 10;
	private LinearLayout back_btn;
	private TextView subTitle_trainNo;
	private TextView subTitle_startStation;
	private TextView subTitle_endStation;
	private EditText edit_phoneNo;
	private TextView takeByMyself;
	private LinearLayout ziqu_Linearlayout;
	private TextView coach1_8;
	private TextView coach9_16;
	private RelativeLayout coach5;// 餐车5号所在的界面
	private RelativeLayout coach13;// 13号界面
	private TextView deliverToMe;
	private RelativeLayout deliverToMe_RelativeLayout;
	private TextView seat;

	private MyListView orderListview;
	private ScrollView order_scroll;
	private View showline;
	private TextView bottom_sum;
	private TextView bottom_confirm;
	private String startStation = null;
	private String endStation = null;

	/**
	 * Request code for the order post, matched in onRequestSuccess.
	 */
	private static final int SUBMIT = 0;
	/**
	 * Stays null until a seat is picked in the dialog; delivery orders are not posted while it is
	 * null.
	 */
	private SeatBeans seatinfo;

	// 从商品列表获取的商品总数
	int totalNumber = 0;

	// 商品列表
	ArrayList<PurchaseCartData> data = new ArrayList<PurchaseCartData>();
	/**
	 * Singleton cart shared with other screens; read here to build the list and the order, and
	 * cleared after a successful submit.
	 */
	PurchaseCartManager purchaseCartManager = PurchaseCartManager
			.getInstance();
	/**
	 * Snapshot of the cart taken in initData and handed to the list adapter.
	 */
	ArrayList<PurchaseCartData> orderLists = new ArrayList<PurchaseCartData>();
	OrderListAdapter orderListAdapter = null;
	boolean canbaweizhiSelected = false;
	private ToastShowInfo toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order);
		app = (MyApplication) getApplication();
		// initView must run first, because initData and initListener dereference the views it
		// looks up.
		initView();
		initData();
		initListener();
		// Default result for the caller, overridden with FROM_RailOrderOne only when the order
		// succeeds.
		setResult(RESULT_OK);
		// Created after setup, but it is only used from click handlers, so it exists before any
		// use.
		toast = new ToastShowInfo(context);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	TrainInfo accept_trainInfo = null;
	private String trainNo = null;
	private String queryDate = null;

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] headers, String body) {
		Log.e("RESULT", body);
		switch (requestCode) {
		// 提交订单
		case SUBMIT:
			cancelProgressDialog();
			GerOrderData orderdata = new GerOrderData();
			try {
				// Fills a new GerOrderData from the parsed body; a JSON or copy failure is only
				// printed, and the user sees no message.
				orderdata = (GerOrderData) ReflectUtil.copy(orderdata.getClass(),
						new JSONObject(body));
				if (orderdata.getStatus().equalsIgnoreCase("ok")) {
					// The cart is emptied before leaving, so the next order starts empty.
					purchaseCartManager.clearAll();
					setResult(FROM_RailOrderOne);
					Intent orderDetailIntent = new Intent(
							SubmitOrder.this,
							MyOrderDetailPayActivity.class);
					Bundle bundleData = new Bundle();
					bundleData.putSerializable("myorderdata",
							orderdata.getData());
					orderDetailIntent.putExtras(bundleData);
					orderDetailIntent.putExtra("orderFlag", "1");
					startActivity(orderDetailIntent);
					// Closing this screen keeps Back on the payment screen from returning to an
					// order that was already submitted.
					finish();
				} else if (orderdata.getStatus()
						.equalsIgnoreCase("orderlimit")) {
					ToastUtils.showOrderLimitAlertDialog(
							purchaseCartManager.getMaxNumber(),
							SubmitOrder.this,
							true);
				} else {
					Toast.makeText(SubmitOrder.this, "订单创建失败，请重新下单", Toast.LENGTH_LONG).show();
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
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] headers, String body) {
		// Handles a failure for any request code: hides the progress dialog and shows the network
		// error.
		cancelProgressDialog();
		Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.edit_phoneNo:
			edit_phoneNo.requestFocus();
			edit_phoneNo.setCursorVisible(true);
			break;
		// Pickup and delivery are mutually exclusive: each tab marks itself selected, clears the
		// other and shows only its own panel.
		case R.id.takeByMyself:
			deliverToMe.setSelected(false);
			takeByMyself.setSelected(true);
			deliverToMe_RelativeLayout.setVisibility(View.GONE);
			ziqu_Linearlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.deliverToMe:
			takeByMyself.setSelected(false);
			deliverToMe.setSelected(true);
			ziqu_Linearlayout.setVisibility(View.GONE);
			deliverToMe_RelativeLayout.setVisibility(View.VISIBLE);
			break;
		// The two coach tabs are exclusive in the same way, and the chosen one later decides
		// coachNo: coach1_8 gives "5", coach9_16 gives "13".
		case R.id.coach1_8:
			coach9_16.setSelected(false);
			coach1_8.setSelected(true);
			coach13.setVisibility(View.GONE);
			coach5.setVisibility(View.VISIBLE);
			break;
		case R.id.coach9_16:
			coach1_8.setSelected(false);
			coach9_16.setSelected(true);
			coach5.setVisibility(View.GONE);
			coach13.setVisibility(View.VISIBLE);
			break;
		case R.id.seat:
			// The dialog reports back twice: callback sets the seat label text, and setSeat stores
			// the SeatBeans used for coachNo and seatNo.
			SelectDialog selectDialog = new SelectDialog(this);
			selectDialog.setCancelable(true);
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.setListener(new SelectSeatInterface() {
				@Override
				public void callback(String text) {
					seat.setText(text);
				}

				@Override
				public void setSeat(SeatBeans p) {
					setSeatInfo(p);
				}
			});
			selectDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							alpha(1.0f);
						}
					});
			// The window is dimmed to 0.5 while the dialog is open, and the dismiss listener
			// restores it to 1.0.
			alpha(0.5f);
			selectDialog.show();
			// After show(), the dialog window is widened to the full display width.
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams win = selectDialog.getWindow()
					.getAttributes();
			win.width = display.getWidth(); // 设置宽度
			selectDialog.getWindow().setAttributes(win);
			break;
		case R.id.bottom_confirm:
			// checkout shows its own toast when it fails, so no message is needed here.
			if (checkout()) {
				// 未选择商品时不提交
				if (totalNumber != 0) {
					 JSONObject orderdetail = new JSONObject();
					 try {
						// 自取时获取餐吧的位置
						if (takeByMyself.isSelected() && !deliverToMe.isSelected()) {
							// Neither coach tab is selected at start, so a pickup order stays
							// blocked with a toast until the user picks one.
							if (coach1_8.isSelected() || coach9_16.isSelected()) {									
								orderdetail.put("deliverType", 1);
								// 5号车厢
								if (coach1_8.isSelected()&& !coach9_16.isSelected()) {
									orderdetail.put("coachNo", "5");
								} else {
									// 13号车厢
									orderdetail.put("coachNo", "13");
								}
							} else {
								toast.toastShow("请选择餐吧位置");
								return;
							}
						} else if (!takeByMyself.isSelected()&& deliverToMe.isSelected()) {
							orderdetail.put("deliverType", 0);
							if (seatinfo == null) {
								toast.toastShow("请选择您的座位");
								return;
							}
							orderdetail.put("coachNo",seatinfo.getCoachNo());
							orderdetail.put("seatNo", seatinfo.getSeatStr());
						}
						if (app.isLogined()) {
							orderdetail.put("isLoginCustomer", true);
						} else {
							orderdetail.put("isLoginCustomer", false);
						}
						orderdetail.put("phoneNo",edit_phoneNo.getText().toString().trim());
						// The trimmed phone number is also saved through Hawk under
						// "train_order_phone_no".
						Hawk.put("train_order_phone_no",edit_phoneNo.getText().toString().trim());
						JSONArray product = new JSONArray();
						// The cart is read again at submit time, so each product entry (code, id,
						// qty) reflects the current quantities, not the initData snapshot.
						data = purchaseCartManager.getValue();
						for (int i = 0; i < data.size(); i++) {
							JSONObject productdetail = new JSONObject();
							productdetail.put("productCode", data.get(i)
									.getProductCode());
							productdetail.put("productId", data.get(i)
									.getProductId());
							productdetail.put("qty", data.get(i).getNumber());
							product.put(productdetail);
						}
						orderdetail.put("productList", product);
						// trainNo and queryDate come from their own extras here and overwrite the
						// trainNo taken from TrainInfo in initData; stationDesc joins the two
						// stations, for example "A" and "B" give "A-B".
						accept_trainInfo = (TrainInfo) this.getIntent()
										.getSerializableExtra("trainInfo");
						trainNo = this.getIntent().getStringExtra("trainNo");
						queryDate = this.getIntent().getStringExtra("queryDate");
						orderdetail.put("trainDate", queryDate);
						orderdetail.put("bureau", accept_trainInfo.getBureau());
						orderdetail.put("stationDesc",accept_trainInfo.getStartStation()+ "-"+ accept_trainInfo.getEndStation());
						orderdetail.put("trainNo", trainNo);
						String jsonStr = orderdetail.toString();
						// Both request callbacks dismiss this dialog again.
						showProgressDialog();
						mAsyncHttpControl
								.addAsyncHttpJsonPostRequest(
										SUBMIT,
										"http://203.0.113.10/dgfw/mobile.service/submitOrder",
										jsonStr);
					} catch (Exception e) {
						// Any failure while building the order, including a missing extra, is only
						// printed; no request is sent.
						e.printStackTrace();
					}
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		subTitle_trainNo = (TextView) findViewById(R.id.subTitle_trainNo);
		subTitle_startStation = (TextView) findViewById(R.id.subTitle_startStation);
		subTitle_endStation = (TextView) findViewById(R.id.subTitle_endStation);
		edit_phoneNo = (EditText) findViewById(R.id.edit_phoneNo);
		takeByMyself = (TextView) findViewById(R.id.takeByMyself);
		ziqu_Linearlayout = (LinearLayout) findViewById(R.id.ziqu_Linearlayout);
		coach1_8 = (TextView) findViewById(R.id.coach1_8);
		coach9_16 = (TextView) findViewById(R.id.coach9_16);
		coach5 = (RelativeLayout) findViewById(R.id.coach5);
		coach13 = (RelativeLayout) findViewById(R.id.coach13);
		deliverToMe = (TextView) findViewById(R.id.deliverToMe);
		deliverToMe_RelativeLayout = (RelativeLayout) findViewById(R.id.deliverToMe_RelativeLayout);
		seat = (TextView) findViewById(R.id.seat);

		showline = findViewById(R.id.showline);
		orderListview = (MyListView) findViewById(R.id.orderListview);
		order_scroll = (ScrollView) findViewById(R.id.order_scroll);
		bottom_sum = (TextView) findViewById(R.id.bottom_sum);
		bottom_confirm = (TextView) findViewById(R.id.bottom_confirm);
	}

	@Override
	protected void initData() {
		// Requires the "trainInfo" extra; its train number and stations fill the subtitle.
		accept_trainInfo = (TrainInfo) this.getIntent()
				.getSerializableExtra("trainInfo");
		trainNo = accept_trainInfo.getTrainNo();
		startStation = accept_trainInfo.getStartStation();
		endStation = accept_trainInfo.getEndStation();
		subTitle_trainNo.setText(trainNo);
		subTitle_startStation.setText(startStation);
		subTitle_endStation.setText(endStation);
		if (app.isLogined()) {
			edit_phoneNo.setText(app.getUser_2().getPhoneNo());
		}
		orderLists = purchaseCartManager.getValue();
		// With a non-empty cart, totalNumber comes from the manager and the list and divider are
		// shown. With an empty cart it stays 0, and confirm then sends nothing.
		if (orderLists.size() != 0) {
			totalNumber = purchaseCartManager.getMapTotalNumber();
			order_scroll.setVisibility(View.VISIBLE);
			showline.setVisibility(View.VISIBLE);
			order_scroll.setVerticalScrollBarEnabled(false);
			orderListAdapter = new OrderListAdapter(this, orderLists,
					R.layout.orderlist_item);
			orderListview.setAdapter(orderListAdapter);
			orderListAdapter.notifyDataSetChanged();
		} else {
			// 商品列表为空
			order_scroll.setVisibility(View.VISIBLE);
			showline.setVisibility(View.GONE);
		}
		// For example, three items give "共3份".
		bottom_sum.setText("共" + totalNumber + "份");

		
	}

	@Override
	protected void initListener() {
		back_btn.setOnClickListener(this);
		edit_phoneNo.setOnClickListener(this);
		takeByMyself.setOnClickListener(this);
		// Starts in pickup mode with the delivery panel hidden.
		takeByMyself.setSelected(true);
		ziqu_Linearlayout.setVisibility(RelativeLayout.VISIBLE);
		deliverToMe.setOnClickListener(this);
		deliverToMe.setSelected(false);
		deliverToMe_RelativeLayout.setVisibility(RelativeLayout.GONE);
		coach1_8.setOnClickListener(this);
		coach9_16.setOnClickListener(this);
		seat.setOnClickListener(this);
		bottom_confirm.setOnClickListener(this);
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void doRequset() {

	}

	/**
	 * Returns true only for a non-empty trimmed number of 11 digits that starts with 1 followed by
	 * 3, 5, 7, 8 or 9. A number starting 15 with nine more digits passes; one starting 12, or one
	 * with ten digits, fails with a toast.
	 */
	public boolean checkout() {
		boolean result = false;
		if (edit_phoneNo.getText().toString().trim().equals("")) {
			toast.toastShow("手机号码不能为空！");
		} else if (!StringUtil.isMatcherFinded("^[1][35789]\\d{9}$",
				edit_phoneNo.getText().toString().trim())) {
			toast.toastShow("手机号码不正确！");
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Called from the seat dialog's setSeat callback.
	 */
	public void setSeatInfo(SeatBeans seat){
		this.seatinfo=seat;
	}

	/**
	 * Sets the opacity of this activity's whole window; used to dim it behind the seat dialog.
	 */
	public void alpha(float s) {
		WindowManager.LayoutParams windowLP = getWindow().getAttributes();
		windowLP.alpha = s;
		getWindow().setAttributes(windowLP);
	}
}
