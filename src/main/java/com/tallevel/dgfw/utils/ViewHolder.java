/*
 * Caches a row View's children by id in a SparseArray stored as the row's tag, so each id goes
 * through findViewById once per row. The row's tag must not hold anything else, or the cast fails.
 */
package com.tallevel.dgfw.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子View缓存：第一次按id查找后存入行View的tag
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static View get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return childView;
	}
}
