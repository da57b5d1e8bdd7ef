/*
 * Builds a home screen of four image tiles, sizes each tile from the screen width and its bitmap's
 * aspect ratio, and routes taps to the matching service. The train-order and group-dinner tiles
 * post a train-info request. Its response opens a train-number dialog whose callback sets
 * orderFlag and posts a category request, and that response opens the order or group activity with
 * the saved train number and query date. The ticket tile fetches a function configuration and
 * opens ticket buying only when function 3 is in use and the user is logged in, while the
 * global-purchase tile checks login without a request. Every response arrives in onRequestSuccess,
 * is told apart by request code, and each handled code first dismisses the progress dialog shown
 * before its request.
 */
package com.tallevel.dgfw.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.BuyTicketActivity;
import com.tallevel.dgfw.activity.GlobalBuyActivity;
import com.tallevel.dgfw.activity.GroupDinnerReservegActivity;
import com.tallevel.dgfw.activity.LoginActivity;
import com.tallevel.dgfw.activity.RailOrderMenuMerchandiseActivity;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.funccfg.FuncCfgList;
import com.tallevel.dgfw.entity.funccfg.FuncCfgRsp;
import com.tallevel.dgfw.entity.funccfg.FuncListData;
import com.tallevel.dgfw.entity.train_order.AcquireCategory;
import com.tallevel.dgfw.entity.traininfo.TrainInfoRsp;
import com.tallevel.dgfw.http.BaseAsyncHttpFragment;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.ToastUtils;
import com.tallevel.dgfw.widget.TrainNumberDialog;
import com.tallevel.dgfw.widget.Traincallbackintergace;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class IndexFragment extends BaseAsyncHttpFragment implements View.OnClickListener{
	private ImageView train_order_id,group_dinner_id,index_globalpurchase,index_buyticket;
	/**
	 * Request codes sent with each POST and matched in onRequestSuccess; TICKET_FUNID is not a
	 * request code but the funcId searched for in the function list.
	 */
	private static final int REQTRAININFO_GROUP = 0;
	private static final int REQTRAININFO_ORDER = 1;
	private static final int REQ_GET_FUNCCFG = 2;
    private static final int TICKET_FUNID = 3;
    private static final int GETCATEGORY = 4;
    private Context context;
    /**
     * Set inside the dialog callbacks just before getCategory and read when the GETCATEGORY
     * response arrives; any value other than 1 opens the rail order screen.
     */
    private int orderFlag=0; //0表示点餐，1表示订餐
    	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.indexfragment, container, false);
		initView(view);
		initData();
		initListener();
		return view;
	}
	private void initView(View view) {
		train_order_id = (ImageView) view.findViewById(R.id.index_trainorder);
		group_dinner_id = (ImageView) view.findViewById(R.id.index_grouporder);
		index_globalpurchase = (ImageView) view.findViewById(R.id.index_globalpurchase);
		index_buyticket = (ImageView) view.findViewById(R.id.index_buyticket);
	}
	
	/**
	 * screenWidth is written in initData before any imageSelfAdapter call reads it; params is one
	 * shared field that each imageSelfAdapter call overwrites with the current tile's layout
	 * params.
	 */
	double screenWidth = 0;
	ViewGroup.LayoutParams params = null;

	private void initData() {
		context = this.getActivity();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		// Width in pixels, kept as a double so the thirds compared in imageSelfAdapter are not
		// truncated.
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		//设置自适应大小
		imageSelfAdapter(R.drawable.index_trainorder, train_order_id);
		imageSelfAdapter(R.drawable.index_buyticket, index_buyticket);
		imageSelfAdapter(R.drawable.index_grouporder, group_dinner_id);
		imageSelfAdapter(R.drawable.index_globalpurchase, index_globalpurchase);
		
	}
	/**
	 * 设置图片自适应,根据图片原始宽度确定图片的长度
	 * @param item R.drawable.id
	 * @param image 控件id
	 */
	private void imageSelfAdapter(int item, ImageView image){
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), item);
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		
		params = image.getLayoutParams();
		// Every tile gets the same width, the screen width minus 54 px, and only its height varies
		// with the bitmap.
		params.width = ((int)screenWidth - 54);
		
		// A bitmap wider than a third but narrower than two thirds of the screen is treated as a
		// half-width tile. With a 1080 px screen the width becomes 1026, so a 500x300 bitmap falls
		// in this branch and its height is ((1026-20)/2)*300/500 = 503*300/500 = 301. A 1000x400
		// bitmap takes the else branch and its height is 1026*400/1000 = 410.
		if(bWidth > screenWidth/3 && bWidth < (screenWidth*2)/3){
			// All operands are ints, so every division truncates before the result is widened to
			// double.
			double setHeight = (((params.width -20)/2) * bHeight)/bWidth;
			params.height = (int)setHeight;
		}else{
			double setHeight = (params.width * bHeight)/bWidth;
			params.height = (int)setHeight;
		}
		image.setLayoutParams(params);
		// The drawable is set after the new layout params, so it is drawn at the computed size.
		image.setImageDrawable(getResources().getDrawable(item));
		
	}
	private void initListener() {
		train_order_id.setOnClickListener(this);
		group_dinner_id.setOnClickListener(this);
		index_globalpurchase.setOnClickListener(this);
		index_buyticket.setOnClickListener(this);
	}
	@Override
	protected int getLayoutRes() {
		return 0;
	}
	@Override
	protected void initLayout() {
	}
	@Override
	public void onRequestSuccess(int requestCode, int statusCode,Header[] headers, String body) {
		switch (requestCode) {
		case REQTRAININFO_GROUP:
			cancelProgressDialog();
			try {
				TrainInfoRsp traininfoRsp = new TrainInfoRsp();
				// The blank instance only supplies the class; the object filled from the JSON body
				// replaces it.
				traininfoRsp = (TrainInfoRsp) ReflectUtil.copy(traininfoRsp.getClass(),new JSONObject(body));
				// A missing status throws here, and the catch below shows the same toast as a
				// non-ok status.
				if(traininfoRsp.getStatus().equals("ok")){
					final String queryDate = splitDate(traininfoRsp.getSyncTime());
					// Mode 1 dialog for group dinners; its startDate callback stores the chosen
					// date in the field that is later sent with the group intent.
					TrainNumberDialog traindialog = new TrainNumberDialog(getActivity(),traininfoRsp,1);
					traindialog.setListener(new Traincallbackintergace() {
						
						@Override
						public void callback(String trainNo) {
							orderFlag=1;
							getCategory(trainNo,queryDate);
							
						}

						@Override
						public void startDate(String date) {
							startDate=date;
						}
					});
					traindialog.show();					
				}else{
					ToastUtils.showToast("无法获取车次信息", false);
				}
			} catch (Exception e) {				
				ToastUtils.showToast("无法获取车次信息", false);
			}
			break;

		case REQTRAININFO_ORDER:
			cancelProgressDialog();
			try {
				TrainInfoRsp traininfoRsp = new TrainInfoRsp();
				traininfoRsp = (TrainInfoRsp) ReflectUtil.copy(traininfoRsp.getClass(),new JSONObject(body));
				if(traininfoRsp.getStatus().equals("ok")){
					final String queryDate = splitDate(traininfoRsp.getSyncTime());
					// Mode 0 dialog for seat ordering; it cannot be dismissed by an outside touch,
					// and its startDate callback ignores the date.
					TrainNumberDialog traindialog = new TrainNumberDialog(getActivity(),traininfoRsp,0);
					traindialog.setCanceledOnTouchOutside(false);
					traindialog.setListener(new Traincallbackintergace() {
						
						@Override
						public void callback(String trainNo) {
							orderFlag=0;
							getCategory(trainNo,queryDate);
						
						}

						@Override
						public void startDate(String date) {
						}
					});
					traindialog.show();
				
				}else{
					ToastUtils.showToast("无法获取车次信息", false);
				}
			} catch (Exception e) {
				ToastUtils.showToast("无法获取车次信息", false);
			}
			break;
		case REQ_GET_FUNCCFG:
			cancelProgressDialog();
			try {
				FuncCfgRsp funccfg = new FuncCfgRsp();
				funccfg = (FuncCfgRsp) ReflectUtil.copy(funccfg.getClass(),new JSONObject(body));
				if(funccfg.getStatus().equals("ok")){
					FuncListData funcData = getTicketFuncIdUsed(funccfg.getData());
					if(funcData != null){
						// An inuse value of 0 means the service is switched off, and the
						// server-supplied message is shown instead.
						if(funcData.getInuse() != 0){
							if (!app.isLogined() || (app.getUser_2() == null)) {
								Intent intent = new Intent(this.getActivity(), LoginActivity.class);
								intent.putExtra("source_from_activity", "BuyTickets");
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.activity_open, 0);
								// This break leaves the whole switch, so a user who is not logged
								// in goes to login and BuyTicketActivity is never started.
								break;
							}
							Intent inteBuy = new Intent(this.getActivity(), BuyTicketActivity.class);
							startActivity(inteBuy);
							
						}else{
							ToastUtils.showToast(funcData.getMsg(), false);
						}
					}else{
						ToastUtils.showToast("火车购票功能异常", false);
					}
				}else{
					ToastUtils.showToast("火车购票功能异常", false);
				}
			} catch (Exception e) {
				ToastUtils.showToast("火车购票功能异常", false);
			}
			
			break;
		case GETCATEGORY :
			
			cancelProgressDialog();
			AcquireCategory ac = new AcquireCategory();
			
			try{
				ac =(AcquireCategory) ReflectUtil.copy(ac.getClass(),new JSONObject(body));
				// The status is null-checked and compared case-insensitively, unlike the other
				// handlers.
				if(ac.getStatus()!=null && ac.getStatus().equalsIgnoreCase("ok")){

						Log.e("在线点餐", "分类6");
						
						Intent inte;
						if(orderFlag==0){
							MobclickAgent.onEvent(this.getActivity(), "train_order_click_success");
							inte = new Intent(getActivity(), RailOrderMenuMerchandiseActivity.class);
						}else if(orderFlag==1){
							MobclickAgent.onEvent(this.getActivity(), "group_order_click_success");
							inte = new Intent(getActivity(), GroupDinnerReservegActivity.class);
							inte.putExtra("startDate", startDate);
						}else{
							MobclickAgent.onEvent(this.getActivity(), "train_order_click_success");
							inte = new Intent(getActivity(), RailOrderMenuMerchandiseActivity.class);
						}
						// Cart limits are updated only when the response carries them; otherwise
						// the singleton keeps whatever values it had before.
						if(ac.getData().getOrderNumberLimit() != null){
							PurchaseCartManager.getInstance().setAvailableNumber(ac.getData().getOrderNumberLimit().getAvailableNum());
							PurchaseCartManager.getInstance().setMaxNumber(ac.getData().getOrderNumberLimit().getMaxNum());
						}
						inte.putExtra("productData", ac);
						// trainNo and queryDate come from the fields saved by getCategory, because
						// this handler receives only the response body.
						inte.putExtra("trainNo", trainNo);
						inte.putExtra("queryDate", queryDate);
						startActivity(inte);

				}else{
					ToastUtils.showToast("该车次暂不支持服务", false);
				}
			}catch (Exception e) {
				// A parse failure here is only logged, so the user sees no message beyond the
				// dismissed progress dialog.
				Log.e("查询分类异常", e.toString());
				
			}
			break;
		}

	}
	/**
	 * Cached by getCategory for the GETCATEGORY handler; a second request before the first
	 * response overwrites them.
	 */
	private String trainNo;
	private String queryDate;
	/**
	 * Stays null until a group dialog reports a date, then keeps the last reported value across
	 * later requests.
	 */
	private String startDate = null;
    private void getCategory(String trainNo, String queryDate) {
    	// The application instance is refetched before its device id and login state are read.
    	app = MyApplication.getInstance();
		    Map<String, Object> paramsMap = new HashMap<String, Object>();
		    paramsMap.put("deviceId", app.getDeviceid());
		    this.trainNo = trainNo;
		    this.queryDate = queryDate;
			paramsMap.put("trainNo", trainNo);
			paramsMap.put("queryDate", queryDate);
			// The phone number is added only for a logged-in user, so anonymous requests carry
			// just the device, train and date.
			if (app.isLogined()) {
			    paramsMap.put("mobile", app.getPhone());
			}
			String jsonStr = new JSONObject(paramsMap).toString();
			showProgressDialog();
			mAsyncHttpControl.addAsyncHttpJsonPostRequest(GETCATEGORY,"http://203.0.113.10/dgfw/mobile.service/getCategory",jsonStr);
	
		
	}
	/*取同步时间中的日期部分*/
        private String splitDate(String syncTime) {
            // Returns the text before the first space, so a sync time made of a date, a space and
            // a time yields just the date; null or empty input yields an empty string.
            if (syncTime != null && !syncTime.isEmpty()) {
                String[] times = syncTime.split(" ");
                // A string of only spaces splits into an empty array, which this check turns into
                // the empty-string result.
                if (times.length >= 1) {
                    return times[0];
                }
            }
            return "";
        }
	@Override
	public void onRequestFailure(int requestCode, int statusCode,Header[] headers, String body) {
		
	}

	/**
	 * Returns the first entry whose funcId equals TICKET_FUNID, or null when none matches, which
	 * the caller reports as a ticket-function error.
	 */
	private FuncListData getTicketFuncIdUsed(FuncCfgList cfgdata) {
		List<FuncListData> funcdata = cfgdata.getFuncList();
		for(FuncListData data : funcdata){
			if(data.getFuncId() == TICKET_FUNID){
				return data;
			}
		}
		
		return null;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.index_trainorder:
			MobclickAgent.onEvent(getActivity(), "index_train_order");
										
			try {
				JSONObject jsonObj = new JSONObject();
				// Flag "0" marks the seat-order request; its response is handled under
				// REQTRAININFO_ORDER.
				jsonObj.put("flag", "0");
			    String urlString = "http://203.0.113.10/dgfw/mobile.service/traininfo";
			    showProgressDialog();
			    mAsyncHttpControl.addAsyncHttpJsonPostRequest(
			            REQTRAININFO_ORDER,
			            urlString, jsonObj.toString());
			} catch (Exception e) {}
			
			break;
		case R.id.index_buyticket: {
			MobclickAgent.onEvent(getActivity(), "index_buy_ticket");			
			
			showProgressDialog();
			JSONObject jsonObj = new JSONObject();
			
	        mAsyncHttpControl.addAsyncHttpJsonPostRequest(
	                    REQ_GET_FUNCCFG, 
	                    "http://203.0.113.10/dgfw/mobile.service/getFuncCfg",
	                    jsonObj.toString());
			
			break;
		}
		case R.id.index_grouporder:
			MobclickAgent.onEvent(getActivity(), "index_group_order");		
			try {
				JSONObject jsonObj = new JSONObject();
				// Flag "2" marks the group-dinner request; its response is handled under
				// REQTRAININFO_GROUP.
				jsonObj.put("flag", "2");
		        String urlString = "http://203.0.113.10/dgfw/mobile.service/traininfo";
		        showProgressDialog();
		        mAsyncHttpControl.addAsyncHttpJsonPostRequest(
		                REQTRAININFO_GROUP,
		                urlString, jsonObj.toString());
		    } catch (Exception e) {}
			
			
			break;
		case R.id.index_globalpurchase:
			MobclickAgent.onEvent(getActivity(), "index_global_buy");			
			// The same login test as the ticket path, a login flag plus a non-null second user
			// object, but checked locally without any request.
			if(!app.isLogined() || (app.getUser_2() == null) ){
				Intent intent = new Intent(this.getActivity(), LoginActivity.class);
				intent.putExtra("source_from_activity", "GlobalShop");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_open, 0);
				break;
			}
			Intent inteGlobal = new Intent(this.getActivity(), GlobalBuyActivity.class);
			startActivity(inteGlobal);
			break;
		default:
			break;
		}
		
	}
}
