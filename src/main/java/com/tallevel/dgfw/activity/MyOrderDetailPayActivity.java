/*
 * Shows a placed order and lets the user pay it with the member wallet, WeChat Pay or Alipay. The
 * order arrives as a serialized MyOrderData extra. initView picks the default method from the
 * login state, initData fills the views and sets total_fee, and each method tap resets total_fee.
 * Paying takes two requests: first the chosen method is posted for the order, then the returned
 * payId and total_fee go to the wallet password dialog (whose password is sent by goPayByWallet)
 * or to the WeChat or Alipay handler. A pay flag shared through PurchaseCartManager blocks a
 * second submission until a response or failure clears it.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.railOrder.MyListView;
import com.tallevel.dgfw.alipy.AliPayHander;
import com.tallevel.dgfw.entity.LoginBeans;
import com.tallevel.dgfw.entity.LoginMobileInfo;
import com.tallevel.dgfw.entity.payorder.PayMyWalletRsp;
import com.tallevel.dgfw.entity.payorder.PayOrderBean;
import com.tallevel.dgfw.entity.personal.myorderlist.MyOrderData;
import com.tallevel.dgfw.entity.personal.myorderlist.Productlist;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.httpUtils.HttpGetUtil;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.tools.MyCountDownTimer;
import com.tallevel.dgfw.utils.DateUtils;
import com.tallevel.dgfw.utils.LogUtil;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.ToastUtils;
import com.tallevel.dgfw.widget.BlanceNotEnoughDialog;
import com.tallevel.dgfw.widget.OnlinePayAlertDialog;
import com.tallevel.dgfw.wxapi.WXPayAsyncTask;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.http.Header;

/**
 * 订单支付 界面
 */
@SuppressLint("NewApi")
public class MyOrderDetailPayActivity extends BaseAsyncHttpActivity implements
		View.OnClickListener {
	private TextView title_id;
	private TextView orderdatetime_id;
	private TextView checi_id;
	private TextView hint_zhekou;
	private LinearLayout songcanlayout;
	private RelativeLayout youhui;
	private TextView assignmethod_id;
	private MyListView productdetaillist_id;
	private TextView actualamount_id;
	private TextView youhuijine_id;
	private TextView bottom_sum;
	private TextView gopay_id;
	private TextView countdown_id;
	private LinearLayout back_btn;
	private RelativeLayout memberpay_id, zhifubo_id, weixin_id;
	private ImageView member_selected;
	private ImageView zhifubao_selected;
	private ImageView weixin_selected;

	/**
	 * Selects the amount rule (only the wallet gets the discounted actual amount on normal orders)
	 * and the branch taken after the pay-method update succeeds; it is also sent to the server as
	 * its string form.
	 */
	private int payMethod = 0;// 支付方式： 0 会员钱包，1 微信支付，2 支付宝支付
	private static final int PAYMETHOD_MYACCOUNT = 0;// 会员账户
	private static final int PAYMETHOD_WEIXIN = 1;// 微信支付
	private static final int PAYMETHOD_ZHIFUBAO = 2;// 支付宝支付

	// 以下是http请求接口
	private static final int REQ_PAYCODE = 1;// 更新订单支付方式
	private static final int REQ_MYWALLET = 2;// 钱包支付
	private static final int REQ_LOGIN_MOBILE_DIFF = 3;// 登陆手机号码下发接口

	// 支付业务参数，以下是支付类型标识
	public static final String ORDER_PAY = "1";
	public static final String GROUP_PAY = "2";
	public static final String GAME_PAY = "3";

	/**
	 * Stays null when the intent carries no "myorderdata" extra; initData then only logs, so no
	 * views, amount or countdown are set.
	 */
	public MyOrderData myorderdata;

	/**
	 * Amount as text, for example "25.5"; it is rewritten on every method change and then posted
	 * as payAmt and passed to the WeChat and Alipay handlers.
	 */
	private String total_fee;
	/**
	 * Payment id from the pay-method update response; goPayByWallet sends it, so a wallet payment
	 * can only start after that response has arrived.
	 */
	private String payId;
	private String orderFlag;
	private OnlinePayAlertDialog paydialog = null;
	/**
	 * Singleton whose pay flag is set false while the pay-method update is pending and back to
	 * true on its success or on any failure.
	 */
	private PurchaseCartManager manager = PurchaseCartManager.getInstance();

	/**
	 * Held as a field so that the list posted after a wallet payment is the one saved once the
	 * server confirms it.
	 */
	private ArrayList<LoginMobileInfo> loginMobileLists = new ArrayList<LoginMobileInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay_frame);
		
		// Clears any flag left false by an earlier screen, so that the first tap on the pay button
		// is accepted.
		manager.setPayFlag(true);

		// initView must run before initData, because initData writes into these views and reads
		// the payMethod that initView chose.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		songcanlayout = (LinearLayout) findViewById(R.id.songcanlayout);

		memberpay_id = (RelativeLayout) findViewById(R.id.memberpay_id);
		zhifubo_id = (RelativeLayout) findViewById(R.id.zhifubo_id);
		weixin_id = (RelativeLayout) findViewById(R.id.weixin_id);

		zhifubao_selected = (ImageView) findViewById(R.id.zhifubao_selected);
		weixin_selected = (ImageView) findViewById(R.id.weixin_selected);
		member_selected = (ImageView) findViewById(R.id.member_selected);

		gopay_id = (TextView) findViewById(R.id.gopay_id);
		countdown_id = (TextView) findViewById(R.id.countdown_id);

		title_id = (TextView) findViewById(R.id.title_id);
		title_id.setText(this.getResources().getString(R.string.order_detail_res));

		hint_zhekou = (TextView) findViewById(R.id.hint_zhekou);
		bottom_sum = (TextView) findViewById(R.id.bottom_sum);

		checi_id = (TextView) findViewById(R.id.checi_id);
		orderdatetime_id = (TextView) findViewById(R.id.orderdatetime_id);
		assignmethod_id = (TextView) findViewById(R.id.assignmethod_id);
		actualamount_id = (TextView) findViewById(R.id.actualamount_id);
		youhuijine_id = (TextView) findViewById(R.id.youhuijine_id);
		productdetaillist_id = (MyListView) findViewById(R.id.productdetaillist_id);

		youhui = (RelativeLayout) findViewById(R.id.youhui);
		// A guest or a user without loaded account data cannot use the wallet, so the row is
		// hidden and Alipay becomes the default with its mark shown.
		if (!app.isLogined() || app.getUser_2() == null) {
			memberpay_id.setVisibility(View.GONE);
			payMethod = PAYMETHOD_ZHIFUBAO;
			member_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.selected));
			weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
		} else {
			memberpay_id.setVisibility(View.VISIBLE);
			payMethod = PAYMETHOD_MYACCOUNT;
			member_selected.setBackground(getResources().getDrawable(R.drawable.selected));
			zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		myorderdata = (MyOrderData) intent.getSerializableExtra("myorderdata");
		orderFlag = intent.getStringExtra("orderFlag");
		// A missing flag is treated as a normal order, which keeps the equals calls below from
		// failing on null.
		if (orderFlag == null) {
			orderFlag = ORDER_PAY;// 默认是普通订单支付模式
		}
		if (myorderdata == null) {
			LOG.e("MyOrderDetailActivity", "myorderdata is null");
		} else {
			checi_id.setText("选择车次：" + myorderdata.getTrainNo() + "次 " + myorderdata.getStationDesc());
			// Normal orders show a fixed delivery note, group orders show the pre-order date and
			// time, and every other flag shows the full order timestamp built from the millisecond
			// value.
			if (orderFlag.equals(ORDER_PAY)) {
				orderdatetime_id.setText("商品将在半小时内到达，感谢您的等待");
			} else if (orderFlag.equals(GROUP_PAY)) {
				String dateStr = DateUtils.formatDate(new Date(myorderdata.getPreOrderDate()), "yyyy年MM月dd日");
				orderdatetime_id.setText(dateStr + " " + myorderdata.getPreOrderTime());
			} else {
				String dateStr = DateUtils.formatDate(new Date(myorderdata.getOrderDate()), "yyyy年MM月dd日 HH时mm分ss秒");
				orderdatetime_id.setText(dateStr);
			}
			// Any delivery type containing "自取" counts as self pickup, which hides the
			// seat-delivery section.
			if (myorderdata.getDeliverType().contains("自取")) {
				assignmethod_id.setText("配送方式：餐吧自取");
				songcanlayout.setVisibility(View.GONE);
			} else {
				assignmethod_id.setText("配送方式：送餐到座");
				songcanlayout.setVisibility(View.VISIBLE);
			}
			List<Productlist> productList = myorderdata.getProductList();
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> listItem = null;
			// Each product becomes one row map; the key array and id array in the adapter must
			// keep the same order, since productName goes to productname_id, productNum to
			// productnumber_id and price to productamount_id.
			for (Productlist product : productList) {
				listItem = new HashMap<String, Object>();
				listItem.put("productName", product.getProductName());
				listItem.put("productNum", "× " + product.getProductNum());
				listItem.put("price", "¥ " +product.getAmount());
				listItems.add(listItem);
			}

			SimpleAdapter dataAdapter = new SimpleAdapter(this, listItems, R.layout.productdetailitem,  new String[] { "productName", "productNum", "price" }, new int[] {R.id.productname_id, R.id.productnumber_id, R.id.productamount_id });

			productdetaillist_id.setAdapter(dataAdapter);
			youhuijine_id.setText("－¥ " + myorderdata.getOffAmt());
			actualamount_id.setText("¥ "+ myorderdata.getActualAmt());

			// The discount hint and row appear only for normal orders, and only the wallet on a
			// normal order is charged getActualAmt; every other case charges getOrderAmt and shows
			// a zero discount.
			if (orderFlag.equals(ORDER_PAY)) {
				hint_zhekou.setVisibility(View.VISIBLE);
				youhui.setVisibility(View.VISIBLE);
				hint_zhekou.setText(this.getResources().getString(R.string.offamt_res) + myorderdata.getMaxoffAmt() + this.getResources().getString(R.string.yuan_res));
				// 判断支付账户
				if (payMethod == PAYMETHOD_MYACCOUNT) {
					bottom_sum.setText(this.getResources().getString(R.string.youhuiamt_res) + myorderdata.getOffAmt() + " "+ this.getResources().getString(R.string.totalamt_res) + myorderdata.getActualAmt());
					youhuijine_id.setText("－¥ " + myorderdata.getOffAmt());
					actualamount_id.setText("¥ " + myorderdata.getActualAmt());
					total_fee = String.valueOf(myorderdata.getActualAmt());
				} else {

					bottom_sum.setText(this.getResources().getString(R.string.totalamt_res) + myorderdata.getOrderAmt());

					youhuijine_id.setText("－¥ 0.0");
					actualamount_id.setText("¥ " + myorderdata.getOrderAmt());
					total_fee = String.valueOf(myorderdata.getOrderAmt());
				}
			} else
			{
				hint_zhekou.setVisibility(View.GONE);
				youhui.setVisibility(View.GONE);
				bottom_sum.setText(this.getResources().getString(R.string.totalamt_res) + myorderdata.getActualAmt());
				// For non-normal orders the charged amount is getOrderAmt, while the bottom
				// summary shows getActualAmt.
				total_fee = String.valueOf(myorderdata.getOrderAmt());
				youhuijine_id.setText("－¥ 0.0");
				actualamount_id.setText("¥ " + myorderdata.getOrderAmt());
			}
			// The countdown is in seconds and is multiplied by a long so that large values cannot
			// overflow int; for example 900 gives a 900000 ms timer ticking every 1000 ms on
			// countdown_id.
			MyCountDownTimer countDownTimer = new MyCountDownTimer(myorderdata.getCountdown() * 1000L, 1000L, countdown_id);
			countDownTimer.start();
		}
	}

	@Override
	protected void initListener() {
		back_btn.setOnClickListener(this);
		memberpay_id.setOnClickListener(this);
		zhifubo_id.setOnClickListener(this);
		weixin_id.setOnClickListener(this);
		gopay_id.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Each method tap swaps the three check images, stores the method, and recomputes
		// total_fee with the same rule initData uses, so the amount sent always matches the latest
		// choice.
		case R.id.weixin_id:
			member_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			weixin_selected.setBackground(getResources().getDrawable(R.drawable.selected));
			payMethod = PAYMETHOD_WEIXIN;
			if (orderFlag.equals(ORDER_PAY)) {
				hint_zhekou.setVisibility(View.VISIBLE);
				youhui.setVisibility(View.VISIBLE);
				hint_zhekou.setText(this.getResources().getString(R.string.offamt_res) + myorderdata.getMaxoffAmt() + this.getResources().getString(R.string.yuan_res));
			} else
			{
				hint_zhekou.setVisibility(View.GONE);
				youhui.setVisibility(View.GONE);
			}
			bottom_sum.setText(this.getResources().getString(R.string.totalamt_res)+ myorderdata.getOrderAmt());

			youhuijine_id.setText("－¥ 0.0");
			actualamount_id.setText("¥ " + myorderdata.getOrderAmt());
			total_fee = String.valueOf(myorderdata.getOrderAmt());
			break;
		case R.id.memberpay_id:
			member_selected.setBackground(getResources().getDrawable(R.drawable.selected));
			zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			payMethod = PAYMETHOD_MYACCOUNT;
			if (orderFlag.equals(ORDER_PAY)) {
				hint_zhekou.setVisibility(View.VISIBLE);
				youhui.setVisibility(View.VISIBLE);
				hint_zhekou.setText(this.getResources().getString(R.string.offamt_res) + myorderdata.getMaxoffAmt()
						+ this.getResources().getString(R.string.yuan_res));
				bottom_sum.setText(this.getResources().getString(R.string.youhuiamt_res) + myorderdata.getOffAmt()
						+ " " + this.getResources().getString(R.string.totalamt_res) + myorderdata.getActualAmt());
				youhuijine_id.setText("－¥ " + myorderdata.getOffAmt());
				actualamount_id.setText("¥ " + myorderdata.getActualAmt());
				total_fee = String.valueOf(myorderdata.getActualAmt());
			} else
			{
				hint_zhekou.setVisibility(View.GONE);
				youhui.setVisibility(View.GONE);
				bottom_sum.setText(this.getResources().getString(R.string.totalamt_res) + myorderdata.getOrderAmt());
				youhuijine_id.setText("－¥ 0.0");
				actualamount_id.setText("¥ " + myorderdata.getOrderAmt());
				total_fee = String.valueOf(myorderdata.getOrderAmt());
			}
			break;
		case R.id.zhifubo_id:
			member_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.selected));
			weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			payMethod = PAYMETHOD_ZHIFUBAO;
			if (orderFlag.equals(ORDER_PAY)) {
				hint_zhekou.setVisibility(View.VISIBLE);
				youhui.setVisibility(View.VISIBLE);
				hint_zhekou.setText(this.getResources().getString(R.string.offamt_res) + myorderdata.getMaxoffAmt() + this.getResources().getString(R.string.yuan_res));
			} else
			{
				hint_zhekou.setVisibility(View.GONE);
				youhui.setVisibility(View.GONE);
			}
			bottom_sum.setText(this.getResources().getString(R.string.totalamt_res) + myorderdata.getOrderAmt());
			youhuijine_id.setText("－¥ 0.0");
			actualamount_id.setText("¥ " + myorderdata.getOrderAmt());
			total_fee = String.valueOf(myorderdata.getOrderAmt());
			break;
		case R.id.gopay_id:
			// The pay button checks the text shown in the countdown view; when it reads "已过期" the
			// order cannot be paid, so the screen closes.
			if (countdown_id.getText().equals("已过期"))
			{
				Toast toast3 = Toast
						.makeText(this, "订单已过期，请重新下单", Toast.LENGTH_LONG);
				toast3.show();
				finish();
			} else {
				// 向服务端更新订单的支付方式
				if (myorderdata != null && myorderdata.getOrderNo() != null&& manager.isPayFlag()) {
					try {
						manager.setPayFlag(false);
						showProgressDialog();
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("orderNo", myorderdata.getOrderNo());
						jsonObj.put("payMethod", String.valueOf(payMethod));
						mAsyncHttpControl.addAsyncHttpJsonPostRequest(
								REQ_PAYCODE, "http://203.0.113.1/dgfw/mobile.service/updateOrderPayMethod",
								jsonObj.toString());
					} catch (Exception e) {
					}
				}
			}
			break;
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] headers, String body) {
		cancelProgressDialog();
		switch (requestCode) {
		case REQ_PAYCODE: {
			// The flag is restored before parsing, so a parse error or a non-ok status still lets
			// the user tap pay again.
			manager.setPayFlag(true);
			try {
				PayOrderBean payOrder = new PayOrderBean();
				PayOrderBean payOrder1 = (PayOrderBean) ReflectUtil.copy(
						payOrder.getClass(), new JSONObject(body));
				// Nothing is dispatched unless the server status is "ok" and an amount was
				// computed, which initData skips when the order extra is missing.
				if (payOrder1.getStatus().equals("ok")) {
					// 调用相应的支付处理方法
					if (total_fee != null) {
						payId = payOrder1.getData().getPayId();
						if (payMethod == PAYMETHOD_MYACCOUNT) {
							// 判断余额是否不足
							String myblance = app.getUser_2().getBalance();
							// Both strings are parsed as doubles; for example a balance of "20.00"
							// against a total_fee of "25.5" opens the low-balance dialog and
							// returns before the password dialog is created.
							if (Double.parseDouble(myblance) < Double
									.parseDouble(total_fee)) {
								new BlanceNotEnoughDialog(this, total_fee,
										myblance).show();
								return;
							}
							// Kept in a field so later wallet responses can dismiss it or clear
							// the entered password.
							paydialog = new OnlinePayAlertDialog(this,
									total_fee, myblance);
							paydialog.show();
						} else if (payMethod == PAYMETHOD_WEIXIN) {
							// 微信支付
							WXPayAsyncTask wxpayTask = new WXPayAsyncTask(this);
							if (wxpayTask.checkWxPay()) {
								// WeChat receives the payId, the amount and the GAME_PAY type
								// constant, while Alipay below receives only payId and amount.
								String[] params = { payId, total_fee, GAME_PAY };
								wxpayTask.execute(params);
							}
						} else if (payMethod == PAYMETHOD_ZHIFUBAO) {
							// 支付宝支付
							AliPayHander alipay = new AliPayHander(this);
							String[] params = { payId, total_fee };
							alipay.pay(params);
						}
					}
				}
			} catch (Exception e) {
			}
		}
			break;
		case REQ_MYWALLET: {
			PayMyWalletRsp rsp = new PayMyWalletRsp();
			try {
				PayMyWalletRsp payMyWallet = (PayMyWalletRsp) ReflectUtil.copy(
						rsp.getClass(), new JSONObject(body));
				if (payMyWallet.getStatus().equals("ok")) {
					String message = "支付成功";
					// Result codes from the wallet call map to messages: 0 success, 1 failure, 2
					// no password set, 3 wrong password, 4 balance too low, 5 wrong amount; the
					// toast after the chain shows the chosen message.
					if (payMyWallet.getData().getResult() == 0) {
						message = "支付成功";
						closePayDialog(paydialog);
						
						// The phone number stored under "train_order_phone_no" is paired with the
						// current time, and it is reported only when the app treats it as new and
						// it is not null.
						String phone = Hawk.get("train_order_phone_no");
						LogUtil.i("TAG","---------------->"+phone);
						LoginMobileInfo loginMobileInfo = new LoginMobileInfo(phone, System.currentTimeMillis());
						
						if(app.isNewPhoneNumbe(loginMobileInfo) && phone!=null){
							// The list is rebuilt from the app's saved list plus the new entry
							// each time, so repeated payments do not pile up earlier entries in
							// this field.
							loginMobileLists.clear();
							if(app.getLoginMobileList()!=null){
								loginMobileLists.addAll(app.getLoginMobileList());
							}
							loginMobileLists.add(loginMobileInfo);
							
							//发送登陆手机号码到服务器
							Map<String, Object> paramsMap = new HashMap<String,Object>();
							paramsMap.put("isDiancan", 1);
							paramsMap.put("oldPhone", loginMobileLists);
							
							String jsonStr = new JSONObject(paramsMap).toString();
							LogUtil.i("TAG","---------------->"+jsonStr);
							mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_LOGIN_MOBILE_DIFF, 
									"http://203.0.113.1/dgfw/mobile.service/loginMobileDiff",
									jsonStr);
							  
						} 
						// The screen closes right after the report is queued, and the user info
						// refresh starts on its own thread.
						finish();
						// 支付成功后更新用户信息
						HttpGetUtil.refreshMyInfoOnThread(this);
					} else if (payMyWallet.getData().getResult() == 1) {
						message = "支付失败";
					} else if (payMyWallet.getData().getResult() == 2) {
						message = "未设置密码";
					} else if (payMyWallet.getData().getResult() == 3) {
						message = "支付密码错误";
						// Only the wrong-password result clears the dialog field, so the user can
						// retype it.
						if (paydialog != null) {
							paydialog.resetPassword();
						}
					} else if (payMyWallet.getData().getResult() == 4) {
						message = "用户余额不足";
					} else if (payMyWallet.getData().getResult() == 5) {
						message = "支付金额不正确";
					}
					ToastUtils.showToast(message, false);
				} else {
					ToastUtils.showToast("支付密码错误", false);
					if (paydialog != null) {
						paydialog.resetPassword();
					}
				}

			} catch (Exception e) {

			}
			break;
		}
		case REQ_LOGIN_MOBILE_DIFF: {
			LoginBeans data = new LoginBeans();
			try {
				JSONObject retBodyObj = new JSONObject(body);

				data = (LoginBeans) ReflectUtil.copy(data.getClass(),
						retBodyObj);
				if (data.getStatus().equals("ok")) {
					// The local list is saved only after the server accepts the report, so the
					// saved list matches what the server received.
					app.saveLoginMobileList(loginMobileLists);
					LogUtil.i("TAG", "-----------下发手机号成功");
				}
			} catch (ReflectException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}

	}

	/**
	 * Works on the passed dialog, and a null dialog is ignored.
	 */
	private void closePayDialog(OnlinePayAlertDialog paydialog) {
		if (paydialog != null) {
			paydialog.dismiss();
		}
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] headers, String body) {
		cancelProgressDialog();
		// Any failed request re-enables the pay button, not only the pay-method update.
		manager.setPayFlag(true);
		switch (requestCode) {
		case REQ_MYWALLET:
			// After a failed wallet call the dialog stays open with its password cleared for
			// another try.
			if (paydialog != null) {
				paydialog.resetPassword();
			}
			break;
		case REQ_PAYCODE:
			break;
		default:
			break;
		}
	}

	@Override
	protected void doRequset() {

	}

	@Override
	protected void initLayout() {

	}

	/**
	 * Sends the wallet payment using the payId and total_fee stored earlier, together with the
	 * given password and the app's phone number; its response arrives in onRequestSuccess under
	 * REQ_MYWALLET.
	 */
	public void goPayByWallet(String paypwd) {// 进行购买操作
		try {
			showProgressDialog();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("payAmt", total_fee);
			jsonObj.put("payId", payId);
			jsonObj.put("payPsw", paypwd);
			jsonObj.put("phoneNo", app.getPhone());
			mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_MYWALLET,
					"http://203.0.113.1/dgfw/mobile.service/payByWallet", jsonObj.toString());
		} catch (Exception e) {
		}
	}
}
