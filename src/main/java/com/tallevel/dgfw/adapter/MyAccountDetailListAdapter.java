/*
 * Renders each recharge record from the inherited list as one row of recharge_note_item, reusing a
 * recycled row view when one is passed in.
 */
package com.tallevel.dgfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.entity.AccountDetailBeans;

/**
 * 充值记录列表：每行显示充值金额、是否到账与充值时间
 */
public class MyAccountDetailListAdapter extends BaseListAdapter<AccountDetailBeans> {

	public MyAccountDetailListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recharge_note_item, parent, false);
		}
		// The amount line joins payAmt with an arrival label. For example, status "1" and amount
		// "50" give "充值 ¥50 已到账". Any other status, null included, gives "未到账", because "1".equals
		// accepts null.
		AccountDetailBeans item = getItem(position);
		((TextView) convertView.findViewById(R.id.recharge_amt_id)).setText("充值 ¥" + item.getPayAmt()
				+ ("1".equals(item.getStatus()) ? " 已到账" : " 未到账"));
		((TextView) convertView.findViewById(R.id.recharge_time_id)).setText(item.getCreateTime());
		return convertView;
	}
}
