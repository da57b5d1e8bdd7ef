/*
 * A SimpleAdapter for the recharge grid that also tracks one selected position. getView paints
 * that cell in the selected colour and every other cell in the normal colour. setSelectedPosition
 * only stores the index, so the caller must refresh the grid for the new highlight to show.
 */
package com.tallevel.dgfw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.tallevel.dgfw.R;

import java.util.List;
import java.util.Map;

/**
 * 充值金额网格的适配器：记住选中的一档，选中项高亮，getPayAmt 返回选中档的充值金额（"textAmt"），未选时为 null
 */
public class AccountSimpleAdapter extends SimpleAdapter {

	/**
	 * The same list handed to SimpleAdapter; getPayAmt reads the amount from it.
	 */
	private List<? extends Map<String, ?>> mData;
	private int selectedPosition = -1;

	public AccountSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mData = data;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public String getPayAmt() {
		// An index past the end, e.g. after the data shrinks, counts as no choice.
		if (selectedPosition < 0 || selectedPosition >= mData.size()) {
			return null;
		}
		Object amt = mData.get(selectedPosition).get("textAmt");
		return amt == null ? null : String.valueOf(amt);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundResource(position == selectedPosition ? R.color.recharge_item_selected
				: R.color.recharge_item_normal);
		return view;
	}
}
