/*
 * Holds rows in a growable list that subclasses render. addAll and clear change the list without
 * calling notifyDataSetChanged, so callers must call it afterwards for the view to update. Item
 * ids are simply positions.
 */
package com.tallevel.dgfw.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类：数据保存在 list 中，子类只实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	protected List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context)
	{
		this.mContext = context;
	}

	public void addAll(Collection<? extends T> items)
	{
		list.addAll(items);
	}

	public void clear()
	{
		list.clear();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public T getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
