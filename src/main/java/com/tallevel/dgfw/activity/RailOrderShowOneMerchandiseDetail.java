/*
 * Shows one product's details and lets the user put units of it in a cart shared through the
 * PurchaseCartManager singleton, with a bottom bar for total count and price and a cart list that
 * can be opened. initData reads the product from the "productDetail" extra and builds the
 * PurchaseCartData entry for it. Each click changes the manager by product code, then the update
 * methods read counts back from it to redraw the stepper, badge and list. The caller gets
 * RESULT_OK, and checkout opens SubmitOrder for a result that either refreshes this screen or
 * closes it.
 */
package com.tallevel.dgfw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.railOrder.BottomPurchaseCartAdapter;
import com.tallevel.dgfw.entity.train_order.GetProductList;
import com.tallevel.dgfw.entity.train_order.PurchaseCartData;
import com.tallevel.dgfw.entity.train_order.TrainInfo;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;

public class RailOrderShowOneMerchandiseDetail extends BaseAsyncHttpActivity implements View.OnClickListener {

	private ImageView back;
	private ImageView imgBig;
	private TextView addPurchaseCart;
	private RelativeLayout add_sub;
	private TextView unit;

	private ImageView shoppingCart;
	private TextView shoppingCartSmallCircle;
	private TextView settleAccounts2;

	private TextView purchaseMoney;

	// 商品名称
	private TextView productName;

	// 商品价格
	private TextView productPrice;

	// 减法键
	private ImageView orderMinus;

	// 数量
	private TextView orderCount;

	// 加法键
	private ImageView orderAdd;

	/**
	 * Set in initData from the intent extra; the click handlers and update methods use it without
	 * a null check, so initData must run before any of them.
	 */
	GetProductList product = null;
	/**
	 * Cart entry for this product, passed to the manager on every add and subtract; its number is
	 * reset to 1 before the first add.
	 */
	PurchaseCartData data = null;
	/**
	 * Singleton, so the cart outlives this screen; onResume and onActivityResult read it again
	 * because other screens may change it.
	 */
	PurchaseCartManager purchaseCartManager = PurchaseCartManager
			.getInstance();
	/**
	 * Last quantity of this product read from the manager by the two update methods.
	 */
	private int count = 0;

	/**
	 * Replaced by the manager's current value each time the cart list is rebuilt.
	 */
	ArrayList<PurchaseCartData> bottomLists = new ArrayList<PurchaseCartData>();

	ListView bottomListview2;
	BottomPurchaseCartAdapter bottomPurchaseCartAdapter = null;

	private LinearLayout merchandiseList2;
	private RelativeLayout purchaseList2;
	private RelativeLayout cleanAllList2;

	/**
	 * True while purchaseList2 is open; the cart button toggles it, and the back key, clear-all
	 * and a RESULT_OK return from checkout close it.
	 */
	private boolean isShowPurchaseList = false;

	/**
	 * Always two decimals with at least one integer digit, e.g. 5 gives "5.00" and 0.5 gives
	 * "0.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rail_order_show_mer_detail);
		// initView has to run first: initListener and initData both use the view fields it fills.
		initView();
		initListener();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes sure the caller gets RESULT_OK whenever this screen closes, so it can refresh its
		// own cart display.
		this.setResult(RESULT_OK);
		updateBottomStatus();
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] headers, String response) {
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] headers, String response) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the return from SubmitOrder is handled; RESULT_OK redraws this screen and closes
		// the list, and FROM_RailOrderOne closes this screen as well.
		if (requestCode == RailOrderMenuMerchandiseActivity.ToSubmitOrder) {
			if (resultCode == RESULT_OK) {
				updateCurrentShowquantity();
				updateBottomStatus();
				if (isShowPurchaseList) {
					purchaseList2.setVisibility(View.GONE);
					isShowPurchaseList = false;
				}

			} else if (resultCode == SubmitOrder.FROM_RailOrderOne) {
				this.finish();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_minus:
			// Above 1 only the count goes down; at exactly 1 it drops to 0 and the stepper is
			// swapped back for the add button; at 0 the cart is left as it is, but the bottom bar
			// is still redrawn.
			if (purchaseCartManager.getMapNumber(product.getProductCode()) > 1) {
				purchaseCartManager.subMap(product.getProductCode(), data);
				updateCurrentOneMerchandiseQuantity();
			} else if (purchaseCartManager.getMapNumber(product
					.getProductCode()) == 1) {
				purchaseCartManager.subMap(product.getProductCode(), data);
				updateCurrentOneMerchandiseQuantity();
				add_sub.setVisibility(View.GONE);
				addPurchaseCart.setVisibility(View.VISIBLE);
			}
			updateBottomStatus();
			updateBottomPurchaseCartAdapter();
			this.setResult(RESULT_OK);
			break;
		case R.id.order_add:
			// A return of 0 is the accepted path; any other value shows the limit dialog with
			// getMaxNumber and redraws the quantity as the manager holds it.
			if (purchaseCartManager.addMap(product.getProductCode(), data) == 0) {
				updateCurrentOneMerchandiseQuantity();
				updateBottomStatus();
				updateBottomPurchaseCartAdapter();
			} else {
				ToastUtils.showOrderLimitAlertDialog(
						purchaseCartManager.getMaxNumber(),
						RailOrderShowOneMerchandiseDetail.this, false);
				updateCurrentOneMerchandiseQuantity();
			}
			this.setResult(RESULT_OK);
			break;
		case R.id.addPurchaseCart:
			// The first add always starts from one unit, whatever number the shared entry held
			// before.
			data.setNumber(1);
			if (purchaseCartManager.addMap(product.getProductCode(), data) == 0) {
				updateBottomStatus();
				updateCurrentShowquantity();
			} else {
				ToastUtils.showOrderLimitAlertDialog(
						purchaseCartManager.getMaxNumber(),
						RailOrderShowOneMerchandiseDetail.this, false);
			}
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.cleanAllList2:
			System.out.println("+++++++++++++qing清空所有");
			// Empties the whole cart, not only this product, so the list is closed and the stepper
			// goes back to the add button.
			purchaseCartManager.clearAll();
			updateBottomStatus();
			purchaseList2.setVisibility(View.GONE);
			updateCurrentShowquantity();
			isShowPurchaseList = false;
			break;
		case R.id.settleAccounts_detail2:
			String trainNo = "";
			String queryDate = "";
			TrainInfo info = null;
			// Checkout runs only with a non-empty cart and forwards the trainNo, queryDate and
			// trainInfo extras this screen was started with.
			if (purchaseCartManager.getValue().size() != 0) {
				trainNo = getIntent().getStringExtra("trainNo");
				queryDate = getIntent().getStringExtra("queryDate");
				info = (TrainInfo) getIntent().getSerializableExtra("trainInfo");
				MobclickAgent.onEvent(context, "train_order_list_submit");
				Intent intent = new Intent(RailOrderShowOneMerchandiseDetail.this,
						SubmitOrder.class);
				Bundle bundleData = new Bundle();
				bundleData.putSerializable("trainInfo", info);
				intent.putExtras(bundleData);
				intent.putExtra("trainNo", trainNo);
				intent.putExtra("queryDate", queryDate);
				// Uses the same request code that onActivityResult checks, so the return from
				// SubmitOrder is recognised.
				startActivityForResult(intent, RailOrderMenuMerchandiseActivity.ToSubmitOrder);
			}
			break;
		case R.id.shoppingcart:
			updatePurchaseListStatus();
			break;
		default:
			break;
		}

	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		imgBig = (ImageView) findViewById(R.id.imgBig);
		addPurchaseCart = (TextView) findViewById(R.id.addPurchaseCart);
		add_sub = (RelativeLayout) findViewById(R.id.add_sub);
		unit = (TextView) findViewById(R.id.unit);
		shoppingCart = (ImageView) findViewById(R.id.shoppingcart);
		shoppingCartSmallCircle = (TextView) findViewById(R.id.shopping_cart_smallcircle_detail);
		settleAccounts2 = (TextView) findViewById(R.id.settleAccounts_detail2);
		purchaseMoney = (TextView) findViewById(R.id.purchaseMoney_detail);

		productName = (TextView) findViewById(R.id.productName);
		productPrice = (TextView) findViewById(R.id.productPrice);

		orderMinus = (ImageView) findViewById(R.id.order_minus);
		orderAdd = (ImageView) findViewById(R.id.order_add);

		// 商品数量
		orderCount = (TextView) findViewById(R.id.order_count);
		bottomListview2 = (ListView) findViewById(R.id.bottomListview2);
		merchandiseList2 = (LinearLayout) findViewById(R.id.merchandiseList2);
		purchaseList2 = (RelativeLayout) findViewById(R.id.purchaseList2);
		cleanAllList2 = (RelativeLayout) findViewById(R.id.cleanAllList2);
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void initData() {
		product = (GetProductList) getIntent().getSerializableExtra(
				"productDetail");
		data = new PurchaseCartData(product.getProductName(),
				product.getPrice(), 1, product.getImgName(),
				product.getProductCode(), product.getProductId(),
				product.getUnit(), product.getProductType(),
				product.getIsaccumulate());
		String imageURL = "http://pic.provider.example/images/items/B/"
				+ product.getImgName();
		ImageLoader.getInstance().displayImage(imageURL, imgBig);
		productName.setText(product.getProductName());
		unit.setText("包装：" + product.getUnit() + "装");
		productPrice.setText("" + df.format(product.getPrice()));
		updateCurrentShowquantity();
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		shoppingCart.setOnClickListener(this);
		settleAccounts2.setOnClickListener(this);
		addPurchaseCart.setOnClickListener(this);
		orderMinus.setOnClickListener(this);
		orderAdd.setOnClickListener(this);
		cleanAllList2.setOnClickListener(this);
	}

	@Override
	protected void doRequset() {

	}

	// 进入详情页，底部更新
	public void updateBottomStatus() {
		// Reads the total from the manager each time; at 0 the badge and the open list are hidden.
		int totalNum = purchaseCartManager.getMapTotalNumber();
		if (totalNum == 0) {
			shoppingCartSmallCircle.setVisibility(View.GONE);
			purchaseList2.setVisibility(View.GONE);
		} else {
			shoppingCartSmallCircle.setVisibility(View.VISIBLE);
		}
		shoppingCartSmallCircle.setText("" + totalNum);
		// For example, 3 units totalling 25.5 give "共3份  总计  ¥25.50".
		purchaseMoney.setText("共" + totalNum + "份  "
				+ "总计  ¥"
				+ String.format("%.2f", purchaseCartManager.getMapTotalPrice()));
	}

	// 更新当前商品加减按钮状态
	public void updateCurrentShowquantity() {
		// At 0 the add button shows; otherwise the stepper shows with count and minus visible.
		count = purchaseCartManager.getMapNumber(product.getProductCode());
		if (count == 0) {
			addPurchaseCart.setVisibility(View.VISIBLE);
			add_sub.setVisibility(View.GONE);
		} else {
			add_sub.setVisibility(View.VISIBLE);
			addPurchaseCart.setVisibility(View.GONE);
			orderCount.setText(count + "");
			isShow(View.VISIBLE);
		}
		// The add icon changes when the manager reports the limit for this product's accumulate
		// type.
		if (purchaseCartManager.isMaxLimitProductNum(product.getIsaccumulate()))
			orderAdd.setImageResource(R.drawable.order_num_add_bj);
		else
			orderAdd.setImageResource(R.drawable.order_num_add_fore);
	}

	// 显示或隐藏购物车列表
	public void updatePurchaseListStatus() {
		bottomLists = purchaseCartManager.getValue();
		// Works as a toggle: an open list or an empty cart closes it, otherwise a new adapter is
		// built and sized.
		if (isShowPurchaseList || bottomLists.size() == 0) {
			purchaseList2.setVisibility(View.GONE);
			isShowPurchaseList = false;
			merchandiseList2.setClickable(true);
			return;
		}
		isShowPurchaseList = true;
		purchaseList2.setVisibility(View.VISIBLE);
		bottomPurchaseCartAdapter = new BottomPurchaseCartAdapter(
				RailOrderShowOneMerchandiseDetail.this, bottomLists,
				R.layout.purchasecart_item);
		bottomListview2.setAdapter(bottomPurchaseCartAdapter);
		Compare5();
		bottomPurchaseCartAdapter.notifyDataSetChanged();
	}

	public void deletePurchaseListItem(int pos) {
	}

	public void updateBottomPurchaseCartAdapter() {
		// Rebuilt only while the list is open, so a closed list picks up changes the next time it
		// is opened.
		if (isShowPurchaseList) {
			bottomLists = purchaseCartManager.getValue();
			bottomPurchaseCartAdapter = new BottomPurchaseCartAdapter(
					RailOrderShowOneMerchandiseDetail.this, bottomLists,
					R.layout.purchasecart_item);
			bottomListview2.setAdapter(bottomPurchaseCartAdapter);
			Compare5();
			bottomPurchaseCartAdapter.notifyDataSetChanged();
		}
	}

	public void updateCurrentOneMerchandiseQuantity() {
		count = purchaseCartManager.getMapNumber(product.getProductCode());
		if (count == 0) {
			addPurchaseCart.setVisibility(View.VISIBLE);
			// Unlike updateCurrentShowquantity, this hides only count and minus at 0; the caller
			// hides add_sub itself.
			isShow(View.GONE);
		} else {
			isShow(View.VISIBLE);
			orderCount.setText(count + "");

		}
		if (purchaseCartManager.isMaxLimitProductNum(product.getIsaccumulate()))
			orderAdd.setImageResource(R.drawable.order_num_add_bj);
		else
			orderAdd.setImageResource(R.drawable.order_num_add_fore);

	}

	// 列表高度最多显示5项
	public void Compare5() {
		// Measures the first row with unspecified specs and sets the height to (row + divider) ×
		// min(size, 5); e.g. a 60px row with a 1px divider and 7 items gives 61 × 5 = 305.
		View item = bottomPurchaseCartAdapter.getView(0, null, bottomListview2);
		if (item != null) {
			item.measure(0, 0);

			int totalHeight = (item.getMeasuredHeight() + bottomListview2
					.getDividerHeight())
					* (bottomLists.size() < 5 ? bottomLists.size() : 5);
			android.view.ViewGroup.LayoutParams params = bottomListview2
					.getLayoutParams();
			params.height = totalHeight;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open cart list and only then leaves the screen; other keys go
			// to the default handling.
			if (isShowPurchaseList) {
				purchaseList2.setVisibility(View.GONE);
				isShowPurchaseList = false;
			} else {
				finish();
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Count and minus are always shown or hidden together.
	 */
	private void isShow(int status) {
		orderCount.setVisibility(status);
		orderMinus.setVisibility(status);
	}

}
