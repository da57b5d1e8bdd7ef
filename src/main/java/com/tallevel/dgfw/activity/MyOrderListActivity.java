/*
 * Shows the signed-in user's orders in a pull-to-refresh grid and opens the payment screen for a
 * chosen order. Each resume posts one JSON request for the whole list, and its response replaces
 * both the shared `lists` field and the adapter's contents. Pull-down and last-item events only
 * update `mPage` and post a message to `mhandler`, which ends the refresh animation and, after a
 * pull-down, requests the list again. A detail response is matched by order number to an entry
 * already in `lists`, takes the server's countdown, and is sent to `MyOrderDetailPayActivity`.
 */
package com.tallevel.dgfw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.MyOrderListAdapter;
import com.tallevel.dgfw.entity.personal.myorderlist.MyOrderData;
import com.tallevel.dgfw.entity.personal.myorderlist.OrderBean;
import com.tallevel.dgfw.entity.personal.myorderlist.OrderListBeans;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshBase;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshGridView;
import com.tallevel.dgfw.utils.Page;
import com.tallevel.dgfw.utils.ReflectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MyOrderListActivity extends BaseAsyncHttpActivity implements View.OnClickListener {
    private PullToRefreshGridView gridview_id;
    private MyOrderListAdapter myOrderListAdapter;
    private LinearLayout back_btn;
    /**
     * The last-item path never sends a request, so paging here only switches the "has next page"
     * flag off once the list is empty.
     */
    private Page mPage = new Page();//分页对象,用来判断是否有下一页
    /**
     * Used only as the `what` code for `mhandler`, so sharing the value 0 with `REQ_GET_ORDERLIST`
     * does not mix the two up.
     */
    private final static int REQUENST = 0;
    /**
     * Request codes passed to `mAsyncHttpControl` and compared in `onRequestSuccess` to tell the
     * list response from the detail response.
     */
    private static final int REQ_GET_ORDERLIST = 0;
    private static final int REQ_GET_ORDERDETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list);
        // `initView` must run before `initListener`, because the listeners are attached to the
        // views it looks up.
        initView();
        initListener();
    }

     @Override
    public void onResume() {
        // 加载数据
        initData();
        super.onResume();
    }

    @Override
    public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body)
    {
        Log.e("result",body);
        // The dialog is closed before parsing, so it also goes away when parsing throws.
        cancelProgressDialog();
        OrderBean orderDetailBean;
        switch (requestCode)
        {
            case REQ_GET_ORDERLIST:
                OrderListBeans orderBean = new OrderListBeans();
                try
                {
                    // `ReflectUtil.copy` fills a new bean of the given class from the parsed JSON,
                    // and the result replaces the empty instance created above.
                    orderBean = (OrderListBeans) ReflectUtil.copy(orderBean.getClass(), new JSONObject(body));
                    // Here the status is compared without regard to case, so "OK" and "ok" both
                    // count as success.
                    if(orderBean.getStatus().equalsIgnoreCase("ok"))
                    {
                        // The server returns every order at once, so the old entries are dropped
                        // instead of appending a page.
                        lists.clear();
                        lists.addAll(orderBean.getData());
                        myOrderListAdapter.clear();
                        myOrderListAdapter.addAll(lists);
                        myOrderListAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e)
                {

                }
                break;

            case REQ_GET_ORDERDETAIL:
                orderDetailBean = new OrderBean();
                try
                {
                    orderDetailBean = (OrderBean) ReflectUtil.copy(orderDetailBean.getClass(), new JSONObject(body));
                    if(orderDetailBean.getStatus().equalsIgnoreCase("ok"))
                    {
                        // The detail response supplies only the countdown, and every other field
                        // comes from the entry already held in `lists` for the same order number.
                        MyOrderData currData = getOrderData(orderDetailBean.getData().getOrderNo());
                        currData.setCountdown(orderDetailBean.getData().getCountdown());
                        showDetailActivity(currData);
                    }
                    else
                    {
                        Toast.makeText(this, orderDetailBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {

                }
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body)
    {
        cancelProgressDialog();
    }

    private void loadingdata(boolean isRefresh) {
        // A pull-down sets the flag to true first, so this check only blocks last-item events
        // after an empty list has switched it off.
        if (mPage.hasNextPage()) {
            if (isRefresh) {
                mPage.resetPageState();
            }

            // Posting with zero delay defers the work to `mhandler` until the current listener
            // callback has returned.
            mhandler.sendEmptyMessageDelayed(REQUENST, 0);
        }
    }

    private Handler mhandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case REQUENST:
                    // The refresh indicator is stopped first so it ends on every branch below.
                    gridview_id.onRefreshComplete();
                    if (lists == null || lists.size() == 0) {
                        if (mPage.currentPage == 1) {
                            myOrderListAdapter.clear();
                            myOrderListAdapter.notifyDataSetChanged();
                            Toast.makeText(MyOrderListActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            mPage.setHasNextPage(false);
                            break;
                        }
                    } else {
                        //下拉刷新时重新加载数据
                        if (mPage.isRefresh()) {
                            mPage.setRefresh(false);
                            // The refresh flag is cleared before `initData`, so this message does
                            // not trigger another request.
                            initData();
                        }
                        myOrderListAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };
    /**
     * Written by the list response and read by `mhandler` and `getOrderData`, all on the main
     * thread.
     */
    ArrayList<MyOrderData> lists = new ArrayList<MyOrderData>();
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }

    }

    private void showDetailActivity(MyOrderData data) {
        Intent orderDetailIntent = new Intent(MyOrderListActivity.this, MyOrderDetailPayActivity.class);
        Bundle data2 = new Bundle();
        data2.putSerializable("myorderdata", data);
        orderDetailIntent.putExtras(data2);
        // An order type of 9 passes "2" as `orderFlag`, and any other type, such as 3, passes "1".
        if(data.getOrderType()==9)
        {
            orderDetailIntent.putExtra("orderFlag", "2");
        }
        else
        {
            orderDetailIntent.putExtra("orderFlag", "1");
        }
        startActivity(orderDetailIntent);
    }

    private MyOrderData getOrderData(String orderNo)
    {
        // Returns the first entry whose order number matches, or null when the list has no such
        // order.
        for(MyOrderData data:lists)
        {
            if(data.getOrderNo().equals(orderNo))
            {
                return data;
            }
        }
        return null;
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initView() {
        gridview_id = (PullToRefreshGridView) findViewById(R.id.gridview_id);
        myOrderListAdapter = new MyOrderListAdapter(this);
        gridview_id.setAdapter(myOrderListAdapter);
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
    }

    @Override
    protected void initData() {
        //获取服务器数据
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // With a page size of 65535 and start index 0, a single request covers all of the user's
        // orders.
        paramsMap.put("pageCount", "65535");
        paramsMap.put("phoneNo", app.getPhone());
        paramsMap.put("startIndex", 0);

        // The map is turned into a JSON object string and sent as the POST body.
        String jsonStr = (new JSONObject((paramsMap))).toString();
        Log.e("我的订单", "http://203.0.113.10/dgfw/mobile.service/getOrderList");
        showProgressDialog();
        mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_GET_ORDERLIST, "http://203.0.113.10/dgfw/mobile.service/getOrderList", jsonStr);
    }

    public void getOrderDetail(String orderNo)
    {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("orderNo", orderNo);
            showProgressDialog();
            mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_GET_ORDERDETAIL, "http://203.0.113.10/dgfw/mobile.service/getOrderDetail", jsonObj.toString());
            } catch (Exception e) {

        }
    }

    @Override
    protected void initListener() {
        gridview_id.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                //下一页
                mPage.nextValid();
                mPage.setRefresh(false);
                loadingdata(false);
            }
        });
        //设置刷新监听
        gridview_id.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                //下拉刷新
                mPage.setHasNextPage(true);
                mPage.setRefresh(true);
                loadingdata(true);
            }
        });
        back_btn.setOnClickListener(this);
    }

    @Override
    protected void doRequset() {

    }
}
