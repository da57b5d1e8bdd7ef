/*
 * Feeds a list of Content rows to the hp SortAdapter, which draws them, and reports a tap on a row
 * to the owning SearchListActivity by position.
 */
package com.tallevel.mos.atmobile.uiwidget;

import android.view.View;
import android.view.ViewGroup;

import com.hp.smartmobile.ui.SortAdapter;
import com.hp.smartmobile.ui.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of SearchListActivity, grouped by letter as SortAdapter shows them; tapping a row picks
 * it (SearchListActivity.cityOnClick).
 */
public class MyAdapter extends SortAdapter {
	private final SearchListActivity mActivity;

	@SuppressWarnings("unchecked")
	public MyAdapter(SearchListActivity activity, ArrayList<Content> list) {
		// A List<Content> is not a List<SortModel>, so the cast through List<?> hands the same
		// list object to the superclass.
		super(activity, (List<SortModel>) (List<?>) list);
		mActivity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The listener is set on every getView call, recycled rows included, so a reused view
		// reports its current position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.cityOnClick(position);
			}
		});
		return row;
	}
}
