/*
 * Renders the bottom cart list, where each row shows a product's name, its count and minus/add
 * buttons that change that count in the shared PurchaseCartManager singleton. One of two
 * constructors fixes which host screen gets callbacks, the category menu or the single-product
 * detail, and the flag it sets steers every later callback. Counts are read from the manager by
 * product code, not from the row's own data. Each tap passes one unit to the manager, asks the
 * host to refresh its bottom bar and product views, then calls notifyDataSetChanged so rows
 * re-read their counts.
 */
package com.tallevel.dgfw.adapter.railOrder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.RailOrderMenuMerchandiseActivity;
import com.tallevel.dgfw.activity.RailOrderShowOneMerchandiseDetail;
import com.tallevel.dgfw.entity.train_order.PurchaseCartData;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ToastUtils;
import com.tallevel.dgfw.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 
 * 底部购物车列表：加入到购物车里面的数量有上限，这里检测是否达到选择上限，并据此切换加号的图片
 *
 */
public class BottomPurchaseCartAdapter extends BaseAdapter {
	/**
	 * Held by reference, so clear() and the minus handler's removals change the caller's list as
	 * well.
	 */
	private ArrayList<PurchaseCartData> mData;
	private RailOrderMenuMerchandiseActivity orderActivity;
	private RailOrderShowOneMerchandiseDetail orderDetailActivity;
	PurchaseCartManager purchaseCartManager=PurchaseCartManager.getInstance();
	/**
	 * Only the activity field that matches this flag is set; the other stays null.
	 */
	boolean isRailOrderMenuMerchandiseActivity=true;
	private int item;
	public BottomPurchaseCartAdapter(RailOrderMenuMerchandiseActivity orderActivity,ArrayList<PurchaseCartData> data,int item){
		isRailOrderMenuMerchandiseActivity=true;
		this.orderActivity=orderActivity;
		this.mData=data;
		this.item=item;
	}
	public BottomPurchaseCartAdapter(RailOrderShowOneMerchandiseDetail orderActivity,ArrayList<PurchaseCartData> data,int item){
		isRailOrderMenuMerchandiseActivity=false;
		this.orderDetailActivity=orderActivity;
		this.mData=data;
		this.item=item;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when a row is removed.
		return position;
	}
	/**
	 * 删除数据
	 */
	public void clear(){
		mData.clear();
		 notifyDataSetChanged();
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	View v=convertView;
		// For a position past the list end, convertView is returned as it came, possibly null.
		if(mData.size()>position){
			final PurchaseCartData product=mData.get(position);
			if(isRailOrderMenuMerchandiseActivity){
				v=LayoutInflater.from(orderActivity).inflate(item, null);
			}else{
				v=LayoutInflater.from(orderDetailActivity).inflate(item, null);
			}
			
			/**
			 * id: productName，商品名称，text
			 * id: order_count，当前商品所购数量，text
			 * id: order_minus，数量减按钮，imageView
			 * id: order_add，数量加按钮，imageView
			 */
			TextView productName=(TextView) ViewHolder.get(v, R.id.productName);
			final ImageView orderMinus=(ImageView) ViewHolder.get(v, R.id.order_minus);
			final ImageView orderAdd=(ImageView) ViewHolder.get(v, R.id.order_add);
			final TextView orderCount=(TextView) ViewHolder.get(v, R.id.order_count);
			productName.setText(product.getProductName());
			// The shown count comes from the manager, so it tracks taps made elsewhere on this
			// product.
			int pnum=purchaseCartManager.getMapNumber(product.getProductCode());
			//如果购物车中该商品已经为0，则去掉这条数据
			if(pnum==0){
				//商品分类菜单界面
				if(isRailOrderMenuMerchandiseActivity){
					orderActivity.deletePurchaseListItem(position);
				}else{
					//商品详情界面
					orderDetailActivity.deletePurchaseListItem(position);;
				}
				notifyDataSetChanged();
			}else{
				orderCount.setVisibility(View.VISIBLE);
				orderMinus.setVisibility(View.VISIBLE);
			}
			//如果已到达数量上限
			if(purchaseCartManager.isMaxLimitProductNum(product.getIsaccumlate())){
				orderAdd.setImageResource(R.drawable.order_num_add_bj);
			}else{
				orderAdd.setImageResource(R.drawable.order_num_add_fore);
			}
			// Appending "" makes a String, because setText(int) would treat the count as a string
			// resource id.
			orderCount.setText(pnum+"");
			/**
			 * 数量减法
			 */
			orderMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Acts only while the manager still holds some of this product, so taps at
					// zero do nothing.
					if(purchaseCartManager.getMapNumber(product.getProductCode())!=0){
						// A copy of the product with quantity 1, so each tap takes away exactly
						// one unit.
						PurchaseCartData data=new PurchaseCartData(product.getProductName(),product.getPrice(),1,product.getImgName(),product.getProductCode(),product.getProductId(),product.getUnit(),product.getProductType(),product.getIsaccumlate());
						purchaseCartManager.subMap(product.getProductCode(), data);
						// Once the count reaches 0 the row is removed from mData by equality and
						// the host's Compare5 runs.
						if(purchaseCartManager.getMapNumber(product.getProductCode())==0){
							mData.remove(product);
							if(isRailOrderMenuMerchandiseActivity){
								orderActivity.Compare5();
							}else{
								orderDetailActivity.Compare5();
							}
						}

						// The menu screen refreshes its right-hand merchandise list; the detail
						// screen refreshes its single quantity.
						if(isRailOrderMenuMerchandiseActivity){
							orderActivity.updateBottomStatus();
							orderActivity.updateRightMerchandiseAdapter();
						}else{
							orderDetailActivity.updateBottomStatus();
							orderDetailActivity.updateCurrentOneMerchandiseQuantity();
						}
						notifyDataSetChanged();
					}
				}
			});
			/**
			 * 数量加法
			 */
			orderAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// Same one-unit copy as in the minus handler; it is passed to addMap.
						PurchaseCartData data=new PurchaseCartData(product.getProductName(),product.getPrice(),1,product.getImgName(),product.getProductCode(),product.getProductId(),product.getUnit(),product.getProductType(),product.getIsaccumlate());
						// A return of 0 counts as accepted; any other value leads to the limit
						// dialog.
						if(purchaseCartManager.addMap(product.getProductCode(), data)==0){
							if(isRailOrderMenuMerchandiseActivity){
								orderActivity.updateBottomStatus();
								notifyDataSetChanged();
								orderActivity.updateRightMerchandiseAdapter();
							}else{
								orderDetailActivity.updateBottomStatus();
								orderDetailActivity.updateCurrentOneMerchandiseQuantity();
								notifyDataSetChanged();
							}
						}else {
							//已达上限，弹出提示
							if(isRailOrderMenuMerchandiseActivity){
								// The dialog shows the manager's maximum, and notifyDataSetChanged
								// below still redraws the row.
								ToastUtils.showOrderLimitAlertDialog(purchaseCartManager.getMaxNumber(), orderActivity,false);
							}else{
								ToastUtils.showOrderLimitAlertDialog(purchaseCartManager.getMaxNumber(), orderDetailActivity,false);
							}
							
							notifyDataSetChanged();
						}
				}
			});

		}
		
		return v;
	}
	
	
	
	
	
}
