/*
 * Runs a dialog where the user chooses a train type with radio buttons (D or G prefix), types the
 * rest of the train number with prefix suggestions, and confirms it. onCreate reads the
 * TrainInfoRsp passed to the three-argument constructor and copies its entries into mList. It then
 * splits them by prefix into motorTrainList and highspeedTrainList and shows the list for the
 * checked type. Typing filters the current list into mSearchList. On confirm, the prefix is added
 * and the number is looked up in mList. Unless orderFlag is 1, the train must also arrive more
 * than 30 minutes after the response's sync time. After that the listener gets the number and then
 * the start time, and the dialog closes.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.ViewSupportTrainActivity;
import com.tallevel.dgfw.adapter.TrainInfoAdapter;
import com.tallevel.dgfw.adapter.railOrder.DropEditText;
import com.tallevel.dgfw.entity.traininfo.TrainInfoData;
import com.tallevel.dgfw.entity.traininfo.TrainInfoRsp;
import com.tallevel.dgfw.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrainNumberDialog extends Dialog implements View.OnClickListener,TextWatcher,RadioGroup.OnCheckedChangeListener{

	private Context context;
	private Window window;
	private TextView viewsupporttrain_id;
	private TextView dong_or_gao;
	private RadioGroup trainRadioGroup;//车次选择
	private RadioButton  train_motor,train_highspeed;
	private Traincallbackintergace intercallback;
    private DropEditText  dropEditText;       //搜索
    private int width;  //dl宽度
    private ImageView close;
    private ArrayAdapter<String> adapter;
    private TextView  shure_id;  ///确定
    private TrainInfoAdapter trainInfoAdapter;
	/**
	 * onCheckedChanged keeps these two flags opposite; they choose the prefix added on confirm and
	 * which list feeds the suggestions.
	 */
	private Boolean isTrainMoto = true;
    private Boolean isTrainHighspeed = false;
	private TrainInfoRsp trainInfo;
	private ArrayList<TrainInfoData>  mList = new ArrayList<TrainInfoData>();//所有车次列表
	private ArrayList<TrainInfoData>  mSearchList = new ArrayList<TrainInfoData>();//搜索车次列表
	private ArrayList<TrainInfoData>  motorTrainList = new ArrayList<TrainInfoData>();//动车列表
	private ArrayList<TrainInfoData>  highspeedTrainList = new ArrayList<TrainInfoData>();//高铁列表

	/**
	 * A value of 1 skips the arrival-time check and opens the second support page; any other value
	 * applies the check, and 0 opens the first page.
	 */
	private int orderFlag;
 
	public TrainNumberDialog(int width, Context context, int theme) {
		super(context, R.style.dialog);
		this.context = context;
		this.width = width;// 窗口尺寸
	}

	public TrainNumberDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}
	
	/**
	 * This is the only constructor that sets trainInfo, and onCreate reads it, so build the dialog
	 * this way before showing it.
	 */
	public TrainNumberDialog(Context context,TrainInfoRsp traininfo,int orderFlag) {
		this(context);
		this.trainInfo = traininfo;
		this.orderFlag = orderFlag;
    }

	public void setListener(Traincallbackintergace traincallbackintergace) {
		this.intercallback = traincallbackintergace;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainnumberdialog);
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialog);
		dong_or_gao   = (TextView) findViewById(R.id.dong_or_gao);//前缀标志 动车高铁
		trainRadioGroup = (RadioGroup) findViewById(R.id.train_rg);
		train_motor     = (RadioButton) findViewById(R.id.train_motor);//动车
		train_highspeed = (RadioButton) findViewById(R.id.train_highspeed);//高铁
		shure_id  = (TextView) findViewById(R.id.shure_id);//确定
		viewsupporttrain_id = (TextView)findViewById(R.id.viewsupporttrain_id);//查看支持列车
		dropEditText      = (DropEditText)findViewById(R.id.drop_edit);//搜索自动补全
		close    = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		train_motor.setOnClickListener(this);
		train_highspeed.setOnClickListener(this);
		shure_id.setOnClickListener(this);
		viewsupporttrain_id.setOnClickListener(this);
		// The button is checked before the change listener is registered, so the starting D state
		// comes from the field defaults and addAutoSearchData, not from onCheckedChanged.
		train_motor.setChecked(true);
		trainRadioGroup.setOnCheckedChangeListener(this);   //车次切换
		dropEditText.addTextChangedListener(this);	//车次搜索
		trainInfoAdapter=new TrainInfoAdapter(context); //列表适配器
		// Picking a suggestion writes it into the search box, moves the cursor and closes the
		// popup; startDate is left empty because a row supplies only the number.
		trainInfoAdapter.setListenner(new Traincallbackintergace(){
			@Override
			public void callback(String str) {
				dropEditText.setText(str);
				AppUtils.setEditTextCursorLocation(dropEditText);
				dropEditText.dismissPopWindow();
			}

			@Override
			public void startDate(String startDate) {
			}
			
		});
		mList.addAll(trainInfo.getData());
		// Must run after mList is filled and before addAutoSearchData, which shows one of the
		// lists it builds.
		getData();
		dropEditText.setAdapter(trainInfoAdapter);
		addAutoSearchData();
	}

	private void getData() {
		for (TrainInfoData data : mList) {

			// The prefix test is case-sensitive, and entries starting with neither letter go into
			// neither list, so they are never suggested.
			if (data.getTrainNo().startsWith("D")) {
				motorTrainList.add(data);
			} else if (data.getTrainNo().startsWith("G")) {
				highspeedTrainList.add(data);
			}
		}
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.close: //关闭
			this.dismiss();
			break;
		case R.id.shure_id: //确定
			String trainNo = dropEditText.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty.
			if(trainNo.isEmpty()){
			Toast.makeText(getContext(), "请输入车次", Toast.LENGTH_LONG).show();
			break;
			}
			if(isTrainMoto){
				MobclickAgent.onEvent(context, "index_order_sure_click");
				// The radio choice gives the prefix and the typed text is appended; for example, D
				// selected and "1234" typed gives "D1234", which is then matched against mList
				// ignoring case.
				trainNo="D"+trainNo;
				if (containsTrainNo(trainNo)) {
					String endDate = containsTrainNoEndDate(trainNo);
					// When orderFlag is not 1, the train's end time is compared with the sync
					// time; a missing or unparsable time makes the check fail and shows the
					// arrival toast.
					if(orderFlag == 1 || isBiggerThan30min(containsTrainNoStartDate(trainNo),endDate)){
						intercallback.callback(trainNo);
						intercallback.startDate(containsTrainNoStartDate(trainNo));
						this.dismiss();
						}else{
							Toast.makeText(getContext(), "该车次即将或已经到达终点，暂不提供餐食售卖服务", Toast.LENGTH_SHORT).show();
						}
				} else {
					Toast.makeText(getContext(), "该车次暂不支持服务",
								Toast.LENGTH_SHORT).show();
			}
			
		}else{
			// Same steps as the D branch, but with the G prefix.
			MobclickAgent.onEvent(context, "index_order_sure_click");
				trainNo="G"+trainNo;
				if (containsTrainNo(trainNo)) {
					String endDate = containsTrainNoEndDate(trainNo);
					if(orderFlag == 1 || isBiggerThan30min(containsTrainNoStartDate(trainNo),endDate)){
					intercallback.callback(trainNo);
					intercallback.startDate(containsTrainNoStartDate(trainNo));
					this.dismiss();
					}else{
						Toast.makeText(getContext(), "该车次即将或已经到达终点，暂不提供餐食售卖服务", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getContext(), "该车次暂不支持服务",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case R.id.viewsupporttrain_id: //查看支持列车 
			// Both branches open the same activity with a bundled asset page; only the route
			// fragment after the hash depends on orderFlag.
			if(orderFlag == 0){//跳转到h5
			Intent supportTrain = new Intent(context, ViewSupportTrainActivity.class);
            supportTrain.putExtra("h5url", "file:///android_asset/www/index.html#/support");
            context.startActivity(supportTrain);
			}else{//跳转到h5
				Intent supportTrain = new Intent(context, ViewSupportTrainActivity.class);
	            supportTrain.putExtra("h5url", "file:///android_asset/www/index.html#/support2");
	            context.startActivity(supportTrain);
			}
			break;
		}
	}

	/**
	 * A linear scan where the first match wins; the start and end lookups below use the same
	 * case-insensitive rule, so all three agree on which entry they mean.
	 */
	private boolean containsTrainNo(String trainNo) {
		for (TrainInfoData trainInfo : mList) {
			if (trainInfo.getTrainNo().equalsIgnoreCase(trainNo)) {
				return true;
			}
		}
		return false;
	}
	
public void addAutoSearchData(){// 得到车次的列表
    	// Picks the list for the current type; if neither flag is true, the adapter keeps its
    	// current data.
    	if(isTrainMoto){
    		trainInfoAdapter.updateData(motorTrainList);
    	}else if(isTrainHighspeed){
    		trainInfoAdapter.updateData(highspeedTrainList);
    	}

}

/**
 * 判断车次是否存在服务列表中 并returnstartDate
 * 
 * @param trainNo
 * @return
 */
private String containsTrainNoStartDate(String trainNo) {
	for (TrainInfoData trainInfo : mList) {
		if (trainInfo.getTrainNo().equalsIgnoreCase(trainNo)) {
			return trainInfo.getStartDate();
		}
	}
	return null;
}

/**
 * 判断车次是否存在服务列表中并returnendDate
 * 
 * @param trainNo
 * @return
 */
private String containsTrainNoEndDate(String trainNo) {
	for (TrainInfoData trainInfo : mList) {
		if (trainInfo.getTrainNo().equalsIgnoreCase(trainNo)) {
			return trainInfo.getEndDate();
		}
	}
	return null;
}

public void searchDataByKeyWord(String text){
    	mSearchList.clear();
    	if(isTrainMoto){
    	 for(int i=0;i<motorTrainList.size();i++){
 			// Matches on each entry's toString() text rather than getTrainNo(), so the result
 			// depends on how TrainInfoData renders itself.
 			String name = motorTrainList.get(i).toString();
 			if (name.startsWith(text)) {
				mSearchList.add(motorTrainList.get(i));
			}
 		}
    	}else if(isTrainHighspeed){
    		for(int i=0;i<highspeedTrainList.size();i++){
     			String name = highspeedTrainList.get(i).toString();
     			if (name.startsWith(text)) {
    				mSearchList.add(highspeedTrainList.get(i));
    			}
     		}
		}
    	// The adapter is always updated, and the popup is hidden when nothing matches and shown
    	// otherwise.
    	trainInfoAdapter.updateData(mSearchList);
    	if(mSearchList.size()==0){
    		dropEditText.dismissPopWindow();
    	}else{
    		dropEditText.showPopWindow();
    	}
}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text restores the full list for the current type and opens the popup, so clearing
		// the box lists every suggested train of that type.
		if(!TextUtils.isEmpty(s.toString())){
			searchDataByKeyWord(s.toString());
		}else{
			addAutoSearchData();
			dropEditText.showPopWindow();
}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing the text runs afterTextChanged while the old flags are still set; the
		// updateData call in the chosen case then replaces that list with the new type's.
		dropEditText.setText("");
		switch(checkedId){
		case R.id.train_motor: // 车次选择
		     isTrainMoto = true; //动车
		     isTrainHighspeed = false;
		     dong_or_gao.setText("D");
		     trainInfoAdapter.updateData(motorTrainList);
			break;
		case R.id.train_highspeed: // 车次选择
		     isTrainMoto = false; //高铁
		     isTrainHighspeed = true;
		     dong_or_gao.setText("G");
		     trainInfoAdapter.updateData(highspeedTrainList);
			break;
		
		}
		
	}
	
	//判断endDate比当前时间大于大于30分钟
	private boolean isBiggerThan30min(String startDate,String endDate){
		SimpleDateFormat dfs = new SimpleDateFormat("HH:mm");
		try {
			Date d1 = dfs.parse(endDate);
			// getSyncTime must contain a space followed by a time; formatHourTime reduces it to
			// HH:mm, and both values are parsed with the same pattern, so they compare as times of
			// day only.
			Date d2 = dfs.parse(formatHourTime(trainInfo.getSyncTime()));
			long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
			// A train that arrives before its start time of day arrives the next day.
			if(diff < 0 && d1.before(dfs.parse(startDate))){
				diff += 24*60*60*1000;
			}
			// The test is strictly greater, so exactly 30 minutes returns false; any exception
			// inside the try, including a null endDate, also returns false.
			if(diff > 30*60*1000){
				return true;
 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	private String formatHourTime(String date){
		// Takes the text after the first space and keeps the first two colon fields, so a value
		// ending in " 13:05:42" gives "13:05"; a value with no space throws, and that is caught in
		// isBiggerThan30min.
		String timeStr = date.split(" ")[1];
		String[] timeStrs = timeStr.split(":");
		return timeStrs[0]+":"+timeStrs[1];
	}

}
