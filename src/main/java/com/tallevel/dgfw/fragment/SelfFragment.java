/*
 * Builds the user-center screen: a header sized to the screen width, a login/phone/balance area, a
 * VIP badge, a discount bar and a list of seven icon-and-label rows. initView finds the views,
 * initData sizes the header and fills the list, and initListener wires the clicks; the later two
 * read view fields set by the first, so that order must hold. updateUserData redraws the header
 * from the application's login state and user object, and it runs on every onResume and when a
 * matching EventBus message arrives. Row and header taps open other activities, and recharge and
 * orders first send a logged-out user to login.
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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.AccountRecharge;
import com.tallevel.dgfw.activity.BusinessCoorperation;
import com.tallevel.dgfw.activity.DongGaoTech;
import com.tallevel.dgfw.activity.Feedback;
import com.tallevel.dgfw.activity.LoginActivity;
import com.tallevel.dgfw.activity.MyOrderListActivity;
import com.tallevel.dgfw.activity.OrdinaryQuestion;
import com.tallevel.dgfw.activity.SetInfo;
import com.tallevel.dgfw.adapter.SelfInfo;
import com.tallevel.dgfw.adapter.SelfSimpleAdapter;
import com.tallevel.dgfw.adapter.railOrder.MyListView;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.MessageEvent;
import com.tallevel.dgfw.http.BaseAsyncHttpFragment;
import com.tallevel.dgfw.tools.ZheKou;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelfFragment extends BaseAsyncHttpFragment implements View.OnClickListener{
	/**
	 * Layout params of the header, reused and written back by imageSelfAdapter.
	 */
	ViewGroup.LayoutParams params = null;
	/**
	 * Display width in pixels, set in initData before imageSelfAdapter reads it; it stays 0 until
	 * then.
	 */
	double screenWidth = 0.0;
	private TextView balance_id;//会员余额
	private TextView my_order_id;//我的订单
	private RelativeLayout dongGaoTech;//关于东高
	private RelativeLayout ordinary_ques;//常见问题
	private RelativeLayout feedback;//意见反馈
	private RelativeLayout businessCoorperation;//商务合作
	private TextView zhekou_id;//折扣
	private Context context;//上下文
	private ImageView gray_press_line;//进度条
	private TextView customer_service_telephone;//客户服务热线
	private RelativeLayout setinfoLayout;//设置layout
	private RelativeLayout rela_id;
	private LinearLayout login_lin;
	private LinearLayout phone_lin;
	private LinearLayout bj_img;
	private ImageView vip_rank;
	private TextView phone_text;
	private TextView balance_text;
	private MyListView selfListview;
	private static final int RESULT_LOGIN = 1;
	private static final int RESULT_MYORDER = 101;
	private static final int RESULT_ACCOUNT_RECHARGE = 12;

	/**
	 * Rebuilt on every updateUserData call, so each refresh replays the bar animation from width
	 * 0.
	 */
	private ScaleAnimation animation;
	//一些软编码用到的变量
	private int[] iconName1 = new int[] { R.drawable.account_icon,
			R.drawable.order_icon, R.drawable.problem_icon,
			R.drawable.message_icon, R.drawable.comm_icon,
			R.drawable.about_icon,R.drawable.tel_icon };
	/**
	 * Labels paired by index with iconName1; the loop in initData reads both arrays with one
	 * index, so they must keep the same length, and the item-click switch relies on row position
	 * equalling this index.
	 */
	private String[] iconName = new String[] {"账户充值", "我的订单", "常见问题", "意见反馈",
			"商务合作", "关于我们","客服电话" };
	private SelfSimpleAdapter selfSimpleAdapter = null;
	/**
	 * The list is a field that outlives the view, so initData clears it first; otherwise a
	 * recreated view would show the rows twice.
	 */
	ArrayList<SelfInfo> lists = new ArrayList<SelfInfo>();
	private List<Map<String, Object>> data_list;
	/**
	 * Badge drawables indexed by VIP rank minus one: rank 1 gives my_vip1 and rank 6 gives
	 * my_vip6.
	 */
	public int[] vip = {R.drawable.my_vip1, R.drawable.my_vip2, R.drawable.my_vip3,
			R.drawable.my_vip4, R.drawable.my_vip5, R.drawable.my_vip6};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selfnew, container, false);
		// Cached for the login checks in updateUserData and in the click handlers.
		app = (MyApplication) getActivity().getApplication();
		// Registered once per created view and released in onDestroyView, so onMessageEvent can
		// refresh the header while this fragment's view exists.
		EventBus.getDefault().register(this);
		initView(view);// 用于页面布局
		initData();// 用于实例化数据
		initListener();// 用于设置监听事件
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing here catches changes made in screens opened from this one, such as login,
		// recharge or settings.
		updateUserData();
	}

	/**
	 * The header counts as logged in only when both the login flag and the user object are
	 * present; any other case falls to the logged-out branch.
	 */
	private void updateUserData(){
		if(app.isLogined() && app.getUser_2() != null){
			gray_press_line.setVisibility(View.VISIBLE);
			phone_lin.setVisibility(View.VISIBLE);
			balance_id.setVisibility(View.VISIBLE);
			phone_text.setText(app.getUser_2().getPhoneNo());
			// Formats the balance to two decimals, e.g. 12.5 becomes "12.50".
			balance_text.setText(String.format("%.2f", Double.valueOf(app.getUser_2().getBalance())));

			int vipRank = app.getUser_2().getRankNo() - 1;
			// Only ranks 1 to 6 have a badge; a rank of 0 gives -1 and a rank of 7 gives 6, and
			// both hide the badge instead of indexing past the array.
			if(vipRank >= 0 && vipRank <= 5){
				vip_rank.setVisibility(View.VISIBLE);
				vip_rank.setImageResource(vip[vipRank]);
			} else {
				vip_rank.setVisibility(View.GONE);
			}

			BigDecimal zhekouB = new BigDecimal(app.getUser_2().getProValue());
			// The rate is scaled by ten into the discount form, e.g. 0.85 becomes 8.5; the
			// multiply is done in BigDecimal.
			double zhekou = zhekouB.multiply(new BigDecimal(10)).doubleValue();
			// A value below 7.5 or at least 10 shows no discount, e.g. 0.7 gives 7.0 and 1.0 gives
			// 10.0, and both take this branch.
			if(zhekou < 7.5||zhekou>=10) {
				zhekou_id.setText("您暂未享受折扣");

				// Scaling X from 0 to 0 keeps the bar collapsed, and fillAfter holds that end
				// state once the 1-second run ends.
				animation = new ScaleAnimation(0, 0, 1, 1,
						Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE,
						0);
				animation.setDuration(1000);
				animation.setFillAfter(true);

				gray_press_line.startAnimation(animation);
			}else {

				// The bar's final X scale comes from ZheKou.zheKou for this discount.
				double sc = ZheKou.zheKou(zhekou);
				// 实例化缩放动画

				animation = new ScaleAnimation(0, (float) sc, 1, 1,
						Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
						0);
				animation.setDuration(1000);
				animation.setFillAfter(true);

				gray_press_line.startAnimation(animation);
				// The double is appended as is, so 8.5 gives "享受列车点餐8.5折扣优惠".
				zhekou_id.setText("享受列车点餐" + zhekou + "折扣优惠");

			}
			// The header opens login only while logged out, so it is made unclickable here and
			// clickable again in the else branch.
			login_lin.setClickable(false);
		} else {
			// The bar is collapsed by animation before it is hidden, so a later login restarts it
			// from width 0.
			animation = new ScaleAnimation(0, 0, 1, 1,
					Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE,
					0);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			gray_press_line.startAnimation(animation);
			gray_press_line.setVisibility(View.GONE);
			phone_lin.setVisibility(View.GONE);
			balance_id.setVisibility(View.GONE);
			// When logged out, the balance text works as the login prompt.
			balance_text.setText("登录");
			zhekou_id.setText("登录查看我的会员折扣");
			login_lin.setClickable(true);
		}

	}

	@Override
	protected int getLayoutRes() {
		// Returns 0 because this fragment inflates its own layout in onCreateView.
		return 0;
	}

	@Override
	protected void initLayout() {
	}

	/**
	 * 布局控件
	 * **/
	private void initView(View view) {
		bj_img = (LinearLayout) view.findViewById(R.id.bj_img);
		vip_rank = (ImageView) view.findViewById(R.id.vip_rank);
		login_lin = (LinearLayout) view.findViewById(R.id.login_lin);
		phone_lin = (LinearLayout) view.findViewById(R.id.phone_lin);
		phone_text = (TextView) view.findViewById(R.id.phone_text);
		balance_id = (TextView) view.findViewById(R.id.balance_id);
		balance_text = (TextView) view.findViewById(R.id.balance_text);
		zhekou_id = (TextView) view.findViewById(R.id.zhekou_id);
		gray_press_line = (ImageView) view.findViewById(R.id.gray_press_line);
		setinfoLayout = (RelativeLayout) view.findViewById(R.id.set_info_layout);

		selfListview = (MyListView) view.findViewById(R.id.selfListview);

	}

	private void initData() {
		context = getActivity();
		// 获取到屏幕的宽度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels; the header is stretched to it.
		screenWidth = wm.getDefaultDisplay().getWidth();
		imageSelfAdapter(R.drawable.center, bj_img);

		selfSimpleAdapter = new SelfSimpleAdapter(getActivity());
		lists.clear();
		for (int i = 0; i < iconName1.length; i++) {
			lists.add(new SelfInfo(iconName1[i], iconName[i]));
		}
		selfSimpleAdapter.addAll(lists);
		selfListview.setAdapter(selfSimpleAdapter);
	}

	/**
	 * Decodes the drawable only to read its size, then gives the container the full screen width
	 * and a height that keeps the image's aspect ratio.
	 */
	private void imageSelfAdapter(int item, LinearLayout listHeight) {
		// 获得图片的宽、高
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item);
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		params = listHeight.getLayoutParams();
		// 设置宽
		params.width = (int) screenWidth;
		// This is integer math that truncates before the double: a 1080-pixel width with a 750x401
		// image gives 433080 / 750 = 577.
		double setHeight = ((params.width * bHeight) / bWidth);
		// 设置高
		params.height = (int) setHeight;
		// The params are changed in place and set again so the view lays out with the new size.
		listHeight.setLayoutParams(params);
		listHeight.setBackgroundResource(item);
	}

	/**
	 * 设置事件监听
	 * **/
	private void initListener() {
		//登录与注册
		login_lin.setOnClickListener(this);
		vip_rank.setOnClickListener(this);
		setinfoLayout.setOnClickListener(this);
		//以下数据applayout对应
		selfListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The position is the index into iconName, so position 0 is recharge and position
				// 5 is "about us".
				switch (position){
					case 0://账户充值
						// This uses the same logged-in test as updateUserData, so the list and the
						// header agree on login state.
						if(!app.isLogined() || app.getUser_2() == null){
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							// Each entry point tags the login screen with its own source string,
							// here "ConfirmRecharge".
							intent.putExtra("source_from_activity", "ConfirmRecharge");
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.activity_open, 0);
						}else{
							MobclickAgent.onEvent(getActivity(), "account_recharge");
							Intent accountRecharge = new Intent(getActivity(),AccountRecharge.class);
							// Started through the host activity with RESULT_ACCOUNT_RECHARGE, so
							// the result goes to the activity's onActivityResult.
							getActivity().startActivityForResult(accountRecharge,RESULT_ACCOUNT_RECHARGE);
						}
						break;
					case 1://我的订单、
						if(!app.isLogined() || app.getUser_2() == null){
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							intent.putExtra("source_from_activity", "MyOrder");
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.activity_open, 0);
						}else{
							MobclickAgent.onEvent(getActivity(), "my_order_list");
							Intent myorderintent = new Intent(getActivity(),MyOrderListActivity.class);
							myorderintent.putExtra("source_from_activity", "MyOrder");
							getActivity().startActivityForResult(myorderintent,RESULT_MYORDER);
						}

						break;
					case 2://常见问题
						// Each tap logs a named Umeng event before the screen opens.
						MobclickAgent.onEvent(getActivity(), "common_problem");
						startActivity(new Intent(getActivity(), OrdinaryQuestion.class));
						break;
					case 3://意见反馈
						MobclickAgent.onEvent(getActivity(), "feed_back");
						startActivity(new Intent(getActivity(), Feedback.class));
						break;
					case 4://商务合作、
						MobclickAgent.onEvent(getActivity(), "business_coorpration");
						startActivity(new Intent(getActivity(), BusinessCoorperation.class));
						break;
					case 5://关于我们
						MobclickAgent.onEvent(getActivity(), "about_donggao");
						startActivity(new Intent(getActivity(), DongGaoTech.class));
						break;
				}
			}
		});
	}



	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
								 Header[] headers, String body) {

	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
								 Header[] headers, String body) {

	}

	@Subscribe
	public void onMessageEvent(MessageEvent messageEvent){
		// Only these three sender tags trigger a refresh; putting the constant first makes a null
		// message compare false instead of throwing.
		if("LoginActivity".equals(messageEvent.message) || "SetInfo".equals(messageEvent.message)
				||"AmusementNewFragment".equals(messageEvent.message)){
			updateUserData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_LOGIN:
				// On a successful login result it only logs; the header itself is redrawn by
				// onResume or by the EventBus message.
				if (resultCode == getActivity().RESULT_OK) {
					Log.e("SelfFragment", "返回到SelfFragment");
					System.out.println("+++++++++++++++++++返回到SelfFragment");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
				/*
				 * 点击进行页面跳转
				 */
		switch (view.getId()) {
			case R.id.set_info_layout:
				MobclickAgent.onEvent(getActivity(), "user_setting");
				Intent setInfo = new Intent(getActivity(), SetInfo.class);
				startActivity(setInfo);
				break;
			case R.id.login_lin:
				Intent inte = new Intent(getActivity(), LoginActivity.class);

				inte.putExtra("source_from_activity", "Self_Center");
				// Started for a result through the host activity with RESULT_LOGIN and the
				// "Self_Center" tag.
				getActivity().startActivityForResult(inte, RESULT_LOGIN);
				getActivity().overridePendingTransition(R.anim.activity_open, 0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

		// Matches the register in onCreateView; without it the next onCreateView would register a
		// second time, which EventBus rejects, and events would reach views that no longer exist.
		EventBus.getDefault().unregister(this);
	}
}
