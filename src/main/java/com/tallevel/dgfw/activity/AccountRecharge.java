/*
 * Runs a top-up screen: on creation it posts a request for the list of recharge tiers, fills a
 * grid with them, and lets the user pick a tier and one of two pay methods. Confirming passes
 * through identity info first and a pay password second, each collected through dialogs whose
 * server replies come back to onRequestSuccess keyed by request code. With both in place,
 * goRecharge posts an order, and the reply's pay id plus the chosen amount go to the handler for
 * the selected pay method. A pay flag held in the shared PurchaseCartManager singleton keeps a
 * second order from being posted while the flag is cleared.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.AccountSimpleAdapter;
import com.tallevel.dgfw.adapter.accountRecharge.MyGridView;
import com.tallevel.dgfw.alipy.AliPayHander;
import com.tallevel.dgfw.entity.MessageBeans;
import com.tallevel.dgfw.entity.accountrecharge.AccountDiscountList;
import com.tallevel.dgfw.entity.accountrecharge.AllDiscountInfo;
import com.tallevel.dgfw.entity.accountrecharge.CreateRechargeInfo;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.httpUtils.HttpGetUtil;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.widget.AddPersonInfoDialog;
import com.tallevel.dgfw.widget.SetPasswordAgainDialog;
import com.tallevel.dgfw.widget.SetPasswordDialog;
import com.tallevel.dgfw.wxapi.WXPayAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class AccountRecharge extends BaseAsyncHttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes; each async reply is routed in onRequestSuccess by the code passed when it was
	 * posted, and ADDPERSONINFO and SETPASSWORD below share this numbering, so all four values
	 * must stay distinct.
	 */
	private static final int GETALLDISCOUNT = 0;
	private static final int RECHARGE_CODE = 1;
	private static final int RESULT_RECHARGE_NOTE = 13;
	ArrayList<AllDiscountInfo> lists = new ArrayList<AllDiscountInfo>();
	private ImageView zhifubao_selected, weixin_unselected;
	Button confirm;
	LinearLayout back_btn;
	TextView recharge_note;
	

	/**
	 * Values of payMethod, switched by the two pay rows in onClick; initData starts it at
	 * PAYMETHOD_ZHIFUBAO.
	 */
	private static final int PAYMETHOD_WEIXIN = 1;	
	private static final int PAYMETHOD_ZHIFUBAO = 2;
	private int payMethod = PAYMETHOD_ZHIFUBAO;
	LinearLayout tiantu;
	private MyGridView gview;
	/**
	 * One map per tier, rebuilt in gridViewMethod; its keys "textAmt", "image" and "text" feed the
	 * adapter's from/to binding.
	 */
	private List<Map<String, Object>> data_list;
	/**
	 * Assigned only in gridViewMethod, so it is null until a successful tier reply arrives; its
	 * getPayAmt() supplies the amount sent with each order and payment.
	 */
	private AccountSimpleAdapter sim_adapter;
	/**
	 * Also request codes: onRequestSuccess and onRequestFailure match them, and addCustInfo takes
	 * its code from the caller.
	 */
	public static final int ADDPERSONINFO = 2;
	public static final int SETPASSWORD = 3;	
	private SetPasswordAgainDialog setPasswordAgainDialog;
	private SetPasswordDialog setPasswordDialog;
	private AddPersonInfoDialog addpersonDialog;
	private RelativeLayout zhifubao_id,weixin_id;
	
	/**
	 * Shared singleton whose pay flag is true when an order may be posted and false from the
	 * moment goRecharge posts until a reply, a failure or onCreate sets it back.
	 */
	private PurchaseCartManager manager = PurchaseCartManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge);
		// Reopens the flag so an order left pending elsewhere does not block this screen.
		manager.setPayFlag(true);
		// initView must run first because initData and initListener dereference the view fields it
		// assigns.
		initView();
		initData();
		initListener();
		init();
	}

	private void init() {
	}

	@Override
	public void onResume() {
		super.onResume();
		
		zhifubao_selected.setVisibility(1);

	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body) {
		switch (requestCode) {
		case GETALLDISCOUNT:
			Log.e("账户----", "111账户+++==+");
			cancelProgressDialog();
			AccountDiscountList adl = new AccountDiscountList();
			try {
				// ReflectUtil.copy fills a new AccountDiscountList from the JSON body; on a parse
				// or copy exception the case ends without building the grid.
				adl = (AccountDiscountList) ReflectUtil.copy(adl.getClass(), new JSONObject(body));
				if (adl.getStatus().equalsIgnoreCase("ok")) {
					lists.addAll(adl.getData());
					System.out.println("折扣种类lists.size()=" + lists.size());
					String[] iconName1 = new String[lists.size()];
					String[] iconName = new String[lists.size()];
					String[] iconNameAmt = new String[lists.size()];
					// Each tier yields three parallel strings; e.g. standard "50" with remarks r
					// gives top "50元", bottom r and amount "50".
					for (int i = 0; i < lists.size(); i++) {
						iconName1[i] = lists.get(i).getStandard() + "元";
						iconName[i] = lists.get(i).getRemarks();
						iconNameAmt[i] = lists.get(i).getStandard();

						System.out.println("------iconName1[i]=" + iconName1[i] + "   iconName[i]=" + iconName[i]);
					}
					// Exactly four tiers lay out as a 2x2 grid; any other count, including 0 or 5,
					// uses three columns.
					if (iconName1.length == 4) {
						gridViewMethod(2, iconName1, iconName,iconNameAmt, gview);
					} else {
						gridViewMethod(3, iconName1, iconName,iconNameAmt, gview);
					}
					confirm.setVisibility(1);
				} else {
					Toast.makeText(this, adl.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} catch (ReflectException e) {
			} catch (JSONException e) {
			}
			break;
		case RECHARGE_CODE:
			cancelProgressDialog();
			manager.setPayFlag(true);
			try {
				CreateRechargeInfo rechargeInfo = new CreateRechargeInfo();
				CreateRechargeInfo rechargeInfo1 =  (CreateRechargeInfo) ReflectUtil.copy(rechargeInfo.getClass(),new JSONObject(body));
				// Any status other than "ok" ends here, and since the flag was set true just
				// above, the user can confirm again.
				if(!rechargeInfo1.getStatus().equals("ok")){
					return;
				}
				// The flag was just set true, so this normally passes; clearing it keeps
				// goRecharge from posting another order once the pay step starts, until a later
				// reply, failure or onCreate reopens it.
				if (manager.isPayFlag()) {
					manager.setPayFlag(false);
					if (payMethod == PAYMETHOD_WEIXIN) {
						WXPayAsyncTask wxpayTask = new WXPayAsyncTask(this);
						if (wxpayTask.checkWxPay()) {
						    // Three params for this method: the order's pay id, the selected
						    // amount and a fixed "1"; the task runs only when checkWxPay() returns
						    // true.
						    String[] params = {rechargeInfo1.getData().getPayId(),sim_adapter.getPayAmt(),"1"};
							wxpayTask.execute(params);
						}
					}else if(payMethod == PAYMETHOD_ZHIFUBAO){
						AliPayHander alipay = new AliPayHander(this);
						String [] params = {rechargeInfo1.getData().getPayId(),sim_adapter.getPayAmt()};
						alipay.pay(params);
					}
				}
			} catch (ReflectException e) {
			} catch (JSONException e) {
			}
			break;
		// Reply to addCustInfo under this code: on "ok" the identity step is done, so the flow
		// moves on to the password dialog, or straight to ordering when a pay password already
		// exists, and user info is refreshed.
		case ADDPERSONINFO:
			cancelProgressDialog();
			try {
				MessageBeans resultMsg = new MessageBeans();
				resultMsg = (MessageBeans) ReflectUtil.copy(resultMsg.getClass(), new JSONObject(body));
				if (resultMsg.getStatus().equals("ok")) {
					if (addpersonDialog != null) {
						addpersonDialog.dismiss();
					}
					// getHasPayPassword() == 1 means a pay password exists; onClick gates confirm
					// with the same test.
					if (app.getUser_2().getHasPayPassword() != 1) {
						setPasswordDialog = new SetPasswordDialog(this);
						setPasswordDialog.setCanceledOnTouchOutside(false);
						setPasswordDialog.show();
					}else{
						goRecharge();
					}
					HttpGetUtil.refreshMyInfoOnThread(this);
				} else {
					Toast.makeText(this, resultMsg.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
			}
			break;
		case SETPASSWORD:
			cancelProgressDialog();
			try {
				MessageBeans resultMsg = new MessageBeans();
				resultMsg = (MessageBeans) ReflectUtil.copy(resultMsg.getClass(), new JSONObject(body));

				// On "ok" the password flow ends: the confirmation dialog closes, the app records
				// that a pay password exists, and the recharge order is posted; any other status
				// leaves the dialog open with no message.
				if (resultMsg.getStatus().equals("ok")) {
					if (setPasswordAgainDialog != null) {
						setPasswordAgainDialog.dismiss();
					}
					app.setIsPayPsd(true);
					goRecharge();
					HttpGetUtil.refreshMyInfoOnThread(this);
				}
			} catch (Exception ex) {
			}
			break;
		}
	}

	/**
	 * Binds "textAmt" to textPayAmt, "image" (which holds the "元" label text) to textTop and
	 * "text" (remarks) to textBottom. The three arrays must be the same length, since iconName1
	 * drives the loop, and each call replaces data_list and sim_adapter, which drops any earlier
	 * selection.
	 */
	private void gridViewMethod(int num, String[] iconName1, String[] iconName,String[] iconNameAmt, GridView view) {

		view.setNumColumns(num);
		data_list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < iconName1.length; i++) {
			System.out.println("------iconName1[i]=" + iconName1[i] + "   iconName[i]=" + iconName[i]);
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("image", iconName1[i]);
			map.put("text", iconName[i]);
			map.put("textAmt", iconNameAmt[i]);
			data_list.add(map);
		}
		String[] from = { "textAmt", "image", "text" };
		int[] to = { R.id.textPayAmt, R.id.textTop, R.id.textBottom };
		sim_adapter = new AccountSimpleAdapter(this, data_list, R.layout.item, from, to);
		gview.setAdapter(sim_adapter);
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body) {
		// Every failed request closes the spinner and reopens the pay flag, so a failed order can
		// be retried.
		cancelProgressDialog();
		manager.setPayFlag(true);
		switch (requestCode) {
		case SETPASSWORD:
			cancelProgressDialog();
			try {
				if (setPasswordAgainDialog != null) {
					// A failed set-password call clears the confirmation dialog's entry so the
					// user can type it again.
					setPasswordAgainDialog.resetPassword();
				}
			} catch (Exception ex) {
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The caller gets RESULT_OK on every back tap, whether or not a recharge happened.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.recharge__note:
			Intent rechargeNote = new Intent(AccountRecharge.this, RechargeNote.class);
			startActivity(rechargeNote);
			break;
		case R.id.zhifubao_id:
			// Both rows swap the same two images between selected and unselected drawables, so one
			// looks chosen and payMethod matches it.
			zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.selected));
			weixin_unselected.setBackground(getResources().getDrawable(R.drawable.unselected));
			payMethod = PAYMETHOD_ZHIFUBAO;
			break;
		case R.id.weixin_id:
			zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.unselected));
			weixin_unselected.setBackground(getResources().getDrawable(R.drawable.selected));
			payMethod = PAYMETHOD_WEIXIN;
			break;
		case R.id.confirmation://确定充值
			    // A null getPayAmt() means no tier was picked. After that, identity info
			    // (getIdCompletion "1") is checked before the pay password; whichever is missing
			    // opens its dialog, and goRecharge runs only when both are present.
			    if(sim_adapter.getPayAmt()!=null){
			    	if(app.getUser_2().getIdCompletion().equals("1")){
						if(app.getUser_2().getHasPayPassword()==1){
							goRecharge();
						}else{
							setPasswordDialog = new SetPasswordDialog(this);
							setPasswordDialog.setCanceledOnTouchOutside(false);
							setPasswordDialog.show();
						}
					}else{
						addpersonDialog = new AddPersonInfoDialog(this);
						addpersonDialog.setCanceledOnTouchOutside(false);
						addpersonDialog.show();
					}
					
			    }else{
			    	Toast.makeText(AccountRecharge.this, "请选择充值金额", Toast.LENGTH_SHORT).show();  
			    }
				break;
		}
	}

	private void goRecharge() {
		// Duplicate-order guard: the flag is cleared before posting, so repeated taps while
		// waiting post nothing. The body carries phoneNo and payAmt, e.g. the user's phone and
		// "50".
		if (manager.isPayFlag()) {
			manager.setPayFlag(false);
		String message = "";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("phoneNo", app.getPhone());
		paramsMap.put("payAmt", sim_adapter.getPayAmt());
		JSONObject jsonObj = new JSONObject(paramsMap);
		message = jsonObj.toString();
		Log.e("DG_创建充值单号", message);
		showProgressDialog();
		mAsyncHttpControl.addAsyncHttpJsonPostRequest(RECHARGE_CODE, "http://203.0.113.10/dgfw/mobile.service/createRecharge",
				message);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No case does anything; results are only passed on to super.
		switch (requestCode) {
		case ADDPERSONINFO:
			break;
		case RESULT_RECHARGE_NOTE:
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
		zhifubao_selected = (ImageView) findViewById(R.id.zhifubao_selected);
		weixin_unselected = (ImageView) findViewById(R.id.weixin_unselected);
		gview = (MyGridView) findViewById(R.id.gview);
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		recharge_note = (TextView) findViewById(R.id.recharge__note);
		confirm = (Button) findViewById(R.id.confirmation);
		zhifubao_id = (RelativeLayout) findViewById(R.id.zhifubao_id);
		weixin_id = (RelativeLayout) findViewById(R.id.weixin_id);
	}

	@Override
	protected void initData() {
		zhifubao_selected.setBackground(getResources().getDrawable(R.drawable.selected));
		weixin_unselected.setBackground(getResources().getDrawable(R.drawable.unselected));
		payMethod = PAYMETHOD_ZHIFUBAO;
		
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// An empty map serialises to "{}", which becomes the body of the tier request; the spinner
		// shown here is closed in onRequestSuccess or onRequestFailure.
		JSONObject jsonObj = new JSONObject(paramsMap);
		String message = jsonObj.toString();
		showProgressDialog();
		mAsyncHttpControl.addAsyncHttpJsonPostRequest(GETALLDISCOUNT,
				"http://203.0.113.10/dgfw/mobile.service/getAllDiscount", message);

	}

	@Override
	protected void initListener() {
		zhifubao_selected.setOnClickListener(this);
		weixin_unselected.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		recharge_note.setOnClickListener(this);
		confirm.setOnClickListener(this);
		zhifubao_id.setOnClickListener(this);
		weixin_id.setOnClickListener(this);
		
		// Grid taps go to this anonymous listener, not to the activity's empty onItemClick.
		// notifyDataSetInvalidated makes the grid redraw so the new highlight shows.
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sim_adapter.setSelectedPosition(position);
				sim_adapter.notifyDataSetInvalidated();			
			}
			
		});
	}

	@Override
	protected void initLayout() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Posts identity info plus the user's phone under the caller's request code, so the reply
	 * lands in the matching onRequestSuccess case. An exception while building the body skips both
	 * the spinner and the request.
	 */
	public void addCustInfo(String idNo, String name, String password, int reqCode) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("idNo", idNo);
			jsonObj.put("name", name);
			jsonObj.put("password", password);
			jsonObj.put("phoneNo", app.getPhone());
			showProgressDialog();
			mAsyncHttpControl.addAsyncHttpJsonPostRequest(reqCode,
					"http://203.0.113.10/dgfw/mobile.service/addCustInfo", jsonObj.toString());
		} catch (Exception ex) {
		}
	}

	/**
	 * Steps back from the confirmation dialog to a new, cleared first password dialog, closing the
	 * confirmation one if it exists.
	 */
	public void lastStep() {
		setPasswordDialog = new SetPasswordDialog(this);
		setPasswordDialog.setCanceledOnTouchOutside(false);
		setPasswordDialog.show();
		setPasswordDialog.resetPassword();
		if (setPasswordAgainDialog != null) {
			setPasswordAgainDialog.dismiss();
		}
	}

	/**
	 * Moves to the confirmation step: opens a cleared confirmation dialog given the first entry
	 * and closes the first dialog.
	 */
	public void nextStep(String password) {
		setPasswordAgainDialog = new SetPasswordAgainDialog(this, password);
		setPasswordAgainDialog.setCanceledOnTouchOutside(false);
		setPasswordAgainDialog.show();
		setPasswordAgainDialog.resetPassword();
		if (setPasswordDialog != null) {
			setPasswordDialog.dismiss();
		}
	}
}
