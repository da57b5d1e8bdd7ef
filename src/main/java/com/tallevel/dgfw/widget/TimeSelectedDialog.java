/*
 * Shows a dialog pinned to the bottom of the screen where the user picks a day and an hourly time
 * slot, then passes the joined text to a SelectSeatInterface callback. onCreate binds the views
 * and then runs init, initData and initListener in that order. init fills fifteen days counted
 * from queryDate. initData builds hour slots from the hour in startDate, and both arrays go into
 * the two pickers, which report moves to onValueChange. Call setListener before OK is pressed,
 * because onClick calls the stored callback directly.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.railOrder.MyNumberPicker;
import com.tallevel.dgfw.tools.SelectSeatInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeSelectedDialog extends Dialog implements View.OnClickListener,NumberPicker.OnValueChangeListener{

	private Context context;
	private String queryDate = null;// 查询日期
	private int year, month, day;
	private MyNumberPicker dayNumberPicker,timeNumberPicker;// 自定义的numberpicker
	private TextView cancel,ok,shadow;// 取消和确定按钮
	private ArrayList<String> time2 = new ArrayList<String>();//时间选择列表
	private String[] newtime = null;
	/**
	 * Holds exactly 15 entries, matching the loop in init, and the day picker's values are indexes
	 * into it.
	 */
	private String[] date = new String[15];//以时间选择天
	private String startDate = null;
	private String dateSelected = null;//天的选择
	private String timeSelected = null;//时间的选择
	private DatePicker datepicker;//就年月日选择
	private Window window;
	private SelectSeatInterface intercallback;

	public void setListener(SelectSeatInterface intercallback) {
		this.intercallback = intercallback;
	}

	public TimeSelectedDialog(Context context,String queryDate,String startDate) {
		super(context, R.style.dialog_test);
		this.context = context;
		this.queryDate = queryDate;
		this.startDate = startDate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_selected_dialog);
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialog);// 设置窗口弹出动画
		window.setGravity(Gravity.BOTTOM);
		dayNumberPicker = (MyNumberPicker) findViewById(R.id.dayNumberPicker);
		timeNumberPicker = (MyNumberPicker) findViewById(R.id.timeNumberPicker);
		cancel = (TextView) findViewById(R.id.cancel);
		ok     = (TextView) findViewById(R.id.ok);
		
		init();     //设置时间
		initData(); //数据初始化
		initListener();

	}

	private void init(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar calendar = Calendar.getInstance();
		try {
			// If queryDate does not parse, the stack trace is printed and the calendar keeps the
			// current time, so the days are counted from today.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(queryDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The first day offered is queryDate plus two days, and each loop step adds one more,
		// giving offsets +2 through +16.
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		for(int i=0;i<15;i++) {  
			date[i] = sdf.format(calendar.getTime());  
			calendar.add(Calendar.DAY_OF_MONTH, 1);  
		}  

	}
	private void initData(){
		String tt[];
		int t;
		tt = startDate.split(":");
		// Only the text before the first colon is used, so "14:35" gives hour 14; a non-numeric
		// hour throws NumberFormatException.
		t = Integer.valueOf(tt[0]);
		addTime(t);
		numberPickerAdapter(date,dayNumberPicker);    //===按天选择
		numberPickerAdapter(newtime,timeNumberPicker);  //按时间选择


	}
	/**
	 * Builds one slot per hour from h up to the 22:00-23:00 slot; h=14 gives 9 entries, and h=23
	 * gives the 23:00-24:00 slot alone.
	 */
	private void addTime(int h){

		for(int i = h;i<Math.max(h+1,23);i++){
			time2.add(i+":00-"+(i+1)+":00");

		}

		// newtime copies time2 in the same order, so the same picker index points to the same slot
		// in both.
		newtime = new String[time2.size()];
		for(int i = 0; i < time2.size(); i++) {   
			newtime[i] = time2.get(i);   
		} 
	}
	private void initListener() {
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancel:
			this.dismiss();
			break;

		case R.id.ok:	
			if(dateSelected == null){
				dateSelected= date[0]; //选中的天
			}
			if(timeSelected == null){
				timeSelected = newtime[0];//时间
			}

			// The day text and the slot text are joined with no separator between them.
			intercallback.callback(dateSelected+timeSelected);
			this.dismiss();
			break;

		}
	}

	//改变选择值
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if(picker==dayNumberPicker){
			dateSelected = date[newVal];
		}else{
			// Reads time2 rather than newtime; both hold the same string at each index.
			timeSelected = time2.get(newVal);
		}
	}

	public void numberPickerAdapter(String[] s,MyNumberPicker mnp){

		// The picker values are array indexes from 0 to length-1, so onValueChange can index date
		// or time2 directly.
		mnp.setDisplayedValues(s);//改变显示的值，数组应该跟最大值和最小值相符
		mnp.setMaxValue(s.length-1);//设置最大值，为数组长度减1
		mnp.setMinValue(0);//设置最小值
		mnp.setValue(0); //设置默认选中第一项
		// Keeps the picker's inner text field from taking focus, so values are scrolled rather
		// than typed.
		mnp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//阻止子控件获取焦点
		mnp.setFocusable(true);
		mnp.setFocusableInTouchMode(true);
		mnp.setOnValueChangedListener(this);//改变监听；

	}

}
