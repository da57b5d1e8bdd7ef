/*
 * Adapts a list of SortModel rows to a list view, building each row in code as a vertical pair: a
 * letter header above a name. A row shows its header only when its sort letters differ from the
 * previous row's. The list must therefore already be sorted by sort letters for each letter to get
 * exactly one header. getPositionForSection finds the first row for a letter, so the list can jump
 * to it.
 */
package com.hp.smartmobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of SearchListAct; the first row of each letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Replaced by reference in updateListView; the adapter reads the caller's list directly.
	 */
	private List<SortModel> mList;

	public SortAdapter(Context context, List<SortModel> list) {
		mContext = context;
		mList = list;
	}

	public void updateListView(List<SortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** @return the first position whose sort letter starts with section, or -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			String letters = mList.get(i).getSortLetters();
			// section is compared as a char code, e.g. 65 matches rows whose sort letters start
			// with 'A'.
			if (letters != null && letters.length() > 0 && letters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is cast back to the LinearLayout built below: the letter header is child
		// 0 and the name is child 1.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			TextView letter = new TextView(mContext);
			letter.setBackgroundColor(Color.LTGRAY);
			letter.setPadding(20, 4, 20, 4);
			row.addView(letter);
			TextView name = new TextView(mContext);
			name.setTextSize(16);
			name.setTextColor(Color.BLACK);
			name.setPadding(20, 24, 20, 24);
			row.addView(name);
		}
		SortModel model = mList.get(position);
		TextView letter = (TextView) row.getChildAt(0);
		String letters = model.getSortLetters();
		// String.valueOf turns a null sort letter into "null", which never equals null. So a null
		// row after another null row still shows its header.
		boolean first = position == 0 || !String.valueOf(letters).equals(mList.get(position - 1).getSortLetters());
		letter.setText(letters);
		letter.setVisibility(first ? View.VISIBLE : View.GONE);
		((TextView) row.getChildAt(1)).setText(model.getName());
		return row;
	}
}
