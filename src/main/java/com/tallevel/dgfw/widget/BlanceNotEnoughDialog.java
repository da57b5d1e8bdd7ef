/*
 * Dialog that shows the user's balance next to the amount due and offers a link to
 * AccountRecharge. The two-string constructor stores both amounts. onCreate then looks up the
 * views, sets the listeners and renders the amounts through initData, so the amounts must be
 * passed before the dialog is first shown. The recharge link starts the activity and closes the
 * dialog; the back icon just closes it.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.AccountRecharge;

/**
 * 余额不足dialog
 */
public class BlanceNotEnoughDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ImageView back_btn;
	private String my_blance, total_fee;
	private TextView myblance_id, totalfee_id, go_recharge_id;

	public BlanceNotEnoughDialog(Context context) {
		this(context, R.style.dialog);
	}

	public BlanceNotEnoughDialog(Context context, String totalfee,
			String myblance) {
		this(context);
		this.total_fee = totalfee;
		this.my_blance = myblance;
	}

	public BlanceNotEnoughDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_blancenotenough);

		this.initView();
		this.initLisenter();
		this.initData();
	}

	private void initData() {
		// The balance is inserted into a template from the string resources, not appended.
		String myblanceStr = this.setBlance(context.getResources().getString(R.string.my_blance_res), my_blance);
		myblance_id.setText(myblanceStr);
		// The amount due is shown after the currency resource and one space.
		totalfee_id.setText(context.getResources().getString(R.string.yuan_char_res) + " " + total_fee);
	}

	private String setBlance(String resStr, String my_blance) {
		// Every literal %dd in the resource text becomes the balance; for example, with my_blance
		// "12.50", each %dd is replaced by 12.50.
		return resStr.replaceAll("%dd", my_blance);
	}

	/**
	 * 功能 设置监听
	 */
	private void initLisenter() {
		go_recharge_id.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	private void initView() {
		totalfee_id = (TextView) findViewById(R.id.totalfee_id);
		myblance_id = (TextView) findViewById(R.id.myblance_id);
		go_recharge_id = (TextView) findViewById(R.id.go_recharge_id);
		back_btn = (ImageView) findViewById(R.id.back_btn);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.dismiss();
			break;
		case R.id.go_recharge_id:
			// 充值
			context.startActivity(new Intent(context, AccountRecharge.class));
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
