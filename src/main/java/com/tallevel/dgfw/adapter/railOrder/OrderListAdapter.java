/*
 * Shows the ordered items on the SubmitOrder screen, one row per PurchaseCartData with its name
 * and "× count". The list is the caller's own, held by reference, so clear() empties it for the
 * caller too and then redraws. Each row is inflated anew from the given layout id, with the
 * activity as context.
 */
package com.tallevel.dgfw.adapter.railOrder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.SubmitOrder;
import com.tallevel.dgfw.entity.train_order.PurchaseCartData;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	
	private SubmitOrder submitOrder;
	private ArrayList<PurchaseCartData> orderLists;
	/**
	 * These fields are overwritten on each getView, so they end up pointing at the views of the
	 * row built last.
	 */
	private TextView goods_name;
	private TextView goods_count;
	private TextView goods_price;
	int orderlistItem;

	public OrderListAdapter(SubmitOrder submitOrder,
			ArrayList<PurchaseCartData> arrayList, int orderlistItem) {
		this.submitOrder = submitOrder;
		this.orderLists = arrayList;
		this.orderlistItem = orderlistItem;
	}

	@Override// 返回数据项的数目
	public int getCount() {
		return orderLists.size();
	}

	@Override// 返回与给定的位置关联的数据项
	public Object getItem(int position) {
		return orderLists.get(position);
	}

	@Override// 返回与给定的位置关联的行ID
	public long getItemId(int position) {
		// Ids are list positions, so they change when the list changes.
		return position;
	}

	/**
	 * 删除数据
	 */
	public void clear() {
		
		orderLists.clear();
		notifyDataSetChanged();
	}

	@Override// 返回一个AdapterView视图显示的数据
	public View getView(int position, View convertView, ViewGroup parent) {

		// position must lie within orderLists, because ArrayList.get throws otherwise.
		PurchaseCartData product = orderLists.get(position);
		
		View view = LayoutInflater.from(submitOrder).inflate(orderlistItem, null);
		//商品项
		goods_name = (TextView) view.findViewById(R.id.goods_name);
     	//商品数量
		goods_count = (TextView) view.findViewById(R.id.goods_count);
		//商品项
		goods_name.setText(product.getProductName());
		//商品数量
		goods_count.setText("× "+product.getNumber());
		return view;
	}

}
