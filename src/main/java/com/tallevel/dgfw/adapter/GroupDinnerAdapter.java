/*
 * Lists group-meal products and lets each be added or removed through the shared
 * PurchaseCartManager singleton, which holds the counts. Each row reads its count from the cart on
 * every getView, and the count and minus button are hidden at zero. A tap changes the cart and
 * pushes the new total count and sum to the owning activity. It then redraws the list so every row
 * shows its current count.
 */
package com.tallevel.dgfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.GroupDinnerReservegActivity;
import com.tallevel.dgfw.entity.train_order.GetProductList;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

/**
 * 团餐商品格子：加减按钮改团餐购物车的数量，并更新页面底部的份数和总价
 */
public class GroupDinnerAdapter extends BaseListAdapter<GetProductList>
{
	private PurchaseCartManager purchaseCartManager = PurchaseCartManager.getInstance();
	/**
	 * Always two decimals with at least one integer digit, e.g. 5 shows as 5.00 and 12.3 as 12.30.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private GroupDinnerReservegActivity activity;

	public GroupDinnerAdapter(GroupDinnerReservegActivity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.groupdinner_item, null);
		}
		// final so the click listeners capture this row's product. They are set anew on each call,
		// so a recycled row acts on its current product.
		final GetProductList product = list.get(position);
		ImageView pic = (ImageView) ViewHolder.get(convertView, R.id.pic_image_small);
		TextView productName = (TextView) ViewHolder.get(convertView, R.id.productName);
		TextView productPrice = (TextView) ViewHolder.get(convertView, R.id.productPrice);
		ImageView orderMinus = (ImageView) ViewHolder.get(convertView, R.id.order_minus);
		ImageView orderAdd = (ImageView) ViewHolder.get(convertView, R.id.order_add);
		TextView orderCount = (TextView) ViewHolder.get(convertView, R.id.order_count);

		ImageLoader.getInstance().displayImage("http://pic.shop.example/images/items/S/" + product.getImgName(), pic);
		productName.setText(product.getProductName());
		productPrice.setText(df.format(product.getPrice()));
		// The cart holds how many are ordered, keyed by product code, not the product itself.
		int pnum = purchaseCartManager.getGroupNumber(product.getProductCode());
		orderCount.setText(pnum + "");
		orderCount.setVisibility(pnum == 0 ? View.GONE : View.VISIBLE);
		orderMinus.setVisibility(pnum == 0 ? View.GONE : View.VISIBLE);

		orderMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minus button is only visible when the count is above zero.
				purchaseCartManager.subGroup(product.getProductCode());
				updateTotal();
			}
		});
		orderAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseCartManager.addGroup(product);
				updateTotal();
			}
		});
		return convertView;
	}

	private void updateTotal()
	{
		activity.setTotalNum(String.valueOf(purchaseCartManager.getAllGroupProductNum()),
				String.valueOf(purchaseCartManager.getAllGroupProductSum()));
		// Redraws all rows so the tapped row shows its new count and minus-button visibility.
		notifyDataSetChanged();
	}
}
