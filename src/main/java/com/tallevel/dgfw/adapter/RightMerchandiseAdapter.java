/*
 * Binds the products of one menu to rows whose minus and plus buttons change the
 * PurchaseCartManager cart, then asks RailOrderMenuMerchandiseActivity to refresh its bottom
 * status and cart list. Each bind reads the cart count for the product code to decide whether the
 * count and minus button are shown. Each cart change ends in notifyDataSetChanged, so all rows
 * re-read the cart. Adding checks the product's maxQty first, then treats an addMap result of 0 as
 * success and anything else as the cart-wide limit. Tapping the picture opens
 * RailOrderShowOneMerchandiseDetail for a result.
 */
package com.tallevel.dgfw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.RailOrderMenuMerchandiseActivity;
import com.tallevel.dgfw.activity.RailOrderShowOneMerchandiseDetail;
import com.tallevel.dgfw.entity.train_order.GetProductList;
import com.tallevel.dgfw.entity.train_order.PurchaseCartData;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ToastUtils;
import com.tallevel.dgfw.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RightMerchandiseAdapter extends BaseAdapter{

	/**
	 * Obtained once from PurchaseCartManager.getInstance(); counts are looked up in it by product
	 * code.
	 */
	PurchaseCartManager purchaseCartManager = PurchaseCartManager.getInstance();
	    // define a selected position
    int selectedPosition;
    /**
     * Prints prices with exactly two decimals and at least one integer digit, e.g. 5 as "5.00" and
     * 0.5 as "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");


    private RailOrderMenuMerchandiseActivity orderActivity;
    private Context mcontext;
    private int layoutId;
    
    private ArrayList<GetProductList> mData;

    public RightMerchandiseAdapter(RailOrderMenuMerchandiseActivity orderActivity,ArrayList<GetProductList> data,
    		int layoutId,Context mcontext) {
        this.orderActivity = orderActivity;
        mData = data;
        this.layoutId = layoutId;
        this.mcontext = mcontext;
    }

    /**
     * Rows are never selectable as list items; all taps go to the picture and the plus and minus
     * buttons inside a row.
     */
    @Override
    public boolean isEnabled(int position) { 
        return false;
    } 
    
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        //取得数据List列表里相应的数据
        final GetProductList product = mData.get(position);
        // 每次都重新加载条目布局
        View view = LayoutInflater.from(orderActivity).inflate(layoutId, null); 
       
						TextView textView_gone = (TextView) ViewHolder.get(view, R.id.textView_gone);
						// Only the last row shows textView_gone: with 5 products, position 4 shows
						// it and positions 0 to 3 hide it.
						if (position == getCount() - 1) {
							textView_gone.setVisibility(View.VISIBLE);
						} else {
							textView_gone.setVisibility(View.GONE);
						}
						
			      LinearLayout layout = (LinearLayout) ViewHolder.get(view, R.id.getProductItem);
			      ImageView pic_image_small = (ImageView) ViewHolder.get(view, R.id.pic_image_small);
			      TextView productName = (TextView) ViewHolder.get(view, R.id.productName);
			      TextView productPrice = (TextView) ViewHolder.get(view, R.id.productPrice);
			      ImageView orderMinus = (ImageView) ViewHolder.get(view, R.id.order_minus);
			      ImageView orderAdd = (ImageView) ViewHolder.get(view, R.id.order_add);
			      TextView orderCount = (TextView) ViewHolder.get(view, R.id.order_count);

			      
			      String imageURL = "http://pic.shop.example/images/items/S/" + product.getImgName();
			      ImageLoader.getInstance().displayImage(imageURL, pic_image_small);
			      productName.setText(product.getProductName());
			      productPrice.setText(""+df.format(product.getPrice()));
			      // Count in the cart for this product code; 0 hides both the count and the minus
			      // button.
			      int pnum  = purchaseCartManager.getMapNumber(product.getProductCode());
		 
			      if(pnum == 0){
			    	
			    	  orderCount.setVisibility(View.GONE);
				      orderMinus.setVisibility(View.GONE);
			      }else{
			    	  
			    	  orderCount.setVisibility(View.VISIBLE);
				      orderMinus.setVisibility(View.VISIBLE);
			      }
			      
			    	//限制购买
					if(purchaseCartManager.isMaxLimitProductNum(product.getIsaccumulate())) { //如果是累加属性，则更改背景颜色哟
						orderAdd.setImageResource(R.drawable.order_num_add_bj); //增加购物车数量的背景更换 
					}else {
						orderAdd.setImageResource(R.drawable.order_num_add_fore); //增加购物车数量的背景更换 
					} 
			      
			      
			      orderCount.setText(pnum+"");
			      
			      
			      orderMinus.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Read again at click time, since the count captured at bind may be
							// stale after other taps changed the cart.
							int pnum  = purchaseCartManager.getMapNumber(product.getProductCode());
						   	  if(pnum != 0){
						   		 
						   		// The entry is built from the product with 1 as the third
						   		// constructor argument and handed to subMap together with the
						   		// product code.
						   		PurchaseCartData data = new PurchaseCartData(product.getProductName(), product.getPrice(), 1,
						   				product.getImgName(), product.getProductCode(), product.getProductId(),
						   				product.getUnit(), product.getProductType(), product.getIsaccumulate());
						   		purchaseCartManager.subMap(product.getProductCode(), data);
						   		//更新列表
						   		orderActivity.updateBottomStatus();
						   		
						   		// Re-binds every row so counts, minus buttons and add icons follow
						   		// the new cart state.
						   		notifyDataSetChanged(); 
						   		orderActivity.updateBottomPurchaseCartAdapter();
						   	  }
						}
					});	
			      
			      
	            
	            orderAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						PurchaseCartData data = new PurchaseCartData(product.getProductName(), product.getPrice(), 1,
				   				product.getImgName(), product.getProductCode(), product.getProductId(),
				   				product.getUnit(), product.getProductType(), product.getIsaccumulate());
						
						// Per-product cap checked before adding, by exact equality: with maxQty 3
						// and 3 in the cart, the toast shows and nothing is added.
						if(purchaseCartManager.getMapNumber(product.getProductCode()) == product.getMaxQty()) {
							Toast.makeText(mcontext, "已达到该产品的数量限制", Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
					} else if (purchaseCartManager.addMap(product.getProductCode(), data) == 0) {
						orderActivity.updateBottomStatus();
						notifyDataSetChanged(); //提醒更新
					   		orderActivity.updateBottomPurchaseCartAdapter();
					}	else {
						//数量限制
						ToastUtils.showOrderLimitAlertDialog(
								purchaseCartManager.getMaxNumber(), mcontext, false);
						notifyDataSetChanged(); 
					}
					}


				});		
		            
		            // 图片点击事件
		            pic_image_small.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						// 跳转到单独商品的详细页面
							Intent intent = new Intent(orderActivity,RailOrderShowOneMerchandiseDetail.class);
							Bundle bundleData = new Bundle();
							bundleData.putSerializable("productDetail", product);
							intent.putExtras(bundleData);
							// Intent.putExtras merges each bundle's keys into the intent's extras,
							// so the detail screen gets productDetail, trainInfo, trainNo and
							// queryDate side by side.
							Bundle bundleTrainInfo = new Bundle();
							bundleTrainInfo.putSerializable("trainInfo", orderActivity.trainInfo);
							intent.putExtras(bundleTrainInfo);
							intent.putExtra("trainNo", orderActivity.trainNo);
							intent.putExtra("queryDate", orderActivity.queryDate);
							// Started for a result, so the outcome comes back to the menu activity
							// under the SHOW_DETAIL request code.
							orderActivity.startActivityForResult(intent,RailOrderMenuMerchandiseActivity.SHOW_DETAIL);
						}
					});
		            
		         return view;  
    }




	private boolean checkOrderNum(final GetProductList product, PurchaseCartData data) {

		return false;
	}
    

	@Override
    public int getCount() {
            //返回adapter中数据的个数
            return mData.size();
    }



    @Override
    public Object getItem(int position) {
            //返回对应位置的数据
            return mData.get(position);
    }




    @Override
    public long getItemId(int position) {
            //返回当前位置的索引
            return position;
    }



	
    public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }  

    /**
     * Empties the caller's own list, since the constructor keeps it without copying, then redraws
     * the now empty list.
     */
    public void clear() {
		mData.clear();
		notifyDataSetChanged();

	}
    
}
