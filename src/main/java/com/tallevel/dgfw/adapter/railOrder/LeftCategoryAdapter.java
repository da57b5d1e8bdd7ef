/*
 * Left-hand category list built on ArrayAdapter<CateInfo>, where the row at selectedPosition is
 * drawn white with blue text and every other row in the default colors. setSelected only records
 * the index, so rows repaint only when the list next redraws.
 */
package com.tallevel.dgfw.adapter.railOrder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallevel.dgfw.R;

public class LeftCategoryAdapter extends ArrayAdapter<CateInfo> {
	private int mResourceId;
	private View v;
	/**
	 * Starts at 0, so the first category is highlighted until setSelected is called.
	 */
	int selectedPosition = 0;
	private Context context;

	public LeftCategoryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context=context;
	}

	public void setSelected(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = super.getView(position, convertView, parent);
		CateInfo ci = getItem(position);
		TextView nameText = (TextView) v.findViewById(R.id.cate);
		// Replaces the text super.getView wrote with the CateInfo's own text.
		nameText.setText(ci.getMtext());
		// Both branches set both colors, because a recycled row may still carry the other state.
		if (position == selectedPosition) {
			// 选中后字体颜色和背景颜色变化
			v.setBackgroundColor(context.getResources().getColor(R.color.white));
			nameText.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			// 没选中的字体颜色和背景颜色
			v.setBackgroundColor(context.getResources().getColor(R.color.background_color));
			nameText.setTextColor(context.getResources().getColor(R.color.banner_background_color));
		}
		return v;
	}
}
