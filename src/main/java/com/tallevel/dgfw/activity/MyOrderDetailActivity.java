/*
 * Displays the details of one order, taken from the serializable "myorderdata" intent extra, on a
 * read-only screen. onCreate inflates the layout, then calls initView to bind widgets to fields,
 * initData to fill them and initListener to wire the back button. The views must therefore be
 * bound before initData writes to them. initData first passes the order to isBaggegeOrder, which
 * fully renders orders whose number starts with "B" and tells initData to stop. Every other order
 * gets a status-specific layout, then the shared fields, a product list and the amounts.
 */
package com.tallevel.dgfw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.entity.personal.myorderlist.MyOrderData;
import com.tallevel.dgfw.entity.personal.myorderlist.Productlist;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.http.Header;

public class MyOrderDetailActivity extends BaseAsyncHttpActivity implements
		View.OnClickListener {
	private LinearLayout back_btn;// 返回按钮
	private TextView paystatus_id;// 支付状态
	private TextView orderno_id;// 订单编号
	private TextView checi_id;// 车次
	private TextView orderdatetime_id;// 订单生成时间
	private TextView assignmethod_id;// 送餐方式
	private TextView paymethod_id;// 支付方式
	private TextView actualamount_id;// 应付金额
	private TextView youhuijine_id;// 优惠金额
	/**
	 * Holds the product rows; a SimpleAdapter is set on it by initData or by isBaggegeOrder.
	 */
	private ListView productdetaillist_id;
	/**
	 * Row containing the pay method; it is hidden for status 8, status 6 and unrecognised
	 * statuses.
	 */
	private LinearLayout paymethod_layout;
	/**
	 * Receives the formatted pre-order date; for non-"B" orders the pre-order time is appended.
	 */
	private TextView songcandatetime_id;
	/**
	 * Row containing orderdatetime_id; only the unpaid branch hides it.
	 */
	private LinearLayout diancanlayout;
	/**
	 * Row containing songcandatetime_id; it is shown for unpaid orders, paid pre-orders and "B"
	 * orders, and hidden otherwise.
	 */
	private LinearLayout songcanlayout;
	/**
	 * Row containing the delivery method; isBaggegeOrder hides it for "B" orders and shows it for
	 * all others.
	 */
	private LinearLayout assignmethodlayout;
	/**
	 * Label beside songcandatetime_id; only the "B" path changes it, to 服务时间：.
	 */
	private TextView songcandatetimedesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initView, because findViewById searches the inflated layout and
		// returns null without it.
		setContentView(R.layout.activity_my_order_detail);

		initView();

		// initData calls setText and setVisibility on every field bound by initView, so swapping
		// these calls would throw NullPointerException.
		initData();

		initListener();
	}

	@Override
	protected void initView() {
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		paystatus_id = (TextView) findViewById(R.id.paystatus_id);
		orderno_id = (TextView) findViewById(R.id.orderno_id);
		checi_id = (TextView) findViewById(R.id.checi_id);
		orderdatetime_id = (TextView) findViewById(R.id.orderdatetime_id);
		assignmethod_id = (TextView) findViewById(R.id.assignmethod_id);
		paymethod_id = (TextView) findViewById(R.id.paymethod_id);
		actualamount_id = (TextView) findViewById(R.id.actualamount_id);
		youhuijine_id = (TextView) findViewById(R.id.youhuijine_id);
		productdetaillist_id = (ListView) findViewById(R.id.productdetaillist_id);
		paymethod_layout = (LinearLayout) findViewById(R.id.paymethod_layout);
		songcandatetime_id = (TextView) findViewById(R.id.songcandatetime_id);
		diancanlayout = (LinearLayout) findViewById(R.id.diancanlayout);
		songcanlayout = (LinearLayout) findViewById(R.id.songcanlayout);
		assignmethodlayout = (LinearLayout) findViewById(R.id.assignmethodlayout);
		songcandatetimedesc = (TextView) findViewById(R.id.songcandatetimedesc);
	}

	@Override
	protected void initData() {
		// The whole order comes through the intent and nothing is fetched, so the screen shows the
		// snapshot the caller serialized.
		MyOrderData myorderdata = (MyOrderData) getIntent()
				.getSerializableExtra("myorderdata");
		// When the extra is absent, only an error is logged, and every view keeps its layout
		// default.
		if (myorderdata == null) {
			LOG.e("MyOrderDetailActivity", "myorderdata is null");
		} else {
			// This must run before the status branch. For "B" orders the screen is already filled
			// and true is returned; otherwise the code below would overwrite the status, the time
			// label and the list.
			if(isBaggegeOrder(myorderdata)){
				return;
			}
			// Each status branch sets the status text and colour, and decides whether the
			// pay-method, order-time and pre-order rows are visible.
			if (myorderdata.getOrderStatus() == 0) { // 如果是未支付的订单
				paystatus_id.setText("未支付");
				paystatus_id.setTextColor(context.getResources().getColor(
						R.color.notify_color));
				paymethod_layout.setVisibility(View.VISIBLE);
				diancanlayout.setVisibility(View.GONE);
				songcanlayout.setVisibility(View.VISIBLE);
				// Order type 9 shows the pre-order date formatted to the day, a space, then
				// getPreOrderTime() exactly as stored.
				if (myorderdata.getOrderType() == 9) {// 如果是预定订单
					// 送餐时间
					String dateStr = DateUtils.formatDate(new Date(
							myorderdata.getPreOrderDate()), "yyyy年MM月dd日");
					songcandatetime_id.setText(dateStr+" "+myorderdata.getPreOrderTime());
				} else {
					// For unpaid orders that are not pre-orders, this view gets a half-hour
					// arrival message instead of a timestamp.
					orderdatetime_id.setText("商品将在半小时内到达，感谢您的等待");
				}
			} else if (myorderdata.getOrderStatus() == 1) { // 如果是已支付的订单
				paystatus_id.setText("已支付");
				// 设置字体颜色
				paystatus_id.setTextColor(context.getResources().getColor(
						R.color.Dcolor));
				paymethod_layout.setVisibility(View.VISIBLE);
				diancanlayout.setVisibility(View.VISIBLE);
				// Paid orders show the order time to the second. Only pre-orders also show the
				// pre-order row; for other paid orders it is hidden.
				if (myorderdata.getOrderType() == 9) {// 如果是预定订单
					String dateStr = DateUtils.formatDate(new Date(
							myorderdata.getPreOrderDate()), "yyyy年MM月dd日");
					String dateStrdiancan = DateUtils.formatDate(new Date(
							myorderdata.getOrderDate()),
							"yyyy年MM月dd日 HH时mm分ss秒");
					orderdatetime_id.setText("点餐时间：" + dateStrdiancan);
					songcanlayout.setVisibility(View.VISIBLE);
					// 送餐时间
					songcandatetime_id.setText(dateStr + " "
							+ myorderdata.getPreOrderTime());
				} else {
					String dateStrdiancan = DateUtils.formatDate(new Date(
							myorderdata.getOrderDate()),
							"yyyy年MM月dd日 HH时mm分ss秒");
					// 订单时间
					orderdatetime_id.setText("点餐时间：" + dateStrdiancan);
					songcanlayout.setVisibility(View.GONE);
				}
			} else if (myorderdata.getOrderStatus() == 8) { // 如果是已过期的订单
				paystatus_id.setText("已过期");
				// 设置字体颜色
				paystatus_id.setTextColor(context.getResources().getColor(
						R.color.Dcolor));
				paymethod_layout.setVisibility(View.GONE);
				diancanlayout.setVisibility(View.VISIBLE);
				songcanlayout.setVisibility(View.GONE);
				String dateStrdiancan = DateUtils.formatDate(new Date(
						myorderdata.getOrderDate()), "yyyy年MM月dd日 HH时mm分ss秒");
				// 订单时间
				orderdatetime_id.setText("点餐时间：" + dateStrdiancan);
			} else if (myorderdata.getOrderStatus() == 7) { // 如果是已退货的订单
				paystatus_id.setText("已退货");
				// 设置字体颜色
				paystatus_id.setTextColor(context.getResources().getColor(
						R.color.Dcolor));
				paymethod_layout.setVisibility(View.VISIBLE);
				diancanlayout.setVisibility(View.VISIBLE);
				songcanlayout.setVisibility(View.GONE);
				String dateStrdiancan = DateUtils.formatDate(new Date(
						myorderdata.getOrderDate()), "yyyy年MM月dd日 HH时mm分ss秒");
				// 订单时间
				orderdatetime_id.setText("点餐时间：" + dateStrdiancan);
			} else if (myorderdata.getOrderStatus() == 6) { // 如果是已取消的订单
				paystatus_id.setText("已取消");
				// 设置字体颜色
				paystatus_id.setTextColor(context.getResources().getColor(
						R.color.Dcolor));
				paymethod_layout.setVisibility(View.GONE);
				diancanlayout.setVisibility(View.VISIBLE);
				songcanlayout.setVisibility(View.GONE);
				String dateStrdiancan = DateUtils.formatDate(new Date(
						myorderdata.getOrderDate()), "yyyy年MM月dd日 HH时mm分ss秒");
				// 订单时间
				orderdatetime_id.setText("点餐时间：" + dateStrdiancan);
			}  else if (myorderdata.getOrderStatus() == 4) { // 如果是已经送达
				paystatus_id.setText("已送达");
				// 设置字体颜色
				paystatus_id.setTextColor(context.getResources().getColor(
						R.color.Dcolor));
				paymethod_layout.setVisibility(View.VISIBLE);
				diancanlayout.setVisibility(View.VISIBLE);
				songcanlayout.setVisibility(View.GONE);
				String dateStrdiancan = DateUtils.formatDate(new Date(
						myorderdata.getOrderDate()), "yyyy年MM月dd日 HH时mm分ss秒");
				// 订单时间
				orderdatetime_id.setText("点餐时间：" + dateStrdiancan);
			}else { // 其他都显示为已过期订单
				paystatus_id.setText("已过期");
				// 设置字体颜色
				paystatus_id.setTextColor(context.getResources().getColor(
						R.color.Dcolor));
				paymethod_layout.setVisibility(View.GONE);
				diancanlayout.setVisibility(View.VISIBLE);
				songcanlayout.setVisibility(View.GONE);
				String dateStrdiancan = DateUtils.formatDate(new Date(
						myorderdata.getOrderDate()), "yyyy年MM月dd日 HH时mm分ss秒");
				// 订单时间
				orderdatetime_id.setText("点餐时间：" + dateStrdiancan);
			}

			// For every non-"B" order these fields are filled identically, whatever the status.
			orderno_id.setText("订单编号：" + myorderdata.getOrderNo());
			checi_id.setText("选择车次：" + myorderdata.getTrainNo() + "次 "
					+ myorderdata.getStationDesc());
			// Only a delivery type containing 自取 is shown as self pickup; every other value is
			// shown as seat delivery.
			if (myorderdata.getDeliverType().contains("自取")) {
				assignmethod_id.setText("配送方式：餐吧自取");
			} else {
				assignmethod_id.setText("配送方式：送餐到座");
			}

			// For a pay method other than 0, 1 or 2, paymethod_id keeps whatever text the layout
			// gave it.
			if (myorderdata.getPayMethod() == 0) {
				paymethod_id.setText("支付方式：会员账户");
			} else if (myorderdata.getPayMethod() == 1) {
				paymethod_id.setText("支付方式：微信");
			} else if (myorderdata.getPayMethod() == 2) {
				paymethod_id.setText("支付方式：支付宝");
			}

			List<Productlist> productList = myorderdata.getProductList();

			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

			// Each product becomes one map whose keys match the adapter's from-array. For example,
			// a count of 2 and an amount of 30 give "× 2" and "¥ 30".
			for (Productlist product : productList) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("productName", product.getProductName());
				listItem.put("productNum", "× " + product.getProductNum());
				listItem.put("price", "¥ " + product.getAmount());
				listItems.add(listItem);
			}

			// The three keys are bound by position to the three TextViews in productdetailitem, so
			// both arrays must keep the same length and order.
			SimpleAdapter dataAdapter = new SimpleAdapter(this, listItems,
					R.layout.productdetailitem, new String[] { "productName",
							"productNum", "price" }, new int[] {
							R.id.productname_id, R.id.productnumber_id,
							R.id.productamount_id });
			productdetaillist_id.setAdapter(dataAdapter);

			// Amounts are concatenated exactly as the getters return them, with no rounding; the
			// discount is prefixed by a full-width minus sign.
			youhuijine_id.setText("－¥ " + myorderdata.getOffAmt());
			actualamount_id.setText("¥ " + myorderdata.getActualAmt());
		}
	}

	/**
	 * For "B" orders this fills the whole screen and returns true so initData stops; for any other
	 * order it only shows the delivery-method row and returns false.
	 */
	private boolean isBaggegeOrder(MyOrderData myorderdata) {
		/**
		 * 订单编号以B开头的是行李搬运订单，直接显示为已支付。
		 */
		if (myorderdata.getOrderNo().startsWith("B")) {
			// The status is set to 已支付 whatever getOrderStatus returns, and the text colour is
			// left as the layout sets it.
			paystatus_id.setText("已支付");
			orderno_id.setText("订单编号：" + myorderdata.getOrderNo());
			checi_id.setText("选择车次：" + myorderdata.getTrainNo() + "次 "
					+ myorderdata.getStationDesc());
			diancanlayout.setVisibility(View.VISIBLE);
			songcanlayout.setVisibility(View.VISIBLE);
			// Unlike the other paths, the order time here is formatted to the day only and
			// labelled 下单时间.
			String dateStrdiancan = DateUtils.formatDate(new Date(
					myorderdata.getOrderDate()), "yyyy年MM月dd日");
			// 订单时间
			orderdatetime_id.setText("下单时间：" + dateStrdiancan);
			songcandatetimedesc.setText("服务时间：");

			// The delivery-method row is hidden for these orders; the else branch below makes it
			// visible for all others.
			assignmethodlayout.setVisibility(View.GONE);

			// Only the date is shown here, without getPreOrderTime.
			String dateStr = DateUtils.formatDate(new Date(
					myorderdata.getPreOrderDate()), "yyyy年MM月dd日");
			songcandatetime_id.setText(dateStr);

			if (myorderdata.getPayMethod() == 0) {
				paymethod_id.setText("支付方式：会员账户");
			} else if (myorderdata.getPayMethod() == 1) {
				paymethod_id.setText("支付方式：微信");
			} else if (myorderdata.getPayMethod() == 2) {
				paymethod_id.setText("支付方式：支付宝");
			}

			List<Productlist> productList = myorderdata.getProductList();

			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// This uses the same row mapping as initData, except that " 搬运" is appended to each
			// name, so a product named X appears as "X 搬运".
			for (Productlist product : productList) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("productName", product.getProductName()+" 搬运");
				listItem.put("productNum", "× " + product.getProductNum());
				listItem.put("price", "¥ " + product.getAmount());
				listItems.add(listItem);
			}

			SimpleAdapter dataAdapter = new SimpleAdapter(this, listItems,
					R.layout.productdetailitem, new String[] { "productName",
							"productNum", "price" }, new int[] {
							R.id.productname_id, R.id.productnumber_id,
							R.id.productamount_id });
			productdetaillist_id.setAdapter(dataAdapter);

			youhuijine_id.setText("－¥ " + myorderdata.getOffAmt());
			actualamount_id.setText("¥ " + myorderdata.getActualAmt());
			return true;
		}else{
			assignmethodlayout.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	protected void initListener() {
		// The activity is its own listener, and onClick dispatches on the clicked view's id.
		back_btn.setOnClickListener(this);
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void doRequset() {

	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] header, String responseString) {

	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] header, String errMessage) {

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; finish() closes this screen and returns to the previous
		// one in the back stack.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
