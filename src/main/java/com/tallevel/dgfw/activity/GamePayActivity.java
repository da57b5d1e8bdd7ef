/*
 * Payment screen for one game order. initData reads GamePayData from the intent and shows a
 * one-row product list and the total. The user picks member wallet, WeChat or Alipay. The go-pay
 * button is guarded by the pay flag of the shared PurchaseCartManager, which is cleared when a
 * payment starts and set again when a wallet reply or a failure arrives. The wallet route opens a
 * balance or password dialog. goPayByWallet posts the password under REQ_MYWALLET, and
 * onRequestSuccess maps result codes 0 to 5 to messages.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.alipy.AliPayHander;
import com.tallevel.dgfw.entity.GamePayData;
import com.tallevel.dgfw.entity.payorder.PayMyWalletRsp;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.httpUtils.HttpGetUtil;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.ToastUtils;
import com.tallevel.dgfw.widget.BlanceNotEnoughDialog;
import com.tallevel.dgfw.widget.OnlinePayAlertDialog;
import com.tallevel.dgfw.wxapi.WXPayAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.http.Header;

/**
 *        描述：支付界面。
 */
@SuppressLint("NewApi")
public class GamePayActivity extends BaseAsyncHttpActivity implements View.OnClickListener {
	/**
	 * Values held by payMethod. The member account is the starting choice.
	 */
	private static final int PAYMETHOD_MYACCOUNT = 0X00;// 我的账户支付
	private static final int PAYMETHOD_WEIXIN = 0X01;// 微信
	private static final int PAYMETHOD_ZHIFUBAO = 0X02;// 支付宝

	/**
	 * Request ids for mAsyncHttpControl. Only REQ_MYWALLET is sent here; REQ_PAYCODE replies fall
	 * through with no action.
	 */
	private static final int REQ_PAYCODE 		= 0X01;// 请求支付
	private static final int REQ_MYWALLET 		= 0X02;// 支付密码验证

	private LinearLayout back_btn;// 返回按钮
	private ListView productdetaillist_id;// 产品详情
	private RelativeLayout memberpay_id, zhifubo_id, weixin_id;// 三种支付的bar
	private ImageView zhifubao_selected, weixin_selected, member_selected;// 三种选择的“勾”；
	private TextView gopay_id;// 前往支付
	private TextView actualamount_id;// 实收款
	private TextView gamename_id;// 游戏名称
	private TextView title_id;// 标题栏文字
	private int payMethod = PAYMETHOD_MYACCOUNT;// 支付方式的选择（有初值）
	private OnlinePayAlertDialog paydialog = null;
	/**
	 * Singleton whose pay flag gates the go-pay button and, per the note in onClick, cart changes
	 * while a payment runs.
	 */
	private PurchaseCartManager manager = PurchaseCartManager.getInstance();
	/**
	 * Order taken from the intent extra myorderdata. When it is null, the go-pay guard never
	 * passes.
	 */
	public  GamePayData myorderdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_pay);
		// The flag is set to true on each create, so a new payment can start.
		manager.setPayFlag(true);
		initView();
		initData();
		initListener();
	}

	/**
	 * Amount string from getOrderToalAmt, set in initData and again on each method pick. The
	 * wallet route parses it as a double.
	 */
	private String total_fee;
	/**
	 * Order number used as the payment id by all three routes.
	 */
	private String payId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn://返回
				finish();
				break;
			case R.id.weixin_id://微信
				member_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
				zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
				weixin_selected.setBackground(getResources().getDrawable(R.drawable.selected));
				payMethod = PAYMETHOD_WEIXIN;
				total_fee = String.valueOf(myorderdata.getOrderToalAmt());
				break;
			case R.id.memberpay_id://会员账户
				member_selected.setBackground(getResources().getDrawable(R.drawable.selected));
				zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
				weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
				payMethod = PAYMETHOD_MYACCOUNT;
				total_fee = String.valueOf(myorderdata.getOrderToalAmt());
				break;
			case R.id.zhifubo_id://支付宝
				member_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
				zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.selected));
				weixin_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
				payMethod = PAYMETHOD_ZHIFUBAO;
				total_fee = String.valueOf(myorderdata.getOrderToalAmt());
				break;
			case R.id.gopay_id://去支付
				// Three guards: the order is loaded, it has a number, and no payment is running.
				// The flag is cleared before any route starts, so a second tap is ignored.
				if(myorderdata != null && myorderdata.getOrderNo() != null && manager.isPayFlag()){
					manager.setPayFlag(false);//在支付的过程中，不准查看购物车和购物车其他更改项
					try {
						if(payMethod==PAYMETHOD_MYACCOUNT){//如果是会员账户支付

							String myblance = app.getUser_2().getBalance();
							// For example, balance "50.00" and total "80.5" give 50.0 < 80.5, so
							// the not-enough dialog is shown; a balance of "100" opens the
							// password dialog instead. A non-numeric string throws, and the empty
							// catch below absorbs it.
							if(Double.parseDouble(myblance)< Double.parseDouble(total_fee)){

								BlanceNotEnoughDialog notenough = new BlanceNotEnoughDialog(this,total_fee,myblance);
								notenough.show();

							}
							else{
								paydialog = new OnlinePayAlertDialog(this,total_fee,myblance);
								paydialog.show();
							}


						}
						// The routes use separate if statements, but payMethod holds a single
						// value, so only one of them runs.
						if(payMethod==PAYMETHOD_WEIXIN){
							WXPayAsyncTask wxpayTask = new WXPayAsyncTask(this);
							// The task runs only if checkWxPay passes. Its parameters are the
							// order number, the amount and the constant "1".
							if (wxpayTask.checkWxPay()) {
								String[] params = {payId, total_fee, "1"};
								wxpayTask.execute(params);
							}

						}
						if(payMethod==PAYMETHOD_ZHIFUBAO){
							AliPayHander alipay = new AliPayHander(this);
							String[] params = {payId, total_fee};
							alipay.pay(params);

						}
					} catch (Exception e) {
					}
				}

				break;
			default:
				break;
		}
	}

	@Override
	protected void doRequset() {



	}

	@Override
	public void onRequestSuccess(int requsetid, int statuscode, Header[] heads,
								 String rsp) {
		// The progress dialog is closed for every reply before the id is checked.
		cancelProgressDialog();
		switch (requsetid) {
			case REQ_MYWALLET:// 我的钱包请求

				manager.setPayFlag(true);// 支付结束，允许操作购物车、

				PayMyWalletRsp payMyWallet=new PayMyWalletRsp();
				try {
					// The reply is mapped onto PayMyWalletRsp. Any status other than "ok" is shown
					// as a wrong password and clears the entry.
					payMyWallet =(PayMyWalletRsp)ReflectUtil.copy(payMyWallet.getClass(), new JSONObject(rsp));
					if (payMyWallet.getStatus().equals("ok")) {

						String message ="支付成功";

						// Code 0 closes the dialog, finishes and refreshes user info. Codes 1 to 5
						// only change the message, and code 3 also clears the password. A code
						// outside 0 to 5 toasts the starting message and stays on the screen.
						if(payMyWallet.getData().getResult()==0){
							message = "支付成功";
							closePayDialog(paydialog);
							finish();
							// Still runs after finish(), because finish only schedules the
							// teardown.
							HttpGetUtil.refreshMyInfoOnThread(this);// 支付成功后刷新用户信息

						}else if(payMyWallet.getData().getResult()==1){
							message = "支付失败";

						}else if(payMyWallet.getData().getResult()==2){
							message = "未设置密码";

						}else if(payMyWallet.getData().getResult()==3){
							message = "支付密码错误";
							if(paydialog!=null){
								paydialog.resetPassword();
							}
						}else if(payMyWallet.getData().getResult()==4){
							message = "用户余额不足";

						}else if(payMyWallet.getData().getResult()==5){
							message = "支付金额不正确";

						}

						ToastUtils.showToast(message, false);
					}else{
						ToastUtils.showToast("支付密码错误", false);
						if(paydialog!=null){
							paydialog.resetPassword();
						}

					}
				} catch (Exception e) {
				}

				break;
			case REQ_PAYCODE:
			default:
				break;
		}
	}

	/**
	 * 描述：关闭支付对话框
	 */
	private void closePayDialog(OnlinePayAlertDialog paydialog) {
		// paydialog is null unless the balance check opened it.
		if (paydialog != null) {
			paydialog.dismiss();
		}
	}

	@Override
	public void onRequestFailure(int requsetid, int statuscode, Header[] heads,
								 String rsp) {
		cancelProgressDialog();
		// Every failure releases the pay flag. For a wallet request the password entry is also
		// cleared so the user can try again.
		manager.setPayFlag(true);// 支付结束，允许操作购物车

		switch (requsetid) {
			case REQ_MYWALLET:
				if(paydialog!=null){
					paydialog.resetPassword();
				}
				break;
			case REQ_PAYCODE:
			default:
				break;
		}
	}

	@Override
	protected void initView() {
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		memberpay_id = (RelativeLayout) findViewById(R.id.memberpay_id);
		zhifubo_id = (RelativeLayout) findViewById(R.id.zhifubo_id);
		weixin_id = (RelativeLayout) findViewById(R.id.weixin_id);
		// The member bar appears only when the user is logged in and has a user object, because
		// the wallet route reads that object's balance.
		if(app.isLogined()&& app.getUser_2()!=null){
			memberpay_id.setVisibility(View.VISIBLE);
		}else{
			memberpay_id.setVisibility(View.GONE);
		}


		zhifubao_selected = (ImageView) findViewById(R.id.zhifubao_selected);
		weixin_selected = (ImageView) findViewById(R.id.weixin_selected);
		member_selected = (ImageView) findViewById(R.id.member_selected);
		gopay_id = (TextView) findViewById(R.id.gopay_id);
		title_id = (TextView) findViewById(R.id.title_id);
		title_id.setText(getResources().getString(R.string.order_detail_res));
		gamename_id = (TextView) findViewById(R.id.gamename_id);
		actualamount_id = (TextView) findViewById(R.id.actualamount_id);
		productdetaillist_id = (ListView) findViewById(R.id.productdetaillist_id);

	}



	@Override
	protected void initLayout() {

	}

	@Override
	protected void initData() {
		// Returns null when the extra is missing. The only effect then is a log line, and every
		// label keeps its layout text.
		myorderdata = (GamePayData) getIntent().getSerializableExtra("myorderdata");
		if (myorderdata == null) {
			LOG.e("MyOrderDetailActivity", "myorderdata is null");
		} else {
			payId = myorderdata.getOrderNo();
			gamename_id.setText("游戏名称："+myorderdata.getGameName());
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> listItem = new HashMap<>();
			listItem.put("productName", myorderdata.getGoodsName());
			// For example, an amount of 12.5 shows "¥ 12.5" both in the list row and in
			// actualamount_id.
			listItem.put("price", "¥ " +myorderdata.getOrderToalAmt());
			listItems.add(listItem);

			// Binds the keys productName and price, in that order, to the two TextViews of
			// gameitemlist.
			SimpleAdapter dataAdapter = new SimpleAdapter(this, listItems, R.layout.gameitemlist,
					new String[] { "productName", "price" }, new int[] {R.id.productname_id, R.id.productamount_id });
			productdetaillist_id.setAdapter(dataAdapter);
			total_fee = String.valueOf(myorderdata.getOrderToalAmt());
			actualamount_id.setText("¥ " + total_fee);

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

	/**
	 * Builds {payAmt, payId, payPsw, phoneNo} from total_fee, payId, the given password and the
	 * logged-in user's phone. It shows progress and posts the body as REQ_MYWALLET;
	 * onRequestSuccess or onRequestFailure handles the reply.
	 */
	public void goPayByWallet(String paypwd) {
		try {
			showProgressDialog();
			JSONObject jsonObj=new JSONObject();
			jsonObj.put("payAmt", total_fee);
			jsonObj.put("payId", payId);
			jsonObj.put("payPsw", paypwd);
			jsonObj.put("phoneNo", app.getPhone());
			mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_MYWALLET, "http://203.0.113.10/dgfw/mobile.service/payGameGoodsByWallet", jsonObj.toString());
		} catch (Exception e) {
		}

	}

}
