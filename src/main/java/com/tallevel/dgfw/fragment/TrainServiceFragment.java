/*
 * Builds the train-service screen of four image tiles: three are scaled to the screen width minus
 * 54 pixels with their aspect ratio kept, and the fourth keeps its layout size. Tile taps log an
 * Umeng event and then open train search, station-to-station search, luggage pricing (which needs
 * login) or a passenger notice page from the app's assets. onRequestSuccess handles the
 * function-config reply: it parses the JSON, looks for the ticket function, and then opens ticket
 * buying or login, or shows a toast. Both request callbacks close the progress dialog.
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
import com.tallevel.dgfw.activity.CarrtLuggageActivity;
import com.tallevel.dgfw.activity.LoginActivity;
import com.tallevel.dgfw.activity.TrainInfoListActivity;
import com.tallevel.dgfw.activity.TrainInfoListStationActivity;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.funccfg.FuncCfgList;
import com.tallevel.dgfw.entity.funccfg.FuncCfgRsp;
import com.tallevel.dgfw.entity.funccfg.FuncListData;
import com.tallevel.dgfw.http.BaseAsyncHttpFragment;
import com.tallevel.dgfw.jpush.WebviewActivity;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class TrainServiceFragment extends BaseAsyncHttpFragment implements View.OnClickListener {
	/**
	 * The function id that marks the ticket-buying entry in the function-config list.
	 */
	private static final int TICKET_FUNID = 3;
	ViewGroup.LayoutParams params = null;
	double screenWidth = 0.0;
	private ImageView servicepackets;
	private ImageView traininqure;
	private ImageView trainstation;
	private ImageView passengerNoticeIv;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trainservicexml, container, false);
		app = (MyApplication) getActivity().getApplication();
		initview(view);
		initdata();
		initlistener();
		return view;
	}

	private void initview(View view) {
		servicepackets = (ImageView) view.findViewById(R.id.servicepackets);
		traininqure = (ImageView) view.findViewById(R.id.traininqure);
		trainstation = (ImageView) view.findViewById(R.id.trainstation);
		passengerNoticeIv = (ImageView) view.findViewById(R.id.passenger_notice);
	}

	private void initdata() {
		context = getActivity();
		// 获取到屏幕的宽度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels, read before the three tiles are sized.
		screenWidth = wm.getDefaultDisplay().getWidth();

		imageSelfAdapter(R.drawable.servicepackets, servicepackets);
		imageSelfAdapter(R.drawable.traininqure, traininqure);
		imageSelfAdapter(R.drawable.trainstation, trainstation);
	}

	private void imageSelfAdapter(int item, ImageView image) {
		// 获得图片的宽、高
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item);
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		params = image.getLayoutParams();
		// 设置宽
		params.width = (int) screenWidth - 54;
		double setHeight = ((params.width * bHeight) / bWidth);
		// 设置高
		params.height = (int) setHeight;
		image.setLayoutParams(params);
		image.setImageDrawable(getResources().getDrawable(item));

	}

	private void initlistener() {
		traininqure.setOnClickListener(this);
		trainstation.setOnClickListener(this);
		servicepackets.setOnClickListener(this);
		passengerNoticeIv.setOnClickListener(this);
	}

	@Override
	protected int getLayoutRes() {
		return 0;
	}

	@Override
	protected void initLayout() {
	}

	/**
	 * The request code that onRequestSuccess matches for the function-config reply.
	 */
	private static final int REQ_GET_FUNCCFG = 0;

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] headers, String body) {
		switch (requestCode) {
		case REQ_GET_FUNCCFG:
			// The dialog closes before parsing, so it goes away even when parsing throws.
			cancelProgressDialog();
			try {
				FuncCfgRsp funccfg = new FuncCfgRsp();
				// Only the class of the empty instance is used; the object built from the JSON
				// body replaces it.
				funccfg = (FuncCfgRsp) ReflectUtil.copy(funccfg.getClass(),
						new JSONObject(body)); // 反射转换

				// Any status other than "ok" falls to the generic toast; a null status throws and
				// reaches the catch, which shows the same toast.
				if (funccfg.getStatus().equals("ok")) {
					FuncListData data = null;
					data = getTicketFuncIdUsed(funccfg.getData());
				
					if (null != data) {
						// A nonzero inuse value enables ticket buying; zero shows the message the
						// server sent with the entry.
						if (0 != data.getInuse()) {
							// A logged-out user is sent to login with the "carrtLuggage" tag
							// instead of to ticket buying.
							if (!app.isLogined() || app.getUser_2() == null) {
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								intent.putExtra("source_from_activity", "carrtLuggage");
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.activity_open, 0);
								Log.e("+++++++++++", "fuwu_____");
							} else {
								// 火车购票
								Intent inteBuy = new Intent(getActivity(), BuyTicketActivity.class);
								startActivity(inteBuy);
							}
						} else {
							ToastUtils.showToast(data.getMsg(), false);
						}

					} else {
						ToastUtils.showToast("火车购票功能异常", false);
					}

				} else {
					ToastUtils.showToast("火车购票功能异常", false);
				}
			} catch (Exception e) {
				ToastUtils.showToast("火车购票功能异常", false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scans the list in order and returns the first entry whose id is TICKET_FUNID, or null if
	 * there is none.
	 */
	private FuncListData getTicketFuncIdUsed(FuncCfgList cfgdata) {
		FuncListData data = null;

		List<FuncListData> funcdata = cfgdata.getFuncList();

		for (Iterator<FuncListData> iterator = funcdata.iterator(); iterator
				.hasNext();) {
			data = iterator.next();
			if (data.getFuncId() == TICKET_FUNID) {
				return data;
			}
		}

		return null;
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] headers, String body) {
		// On failure it only closes the dialog, so the user sees no message.
		cancelProgressDialog();
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.servicepackets:
			MobclickAgent.onEvent(getActivity(), "baggage_handling");
			// 车厢计价
			if (!app.isLogined() || app.getUser_2() == null) {
				intent = new Intent(getActivity(),
						LoginActivity.class);
				intent.putExtra("source_from_activity", "carrtLuggage");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_open, 0);
			} else {
				// 车厢计价
				Intent inteBuy = new Intent(getActivity(), CarrtLuggageActivity.class);
				startActivity(inteBuy);
			}
			break;
		case R.id.traininqure:
			MobclickAgent.onEvent(getActivity(), "train_query");
			Intent inteTraininqure = new Intent(getActivity(), TrainInfoListActivity.class);
			startActivity(inteTraininqure);
			break;
		case R.id.trainstation:
			MobclickAgent.onEvent(getActivity(), "station_to_station_query");
			Intent intetrainstation = new Intent(getActivity(), TrainInfoListStationActivity.class);
			startActivity(intetrainstation);
			break;
		case  R.id.passenger_notice :
			 // The page is a bundled HTML asset passed by the "url" extra, so it needs no network.
			 intent = new Intent(getActivity(), WebviewActivity.class);
			intent.putExtra("url", "file:///android_asset/www/chengchexuzhi/index.html");
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}

	}

}
