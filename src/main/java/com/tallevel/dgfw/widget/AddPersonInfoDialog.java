/*
 * Dialog that collects a name and an ID card number and hands them to the hosting AccountRecharge
 * activity. onCreate inflates the layout, looks up the views and then wires the click listeners. A
 * click on the close icon dismisses the dialog. A click on submit first checks that the ID field
 * is not empty, then calls addCustInfo with the fixed type 2 and an empty third argument. Submit
 * does nothing when the dialog's context is not an AccountRecharge.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.AccountRecharge;
import com.tallevel.dgfw.utils.ToastUtils;

/**
 * 添加个人信息dialog
 */
public class AddPersonInfoDialog extends Dialog implements View.OnClickListener {
	private ImageView cancel_btn;
	private  Context context;
	private Button ok_btn;
	private EditText edit_name,edit_cardid;

	public AddPersonInfoDialog(Context context) {
		this(context, R.style.dialog);
	}

	public AddPersonInfoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addpersonalinfo);

		// initView must run before initLisenter, because the listeners are set on the fields that
		// initView fills; in the reverse order those fields are still null.
		initView();
		initLisenter();
	}

	private void initLisenter() {
		cancel_btn.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
	}

	private void initView() {
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_cardid = (EditText) findViewById(R.id.edit_cardid);
		cancel_btn = (ImageView) findViewById(R.id.cancel_btn);
		ok_btn = (Button) findViewById(R.id.ok_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.dismiss();
			break;
		case R.id.ok_btn:
				//实名认证点击提交
				if(context instanceof AccountRecharge){
					AccountRecharge activity = (AccountRecharge) context;
					String idNo = edit_cardid.getText().toString();
					// Only the ID number is checked; an empty name is passed on as an empty
					// string.
					if(!idNo.isEmpty()){
					ok_btn.setAlpha(1f);
					// The button is restyled on every submit that passes the check.
					ok_btn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_button));
					String name = edit_name.getText().toString();
					activity.addCustInfo(idNo, name, "",2);
					}else{
						ToastUtils.showToast("身份证号码不能为空", false);
					}
				}
			break;

		default:
			break;
		}
	}
}
