/*
 * Lets the user review the group products in the purchase cart for one train and submit them as a
 * single order. onCreate binds the views, fills them from the intent's train info and dates and
 * from the cart's group products, then wires the click handlers. A seat dialog and a delivery-time
 * dialog store the user's choices in fields and set flags. The confirm button checks the phone,
 * seat and time in that order, builds a JSON order from those fields, the cart list and the train
 * info, and posts it under GroupOrderSUBMIT. onRequestSuccess parses the reply and, on an "ok"
 * status, clears the group cart and opens the order payment screen.
 */
package com.tallevel.dgfw.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.railOrder.GroupOrderListAdapter;
import com.tallevel.dgfw.adapter.railOrder.MyListView;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.SeatBeans;
import com.tallevel.dgfw.entity.train_order.GerOrderData;
import com.tallevel.dgfw.entity.train_order.TrainInfo;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONArray;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.service.PurchaseCartProductKey;
import com.tallevel.dgfw.tools.SelectSeatInterface;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.StringUtil;
import com.tallevel.dgfw.widget.SelectDialog;
import com.tallevel.dgfw.widget.TimeSelectedDialog;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;

/**
 * 提交团体订单
 */
public class SubmitGroupOrder extends BaseAsyncHttpActivity implements View.OnClickListener {
    private EditText edit_phoneNo;
    private TextView subTitle_trainNo;
    private TextView subTitle_startStation, subTitle_endStation;
    private TextView bottom_sum, bottom_confirm;
    private TextView seat;// 选座位
    private TextView deliverTime;// 选择派送时间
    private TrainInfo accept_trainInfo = null;
    private String trainNo = null;
    private String queryDate = null;
    private String startStation = null, endStation = null;
    /**
     * Shared cart singleton; initData reads its group products and count, and a successful submit
     * clears its group part.
     */
    PurchaseCartManager purchaseCartManager = PurchaseCartManager.getInstance();
    /**
     * Snapshot of the cart's group products taken in initData; it backs the list adapter and is
     * walked again to build productList when submitting.
     */
    ArrayList<PurchaseCartProductKey> orderList = new ArrayList<>();
    GroupOrderListAdapter orderListAdapter = null;
    private ScrollView order_scroll;
    /**
     * Total item count shown in the bottom bar; submit sends nothing while it is zero.
     */
    private int totalNum = 0;
    private LinearLayout back_btn;
    private View showline;
    private MyListView orderListview;
    /**
     * Seat picked in SelectDialog through the setSeat callback; its coach number and seat string
     * go into the order JSON.
     */
    private SeatBeans seatinfo;
    private String serviceTime = null;
    /**
     * Delivery choice split into a date part ending in the day marker and a time part; filled by
     * the time dialog callback and read on submit.
     */
    private String[] dateSplit = new String[2];
    private boolean seatBoolean = false;//true：表示选择座位，false:没有选择座位
    private boolean serviceTimeBoolean = false;//true：表示选择派送服务，false:没有选择派送服务
    private String startDate;
    /**
     * Request code 0, passed with the submit POST and matched in onRequestSuccess to route the
     * reply.
     */
    private static final int GroupOrderSUBMIT = 0x000;
    /**
     * Single reusable toast wrapper, so quick repeated validation messages replace each other
     * instead of queueing.
     */
    private ToastShow toast = new ToastShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_grouporder);
        app = (MyApplication) getApplication();
        // Views must be bound before initData writes into them, and both must run before
        // initListener attaches handlers.
        initView();
        initData();
        initListener();
        setResult(RESULT_OK);
    }

    @Override
    public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body) {
        Log.e("RESULT", body);
        switch (requestCode) {
            case GroupOrderSUBMIT:
                cancelProgressDialog();
                GerOrderData orderdata = new GerOrderData();
                try {
                    // ReflectUtil.copy fills a new GerOrderData from the parsed JSON object; a
                    // malformed body lands in the JSONException branch below.
                    orderdata = (GerOrderData) ReflectUtil.copy(orderdata.getClass(), new JSONObject(body));
                    // Status is compared case-insensitively, so "OK" and "ok" both count as
                    // success.
                    if (orderdata.getStatus().equalsIgnoreCase("ok")) {
                        // Only the group part of the cart is cleared, since these products are now
                        // part of a placed order.
                        PurchaseCartManager.getInstance().clearGroup();
                        Intent orderDetailIntent = new Intent(this,MyOrderDetailPayActivity.class);
                        Bundle bundleData = new Bundle();
                        bundleData.putSerializable("myorderdata",orderdata.getData());
                        orderDetailIntent.putExtras(bundleData);
                        // Flag value "2" tells the detail screen this is a group booking.
                        orderDetailIntent.putExtra("orderFlag","2");//表示团体预定
                        startActivity(orderDetailIntent);
                        finish();
                        setResult(RESULT_OK);
                    } else {
                        Toast.makeText(this, "订单创建失败，请重新下单", Toast.LENGTH_LONG).show();
                    }
                } catch (ReflectException e) {
                    // Parse failures are only printed; the progress dialog is already closed
                    // above, so the screen stays usable.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body) {
        cancelProgressDialog();
        // Any failed request closes the progress dialog and shows a generic network error toast.
        Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initView() {
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        subTitle_trainNo = (TextView) findViewById(R.id.subTitle_trainNo);
        subTitle_startStation = (TextView) findViewById(R.id.subTitle_startStation);
        subTitle_endStation = (TextView) findViewById(R.id.subTitle_endStation);
        edit_phoneNo = (EditText) findViewById(R.id.edit_phoneNo);
        seat = (TextView) findViewById(R.id.seat);
        deliverTime = (TextView) findViewById(R.id.deliverTime);
        showline = findViewById(R.id.showline);
        orderListview = (MyListView) findViewById(R.id.orderListview);
        order_scroll = (ScrollView) findViewById(R.id.order_scroll);
        bottom_sum = (TextView) findViewById(R.id.bottom_sum);
        bottom_confirm = (TextView) findViewById(R.id.bottom_confirm);
    }

    @Override
    protected void initData() {
        queryDate = getIntent().getStringExtra("queryDate");
        startDate = getIntent().getStringExtra("startDate");
        // The train info extra is required here: its train number and stations fill the subtitle,
        // and it is read again on submit.
        accept_trainInfo = (TrainInfo) getIntent().getSerializableExtra("trainInfo");
        trainNo = accept_trainInfo.getTrainNo();
        startStation = accept_trainInfo.getStartStation();
        endStation = accept_trainInfo.getEndStation();
        subTitle_trainNo.setText(trainNo);
        subTitle_startStation.setText(startStation);
        subTitle_endStation.setText(endStation);
        // A logged-in user gets the phone field prefilled from their profile; it stays editable
        // and is validated on submit.
        if (app.isLogined()) {
            edit_phoneNo.setText(app.getUser_2().getPhoneNo());
        }
        // With products in the group cart the list and divider are shown; with none, the list
        // stays as laid out and the divider is hidden.
        orderList = (ArrayList) purchaseCartManager.getAllGroupProduct();
        if (orderList.size() != 0) {
            totalNum = purchaseCartManager.getAllGroupProductNum();
            order_scroll.setVisibility(View.VISIBLE);
            orderListview.setVisibility(View.VISIBLE);
            showline.setVisibility(View.VISIBLE);
            order_scroll.setVerticalScrollBarEnabled(false);
            orderListAdapter = new GroupOrderListAdapter(this, orderList, R.layout.orderlist_item);
            orderListview.setAdapter(orderListAdapter);
            orderListAdapter.notifyDataSetChanged();
        } else {
            order_scroll.setVisibility(View.VISIBLE);
            showline.setVisibility(View.GONE);
        }
        // Bottom bar shows the total quantity from the cart manager, for example 3 of one product
        // and 2 of another give 5 items.
        bottom_sum.setText("共" + totalNum + "份");
    }

    @Override
    protected void initListener() {
        back_btn.setOnClickListener(this);
        deliverTime.setOnClickListener(this);
        seat.setOnClickListener(this);
        bottom_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.seat:
                // Seat dialog: the callback writes the text into the seat view and sets
                // seatBoolean, while setSeat stores the SeatBeans used for coach and seat numbers.
                SelectDialog selectseatdialog = new SelectDialog(this);
                selectseatdialog.setCancelable(true);
                selectseatdialog.setCanceledOnTouchOutside(true);
                selectseatdialog.setListener(new SelectSeatInterface() {
                    @Override
                    public void callback(String data) {
                        seat.setText(data);
                        alpha(1f);
                        seatBoolean = true;
                    }

                    @Override
                    public void setSeat(SeatBeans seat) {
                        setSeatInfo(seat);
                    }
                });
                selectseatdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        alpha(1f);
                    }
                });
                // The activity window is dimmed to half opacity while the dialog is open; both the
                // callback and the dismiss listener restore it to full opacity.
                alpha(0.5f);
                selectseatdialog.show();
                // Once the dialog is shown, its window width is set to the full display width.
                Display seatDisplay = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams seatWin = selectseatdialog.getWindow().getAttributes();
                seatWin.width = seatDisplay.getWidth();
                selectseatdialog.getWindow().setAttributes(seatWin);
                break;
            case R.id.deliverTime:
                // The time dialog receives the query date and start date to build its choices.
                TimeSelectedDialog selectTimedialog = new TimeSelectedDialog(this, queryDate, startDate);
                selectTimedialog.setCancelable(true);
                selectTimedialog.setCanceledOnTouchOutside(true);

                selectTimedialog.setListener(new SelectSeatInterface() {
                    @Override
                    public void setSeat(SeatBeans seat) {
                    }

                    @Override
                    public void callback(String data) {
                        deliverTime.setText(data);
                        alpha(1f);
                        serviceTimeBoolean = true;
                        serviceTime = data;
                        // The chosen text is split on the day marker and the marker is put back on
                        // the first part, so it fits the yyyy年MM月dd日 pattern parsed on submit;
                        // whatever follows the marker becomes the delivery time.
                        dateSplit = data.split("日");
                        dateSplit[0] = dateSplit[0] + "日";
                    }
                });
                selectTimedialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        alpha(1f);
                    }
                });
                alpha(0.5f);

                selectTimedialog.show();
                Display timeDisplay = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams timeWin = selectTimedialog.getWindow().getAttributes();
                timeWin.width = timeDisplay.getWidth();
                selectTimedialog.getWindow().setAttributes(timeWin);

                break;
            case R.id.bottom_confirm:
                // Checks run in a fixed order, phone, then seat, then delivery time, so the user
                // sees one prompt at a time.
                if (checkout()) {
                    if (seatBoolean == false) {
                        toast.toastShow("请选择您的座位");
                    } else if (serviceTimeBoolean == false) {
                        toast.toastShow("请选择派送时间");
                    } else {
                        if (totalNum != 0) {
                            JSONObject orderdetail = new JSONObject();
                            try {
                                // deliverType is always sent as 0 from this screen.
                                orderdetail.put("deliverType", 0);
                                orderdetail.put("coachNo", seatinfo.getCoachNo());
                                orderdetail.put("seatNo", seatinfo.getSeatStr());
                                // isLoginCustomer mirrors the app's current login state at submit
                                // time, not at screen creation.
                                if (app.isLogined()) {
                                    orderdetail.put("isLoginCustomer", true);
                                } else {
                                    orderdetail.put("isLoginCustomer", false);
                                }
                                orderdetail.put("phoneNo", edit_phoneNo.getText().toString().trim());
                                // The phone number is saved to Hawk under train_order_phone_no
                                // before the request is sent, whatever the server later answers.
                                Hawk.put("train_order_phone_no", edit_phoneNo.getText().toString().trim());

                                Calendar calendar = Calendar.getInstance();
                                // The date part is reparsed from the Chinese year-month-day form
                                // and reformatted as yyyy-MM-dd for preOrderDate.
                                calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日").parse(dateSplit[0]));
                                System.out.println("===========" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                                orderdetail.put("preOrderDate", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                                orderdetail.put("preOrderTime", dateSplit[1]);
                                JSONArray product = new JSONArray();
                                // Each cart entry becomes one productList item carrying its
                                // product code, product id and quantity.
                                for (int i = 0; i < orderList.size(); i++) {
                                    JSONObject productdetail = new JSONObject();
                                    productdetail.put("productCode", orderList.get(i).getProductCode());
                                    productdetail.put("productId", orderList.get(i).getProductId());
                                    productdetail.put("qty", orderList.get(i).getNumber());
                                    product.put(productdetail);
                                }
                                orderdetail.put("productList", product);
                                // Train info is read again from the intent for the bureau and the
                                // start-end station description.
                                accept_trainInfo = (TrainInfo) getIntent().getSerializableExtra("trainInfo");
                                orderdetail.put("trainDate", queryDate);
                                orderdetail.put("bureau", accept_trainInfo.getBureau());
                                orderdetail.put("stationDesc", accept_trainInfo.getStartStation() + "-" + accept_trainInfo.getEndStation());
                                orderdetail.put("trainNo", trainNo);
                                String jsonStr = orderdetail.toString();
                                // The progress dialog opened here is closed in onRequestSuccess or
                                // onRequestFailure.
                                showProgressDialog();
                                mAsyncHttpControl.addAsyncHttpJsonPostRequest(GroupOrderSUBMIT, "http://203.0.113.10/dgfw/mobile.service/submitOrder", jsonStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for a non-empty phone of 11 digits starting with 1 and then 3, 5, 7, 8 or
     * 9; for example 13812345678 passes and 12812345678 fails. Otherwise it shows the matching
     * toast and returns false.
     */
    public boolean checkout() {
        boolean flag = false;
        if (edit_phoneNo.getText().toString().trim().equals("")) {
            toast.toastShow("手机号码不能为空！");
        } else if (!StringUtil.isMatcherFinded("^[1][35789]\\d{9}$", edit_phoneNo.getText().toString().trim())) {
            toast.toastShow("手机号码不正确！");
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void doRequset() {

    }

    /**
     * Called from the seat dialog's setSeat callback; the stored seat is read when the order is
     * built.
     */
    public void setSeatInfo(SeatBeans seatInfo) {
        this.seatinfo = seatInfo;
    }

    /**
     * 改变整个界面透明度
     */
    public void alpha(float alpha) {
        // Changing alpha on the window attributes dims or restores the whole activity window, with
        // 1 as fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private class ToastShow {
        private Context context;
        private Toast toast;

        public ToastShow() {
            toast = null;
        }

        public void toastShow(String msg) {
            // The first call creates the Toast; later calls change its text and show the same
            // instance again.
            if (toast == null) {
                toast = Toast.makeText(SubmitGroupOrder.this, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

}
