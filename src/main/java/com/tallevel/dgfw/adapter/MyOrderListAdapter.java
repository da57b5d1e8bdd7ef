/*
 * Binds each order in the inherited list to a recycled row of the order list, choosing between two
 * layouts by order number: numbers starting with "B" are shown as paid with their order amount and
 * a fixed picture, while the others get a status label, the actual amount and the first product's
 * picture. The three tappable areas of a row all lead to showDetailActivity. That method either
 * hands an unpaid order's number back to the owning MyOrderListActivity or opens
 * MyOrderDetailActivity with the whole order. The adapter keeps the activity itself as its context
 * because it calls getOrderDetail on it.
 */
package com.tallevel.dgfw.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.MyOrderDetailActivity;
import com.tallevel.dgfw.activity.MyOrderListActivity;
import com.tallevel.dgfw.entity.personal.myorderlist.MyOrderData;
import com.tallevel.dgfw.entity.personal.myorderlist.Productlist;
import com.tallevel.dgfw.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class MyOrderListAdapter extends BaseListAdapter<MyOrderData>
{
	/**
	 * Status codes compared against getOrderStatus(); codes 4, 6 and 7 are matched as bare
	 * literals in getView.
	 */
	private static final int UNPAY = 0; // 未支付
	private static final int HASPAY = 1; // 已付款
	private static final int OVERDUE = 8; // 已过期
	/**
	 * Typed as MyOrderListActivity rather than Context so showDetailActivity can call its
	 * getOrderDetail.
	 */
	private MyOrderListActivity context;


	public MyOrderListAdapter(MyOrderListActivity context)
	{
		super(context);
		this.context = context;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a ViewHolder tag so later binds skip findViewById.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.myorderlistitem, null);
			holder = new ViewHolder();
			holder.pic_image = (ImageView) convertView.findViewById(R.id.pic_image);
			holder.orderno_id = (TextView) convertView.findViewById(R.id.orderno_id);
			holder.paymethod_id = (TextView) convertView.findViewById(R.id.paymethod_id);
			holder.productName_id = (TextView) convertView.findViewById(R.id.productName_id);
			holder.orderdate_id = (TextView) convertView.findViewById(R.id.orderdate_id);
			holder.ordercheci_id = (TextView) convertView.findViewById(R.id.ordercheci_id);
			holder.orderamount_id = (TextView) convertView.findViewById(R.id.orderamount_id);
			holder.isNeedPay_id = (TextView) convertView.findViewById(R.id.isNeedPay_id);
			holder.viewdetaillayout_id = (LinearLayout) convertView.findViewById(R.id.viewdetaillayout_id);
			holder.showdetail_id = (LinearLayout) convertView.findViewById(R.id.showdetail_id);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Because rows are recycled, every branch below sets the status text, its color and the
		// pay button visibility; leaving one out would show a previous order's state in the reused
		// row.
		final MyOrderData data = list.get(position);
		// An order without products shows no product name and the empty-image picture.
		holder.orderno_id.setText(data.getOrderNo());
		// 以B开头的订单：已支付，隐藏付款按钮
		if (data.getOrderNo().startsWith("B"))
		{ 
			// For "B" orders, the amount comes from getOrderAmt() and the image is a fixed
			// express picture.
			holder.paymethod_id.setText("已支付");
			holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.banner_background_color));
			holder.productName_id.setText(constructProductName(data.getProductList()));
			Date orderDate = new Date(data.getOrderDate());
			holder.orderdate_id.setText(DateUtils.formatDate(orderDate, "yyyy年MM月dd日"));
			holder.ordercheci_id.setText(data.getTrainNo() + "次 " + data.getStationDesc());
			holder.orderamount_id.setText("¥" + data.getOrderAmt() + " 元");
			holder.isNeedPay_id.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("http://pic.shop.example/images/express.png", holder.pic_image);
		} else {
			// Only status 0 (UNPAY) shows the pay button; any code not matched below falls through
			// to the same label and color as OVERDUE.
			if (data.getOrderStatus() == UNPAY)
			{
				holder.paymethod_id.setText("未支付");
				holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.default_denomination_color));
				holder.isNeedPay_id.setVisibility(View.VISIBLE);
			} else if(data.getOrderStatus() == HASPAY)
			{
				holder.paymethod_id.setText("已支付");
				holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.banner_background_color));
				holder.isNeedPay_id.setVisibility(View.GONE);
			}else if (data.getOrderStatus() == OVERDUE) {
				holder.paymethod_id.setText("已过期");
				holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.banner_background_color));
				holder.isNeedPay_id.setVisibility(View.GONE);
			}else if (data.getOrderStatus() == 7) {
				holder.paymethod_id.setText("已退货");
				holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.banner_background_color));
				holder.isNeedPay_id.setVisibility(View.GONE);
			}else if (data.getOrderStatus() == 6) {
				holder.paymethod_id.setText("已取消 ");
				holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.banner_background_color));
				holder.isNeedPay_id.setVisibility(View.GONE);
			}else if (data.getOrderStatus() == 4) {
				holder.paymethod_id.setText("已送达");
				holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.banner_background_color));
				holder.isNeedPay_id.setVisibility(View.GONE);
			}else{
				holder.paymethod_id.setText("已过期");
				holder.paymethod_id.setTextColor(context.getResources().getColor(R.color.banner_background_color));
				holder.isNeedPay_id.setVisibility(View.GONE);
			}
			holder.productName_id.setText(constructProductName(data.getProductList()));
			holder.orderamount_id.setText("¥" + data.getActualAmt() + " 元");
			Date orderDate = new Date(data.getOrderDate());
			holder.orderdate_id.setText(DateUtils.formatDate(orderDate, "yyyy年MM月dd日"));
			holder.ordercheci_id.setText(data.getTrainNo() + "次 " + data.getStationDesc());
			// The picture comes from the first product's image name: with products [X, Y] only X's
			// picture is shown, matching the name built by constructProductName.
			String imageURL = data.getProductList().isEmpty() ? null : "http://pic.shop.example/images/items/S/" + data.getProductList().get(0).getImgName();
			ImageLoader.getInstance().displayImage(imageURL, holder.pic_image);
		}
		// Listeners are replaced on each bind so they capture this position's data, not the order
		// a recycled row showed before.
		holder.viewdetaillayout_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDetailActivity(data);
			}
		});

		holder.showdetail_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDetailActivity(data);
			}
		});
		
		holder.isNeedPay_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDetailActivity(data);
			}
		});

		return convertView;
	}
	
	/**
	 * An empty list gives "". For example, first product "A" with 3 products gives "A等3件商品。".
	 */
	private String constructProductName(List<Productlist> productlist){
		if (productlist.isEmpty()) {
			return "";
		}
		return productlist.get(0).getProductName() + "等" + productlist.size() + "件商品。";
	}
	
	
	/**
	 * Chooses by status alone, so a "B" order with status 0 also goes through getOrderDetail;
	 * every other status opens MyOrderDetailActivity with the whole order as a Serializable extra
	 * keyed "myorderdata".
	 */
	private void showDetailActivity(MyOrderData data){
		if (data.getOrderStatus() == UNPAY) { // 未支付
			context.getOrderDetail(data.getOrderNo());
		} else {
			Intent orderDetailIntent = new Intent(context, MyOrderDetailActivity.class);
			Bundle bundleData = new Bundle();
			bundleData.putSerializable("myorderdata", data);
			orderDetailIntent.putExtras(bundleData);
			context.startActivity(orderDetailIntent);
		}
	}

	/**
	 * Caches the child views of one inflated row; stored as the row's tag and read back when the
	 * row is recycled.
	 */
	class ViewHolder
	{
		ImageView pic_image;
		TextView orderno_id;
		TextView paymethod_id;
		TextView productName_id;
		TextView orderdate_id;
		TextView ordercheci_id;
		TextView orderamount_id;
		TextView isNeedPay_id;
		LinearLayout viewdetaillayout_id;
		LinearLayout showdetail_id;
	}

}
