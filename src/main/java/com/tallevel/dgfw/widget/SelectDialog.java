/*
 * Bottom-anchored dialog for picking a coach, a row and a seat column. Three MyNumberPickers
 * display label arrays, and onValueChange keeps both the label and the plain code in step with
 * each picker's index. OK sends the three labels joined into one string, plus a SeatBeans built
 * from the codes, to the listener given through setListener. Each label array and its code array
 * are parallel: same length, same order.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.railOrder.MyNumberPicker;
import com.tallevel.dgfw.entity.SeatBeans;
import com.tallevel.dgfw.tools.SelectSeatInterface;

/**
 * 功能 选择车厢，座位dialog
 */
@SuppressWarnings({ "deprecation", "unused" })
public class SelectDialog extends Dialog implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {

	private Context context;
	private Window window = null;
	private TextView cancel, ok;// 2个textview
	private TextView shadow;// 界面背景阴影
	private MyNumberPicker numberPicker_coach, numberPicker_row,
			numberPicker_column;
	private int width;
	private SelectSeatInterface intercallback;

	// The codes start at the first entries, so pickers the user never touches still report 1, 1
	// and A.
	private String myCoachNum = "1";
	private String myRowNum = "1";
	private String myColumnNum = "A";// 车厢 车排号 座位号
	// These stay null until their picker moves; onClick then falls back to index 0.
	private String myCoach, myRow, myColumn;// 中文 车厢 车排号 座位号

	private String[] arrayCoach = { "1车厢", "2车厢", "3车厢", "4车厢", "5车厢",
			"6车厢", "7车厢", "8车厢", "9车厢", "10车厢", "11车厢", "12车厢", "13车厢",
			"14车厢", "15车厢", "16车厢", };
	private String[] arrayRow = { "1排", "2排", "3排", "4排", "5排", "6排", "7排",
			"8排", "9排", "10排", "11排", "12排", "13排", "14排", "15排", "16排",
			"17排", "18排", "19排", "20排", "21排", "22排", };
	private String[] arrayColumn = { "A列", "B列", "C列", "D列", "F列", };

	private String[] arrayCoachNum = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16" };
	private String[] arrayRowNum = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22" };
	// Matches arrayColumn entry for entry; E is absent from both.
	private String[] arrayColumnNum = { "A", "B", "C", "D", "F" };

	public SelectDialog(Context context) {
		super(context, R.style.dialog_test);
		this.context = context;
	}

	public void setListener(SelectSeatInterface intercallback) {
		this.intercallback = intercallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_seat_dialog);

		window = getWindow();
		// The style resource R.style.dialog is reused here as the window animation.
		window.setWindowAnimations(R.style.dialog);// 添加动画
		window.setGravity(Gravity.BOTTOM);

		numberPicker_coach = (MyNumberPicker) findViewById(R.id.coach);
		numberPicker_row = (MyNumberPicker) findViewById(R.id.row);
		numberPicker_column = (MyNumberPicker) findViewById(R.id.column);

		cancel = (TextView) findViewById(R.id.cancel);
		ok = (TextView) findViewById(R.id.ok);

		init();
		initListener();
	}

	private void init() {

		// Picker index i always stands for array[i] in both the label array and the code array.
		numberPickerAdapter(arrayCoach, numberPicker_coach);
		numberPickerAdapter(arrayRow, numberPicker_row);
		numberPickerAdapter(arrayColumn, numberPicker_column);

	}

	private void initListener() {
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.dismiss();
			break;
		case R.id.ok:
			// The index 0 fallbacks match the starting value that numberPickerAdapter sets. For
			// example, if only the row picker moves, to index 2, the result is "1车厢3排A列" with
			// SeatBeans("1","3","A").
			if (myCoach == null) {
				myCoach = arrayCoach[0];
			}
			if (myRow == null) {
				myRow = arrayRow[0];
			}
			if (myColumn == null) {
				myColumn = arrayColumn[0];
			}
			String allString = myCoach + myRow + myColumn;// 车厢 车排号 座位号
			// setListener must have been called before OK is pressed, or this call has no listener
			// to reach.
			intercallback.callback(allString);
			intercallback.setSeat(new SeatBeans(myCoachNum, myRowNum, myColumnNum));
			this.dismiss();
		default:
			break;
		}
	}

	/*
	 * 设置获取数据最大值，最小值，确定当前行的值，是否可以获得焦点
	 */
	public void numberPickerAdapter(String[] array, MyNumberPicker myNumberPicker) {
		myNumberPicker.setDisplayedValues(array);// 设置显示的值
		// 设置对多取值
		myNumberPicker.setMaxValue(array.length - 1);
		myNumberPicker.setMinValue(0);
		// 设置当前行的值
		myNumberPicker.setValue(0);
		// 设置获得焦点
		myNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 子控件不会获得焦点
		myNumberPicker.setFocusable(true);// 可获得焦点
		myNumberPicker.setFocusableInTouchMode(true);// 可获得焦点
		// 为numberpicker添加事件监听：
		myNumberPicker.setOnValueChangedListener(this);
	}

	/*
	 * 为numberpicker添加事件监听：
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// 获取当前实时的选择值
		if (picker == numberPicker_coach) {
			// newVal indexes both the label array and the code array at once; they are the same
			// length, so this stays in bounds.
			myCoach = arrayCoach[newVal];
			myCoachNum = arrayCoachNum[newVal];
		} else if (picker == numberPicker_row) {
			myRow = arrayRow[newVal];
			myRowNum = arrayRowNum[newVal];
		} else {
			// Any picker other than coach and row lands here; column is the only other one
			// registered.
			myColumn = arrayColumn[newVal];
			myColumnNum = arrayColumnNum[newVal];
		}
	}
}
