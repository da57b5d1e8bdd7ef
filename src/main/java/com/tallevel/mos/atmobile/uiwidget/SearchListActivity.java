/*
 * Shows a searchable list of cities for the user to pick from and returns the choice to the caller
 * as a JSON string. The city list comes in as JSON in the launching intent. It is parsed into a
 * sorted master list, and a filtered copy of that list is what the adapter displays; each city's
 * districts are fetched from the server on demand and spliced in below it. At the same time a
 * location listener and a reverse geocoder work out the user's current city and show it as a
 * tappable shortcut. Worker threads hand results back to the main thread through handlers, and the
 * overlay letter view added to the window is removed on every exit path.
 */
package com.tallevel.mos.atmobile.uiwidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.f.AppProps;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.net.HttpClientProxy;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.sydedex.apps.IONSetLocation;
import com.sydedex.apps.MyGaodeListen;
import com.sydedex.apps.MyGaodeLocationManager;
import com.sydedex.mapapi.geocoder.Geocoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchListActivity extends Activity {
    /**
     * Intent extra holding the JSON city list; the chosen city comes back under KEY_RESULT.
     */
    public static final String INTENT_EXTRA_KEY = "option";                          //接收传过来的目的城市列表
    /**
     * What codes that initCode's worker thread posts to codehandler; only GEOCODER_RESULT with a
     * non-null address list leads to a city match, and any other code shows the failure text.
     */
    public static final int GEOCODER_RESULT = 3000;
    public static final int ERROR = 1001;
    /**
     * initListData always sets orderType to ORDER_TYPE_OUT_TAKE, which is the value that makes it
     * build subItemList for district expansion.
     */
    public static final int ORDER_TYPE_OUT_PACK = 1;                                    //外带订单
    public static final int ORDER_TYPE_OUT_TAKE = 2;                                    //外送订单
    /**
     * Message codes handled by MyHandler, which lets worker threads ask for an adapter refresh or
     * a search-text clear on the main thread.
     */
    private static final int MSG_NOTIFY_DATA_SET_CHANGED = 1;
    private static final String KEY_TITLE = "title";
    private static final String KEY_ORDER_TYPE = "orderType";
    private static final String KEY_HOT_CITIES = "hotCity";
    private static final String KEY_DISTRICT_ID = "districtcode";
    private static final String KEY_DISTRICT_NAME = "districtName";
    /**
     * KEY_TEXT and KEY_DISTRICT_NAME2 hold the same key, "name"; one reads city entries and the
     * other reads district entries.
     */
    private static final String KEY_DISTRICT_NAME2 = "name";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_CITY_ID = "id";
    private static final String KEY_TEXT = "name";
    private static final String KEY_CITY_NAME = "cityName";
    private static final String KEY_KEYWORDS = "pinyin";
    private static final String KEY_DATA = "data";
    private static final int MSG_CLEAR_SEARCH_TXT = 2;
    private static final String KEY_RESULT = "result";                              //返回所选城市
    private static final String TAG = "SearchListActivity";
    private TextView location;                                              //定位的城市
    private TextView titleTxt;                                              //标题
    private ListView list;                                                  //城市列表
    private EditText searchText;                                            //查询关键字
    private ImageButton clearBtn;                                           //清除关键字按钮
    private KeyboardBasedFrameLayout mKeyboardBasedFrameLayout;             //键盘浮动窗口
    private ImageButton backBtn;                                            //返回按钮
    private SideBar indexBar;                                               //右侧字母索引
    private TextView mDialogText;                                           //拖动字母后，屏幕中间显示的区域
    private WindowManager mWindowManager;                                   //浮动窗口
    private String title;                                                   //标题
    private int orderType;

    /**
     * city, id and keywords are parallel arrays indexed like the "items" JSON array, filled during
     * parsing.
     */
    private String[] city;                                                  //所有城市名
    private String[] id;                                                    //城市id
    private String[][] keywords;                                            //城市拼音

    private JSONObject object;                                              //目的城市列表的JSON对象
    private List<Address> address;
    private MyAdapter adapter;                                              //数据适配器
    private ArrayList<Content> listitem;                                    //显示的列表数据内容
    /**
     * Master list of all cities in sorted order; listitem is rebuilt from it on each filter
     * change, and subItemList is indexed by the same positions.
     */
    private ArrayList<Content> originitem;                                  //原始的列表数据内容
    /**
     * Element i holds the districts of originitem.get(i); it starts as empty lists and is filled
     * lazily by getDistrictsFromJsonInPosition.
     */
    private List<List<Content>> subItemList;                                //区域列表的内容
    private Content cityContent;                                            //当前选中的城市
    private Handler mHandler;                                               //消息处理函数
    /**
     * True between onResume and onPause; adapter refreshes are skipped while it is false.
     */
    private boolean stillActive;                                            //是否进行中
    /**
     * Displayed-list index of the city whose districts are expanded, or -1 when none are; a value
     * other than -1 tells removeTempDistrictsFromList that district rows are present.
     */
    private int curPointCityPosition;                                       //包含上一级点击项的位置
    private Geocoder mGeoCoder;                                                //地图API
    private Content locationContent;                                        //当前城市
    private MyGaodeListen mGaodeLocationListen;
    private MyGaodeLocationManager mGaodeLocationManager;
    private Context mContext;
    /**
     * Set once a reverse-geocode has been started, from either the cached coordinates or a fresh
     * fix, so the geocoder runs at most once per initLogic.
     */
    private boolean isSetLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, which initView calls, so this
        // order cannot be swapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // initView runs before initData, so listitem is still null when initLogic starts locating.
        // The geocode result arrives through codehandler on the main looper only after onCreate
        // returns, by which time the list is filled.
        initView();
        initData();
        initListData();                                                         //初始化列表数据
        draw();                                                                 //绘制列表
        setViewListener();                                                      //设置事件监听
        setTopItem();                                                           //设置列表的选中项的位置
    }

    /**
     * 活动继续
     */
    @Override
    protected void onResume() {
        // Marks the activity as visible so notifyAdapterDataChangedThreadSafely will redraw the
        // list.
        stillActive = true;
        super.onResume();
    }

    /**
     * 活动暂停
     */
    @Override
    protected void onPause() {
        // Location updates are stopped here; they are registered only in initLogic, which runs
        // from onCreate.
        onMapDestroy();
        stillActive = false;
        // getCurrentFocus can return null when no view has focus; the resulting exception is
        // caught and logged rather than ending onPause early.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            getLogger().warn(e.toString(), e);
        }
        super.onPause();
    }

    /**
     * 活动销毁
     */
    @Override
    protected void onDestroy() {
        onMapDestroy();
        super.onDestroy();
    }

    /**
     * 移除浮动窗口到用户界面
     */
    private void removeDialogText() {
        // The overlay view added in initView must be removed before the activity goes away.
        // removeView throws if the view is already gone, so repeated calls from several exit paths
        // are caught and logged.
        try {
            mWindowManager.removeView(mDialogText);
        } catch (Exception e) {
            getLogger().warn(e.toString(), e);
        }
    }

    /**
     * 初始化输入窗口
     */
    private void initView() {
        setContentView(R.layout.search_list);

        titleTxt = (TextView) findViewById(R.id.titlebar_title);
        location = (TextView) findViewById(R.id.location);
        location.setText("正在定位当前城市…");
        indexBar = (SideBar) findViewById(R.id.sideBar);
        searchText = (EditText) findViewById(R.id.search_edit);
        mKeyboardBasedFrameLayout = (KeyboardBasedFrameLayout) findViewById(R.id.kbd_layout);
        clearBtn = (ImageButton) findViewById(R.id.search_clear);
        backBtn = (ImageButton) findViewById(R.id.btnBack);
        list = (ListView) findViewById(R.id.list);
        // Letter bubble shown in the middle of the screen while the SideBar is dragged; it starts
        // invisible and the SideBar controls it through setTextView.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The overlay cannot take focus or touches, so it never blocks the list beneath it.
        LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);

        LinearLayout search_location = (LinearLayout) findViewById(R.id.search_location);
        search_location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // locationContent stays null until a geocoded city has matched a list entry, so
                // tapping the row before then does nothing.
                if (locationContent != null) {
                    seachOK(locationContent);
                }
            }
        });
        initLogic(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        listitem = new ArrayList<Content>();
        curPointCityPosition = -1;
        // MyHandler is bound to the current thread's looper, which is the main thread here because
        // this runs from onCreate, so messages sent from worker threads are handled on the UI
        // thread.
        mHandler = new MyHandler(Looper.myLooper(), new WeakReference<SearchListActivity>(this));
    }

    /**
     * 初始化列表数据
     */
    private void initListData() {
        Bundle bundle = getIntent().getExtras();
        // Missing or malformed JSON ends in the JSONException handler, which shows a toast,
        // cancels and finishes the activity.
        String jsonStr = bundle.getString(INTENT_EXTRA_KEY);
        try {
            object = new JSONObject(jsonStr);
            orderType = ORDER_TYPE_OUT_TAKE;

            title = object.optString(KEY_TITLE);
            // Hot cities are listed first and all share the section letter from
            // R.string.hot_cities; the same city can also appear again under its pinyin letter
            // from "items".
            JSONArray hotCities = object.getJSONArray(KEY_HOT_CITIES);
            String hotCitiesStr = getString(R.string.hot_cities);

            if (hotCities != null) {
                int len = hotCities.length();

                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = hotCities.getJSONObject(i);
                    String name = jsonObject.getString(KEY_TEXT);
                    String id = String.valueOf(jsonObject.getInt(KEY_CITY_ID));
                    String key = jsonObject.getString(KEY_KEYWORDS);
                    String[] kw = new String[1];
                    kw[0] = key;
                    Content m = new Content(hotCitiesStr, name, id, kw);
                    m.setType(1);
                    listitem.add(m);
                }
            }

            JSONArray items = object.getJSONArray(KEY_ITEMS);
            int len = items.length();
            city = new String[len];
            id = new String[len];
            keywords = new String[len][];

            // Each item needs "name", integer "id" and "pinyin"; a missing key throws
            // JSONException and aborts the whole list.
            for (int i=0; i < len; i++) {
                city[i] = items.getJSONObject(i).getString(KEY_TEXT);
                id[i] = String.valueOf(items.getJSONObject(i).getInt(KEY_CITY_ID));
                String key = items.getJSONObject(i).getString(KEY_KEYWORDS);
                keywords[i] = new String[1];
                String letter = null;

                // This loop runs exactly once. keywords[i] holds the single pinyin string, and
                // letter is its first character in upper case, so "beijing" gives "B". An empty
                // pinyin string makes substring throw StringIndexOutOfBoundsException, which the
                // JSONException handler does not catch.
                for (int j = 0; j < 1; j++) {
                    keywords[i][j] = key;
                    if (letter == null) {
                        letter = keywords[i][j].substring(0, 1).toUpperCase();
                    }
                }

                Content m = new Content(letter, city[i], id[i], keywords[i]);
                m.setType(1);
                listitem.add(m);
            }

            // Sorting happens before the clone, so originitem and therefore the subItemList
            // indices follow the sorted order.
            Collections.sort(listitem, new PinyinComparator(this));
            // ArrayList.clone is shallow: both lists share the same Content objects, which lets
            // indexOf and contains match entries across them.
            originitem = (ArrayList<Content>) listitem.clone();

            // One empty district list is created per master entry so subItemList.get(i) is valid
            // for every city index.
            if (ORDER_TYPE_OUT_TAKE == orderType) {         //外送订单，需要立即生成二级数据结构
                subItemList = new ArrayList<List<Content>>();

                for (int i=0; i < originitem.size(); i++) {
                    subItemList.add(new ArrayList<Content>());
                }
            }
            String cityId = null;
            if (!TextUtils.isEmpty(cityId)) {
                cityContent = findCityByCityId(cityId);
            }
        } catch (final JSONException e) {
            Toast.makeText(this, R.string.get_city_list_fail, Toast.LENGTH_SHORT).show();
            removeDialogText();
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * 设置绘制数据
     */
    private void draw() {
        // Runs after initListData even if it called finish(); title may then be null and the
        // adapter gets whatever listitem holds.
        titleTxt.setText(title);

        adapter = new MyAdapter(this, listitem);                    //数据适配器
        list.setAdapter(adapter);
        indexBar.setListView(list);
    }

    /**
     * 设置查询事件监听
     */
    private void setViewListener() {
        /** 查询事件 **/
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores the full master list, a non-empty one filters it. In
                // both cases the redraw goes through the handler rather than running inline.
                if (TextUtils.isEmpty(s)) {
                    generateData(null);
                    sendHandlerMsg(MSG_NOTIFY_DATA_SET_CHANGED);                     //数据发生变化
                    clearBtn.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    generateData(s.toString());
                    sendHandlerMsg(MSG_NOTIFY_DATA_SET_CHANGED);                     //数据发生变化
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        /** 键盘弹出时设置索引区域的显示与否 **/
        mKeyboardBasedFrameLayout.setOnKeyboardStateChangeListener(new KeyboardStateChangeListener());
        /** 清除事件 **/
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The clear goes through the handler; setting the text to "" fires onTextChanged,
                // which restores the full list and hides this button.
                sendHandlerMsg(MSG_CLEAR_SEARCH_TXT);
            }
        });
        /** 返回事件 **/
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removeDialogText();
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
    }

    /**
     * index refers to the current listitem, which may be filtered or have district rows inserted,
     * so it is not an index into originitem.
     */
    public void cityOnClick(int index) {
        Content distContent = listitem.get(index);
        seachOK(distContent);
    }

    /**
     * Builds the result {"id": int, "name": ..., "pinyin": first keyword or ""}, returns it with
     * RESULT_OK, and finishes. The content's id must parse as an integer for Integer.valueOf.
     */
    private void seachOK(Content distContent) {
        JSONObject obj = new JSONObject();

        try {
            // A JSONException from put cancels the result instead of returning partial data.
            obj.put(KEY_CITY_ID, Integer.valueOf(distContent.getId()));
            obj.put(KEY_TEXT, distContent.getName());
            String key = "";
            if (distContent.getKeywords() != null && distContent.getKeywords().length > 0) {
                key = distContent.getKeywords()[0];
            }
            obj.put(KEY_KEYWORDS, key);
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT, obj.toString());
            setResult(RESULT_OK, intent);
            // The overlay is removed before finish on both the success and failure paths.
            removeDialogText();
            Set<String> set = new HashSet<String>();
            set.add(distContent.getName());
            IResourceManager rs = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
            finish();
        } catch (JSONException e) {
            removeDialogText();
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * 设置列表的选中项的位置
     */
    private void setTopItem() {
        // cityContent is null unless a preselected city was found, and in that case the list is
        // left at the top.
        if (cityContent != null) {
            int indexOfListCity = listitem.indexOf(cityContent);

            if (ORDER_TYPE_OUT_PACK == orderType) {

                if ((indexOfListCity >= 0) && (indexOfListCity < listitem.size())) {
                    list.setSelection(indexOfListCity);
                }
            } else if (ORDER_TYPE_OUT_TAKE == orderType) {
                // At this point listitem still equals originitem in content and order, so
                // indexOfListCity is also valid as a subItemList index, which is why it is passed
                // as both arguments below.
                if ((indexOfListCity >= 0) && (indexOfListCity < listitem.size())) {
                    // No cached districts means a server fetch, which inserts the rows and scrolls
                    // asynchronously. Cached districts are inserted straight after the city row
                    // instead.
                    if (subItemList.get(indexOfListCity).size() == 0) {
                        addDistrictsByCityAndShow(cityContent, indexOfListCity, indexOfListCity);

                    } else {
                        insertListItemToDestList(listitem, subItemList.get(indexOfListCity), indexOfListCity);
                        sendHandlerMsg(MSG_NOTIFY_DATA_SET_CHANGED);
                        list.setSelection(indexOfListCity);
                    }
                    // Recorded so the next filter change first strips the inserted district rows.
                    curPointCityPosition = indexOfListCity; //保存顶级项
                }
            }
        }
    }

    /**
     * 在主线程中通知列表数据发生变化
     */
    public synchronized void notifyAdapterDataChangedThreadSafely() {
        // Holds both the activity monitor and the listitem monitor while the adapter re-reads the
        // list; nothing is redrawn while the activity is paused.
        synchronized (listitem) {
            try {
                if (stillActive) {
                    list.requestLayout();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                getLogger().warn(e.toString(), e);
            }
        }
    }

    /**
     * 清除查询文字
     */
    public void clearSearchTxt() {
        // Triggers the TextWatcher, so this also rebuilds the list.
        searchText.setText("");
    }

    /**
     * 捕获用户按下返回键的事件
     */
    @Override
    public void onBackPressed() {
        // Cancels without a result and removes the overlay before the default back handling
        // finishes the activity.
        try {
            removeDialogText();
        } catch (Exception e) {
            getLogger().warn(e.toString(), e);
        }
        setResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }

    /**
     * 根据区域寻找城市
     */
    private Content findCityByDistrict(Content distContent) {
        // Returns the master city whose district list contains the given district, matched by
        // Content equality, or null if none does.
        Content content = null;

        if (distContent != null) {
            for (int i = 0; i < subItemList.size(); i++) {
                List<Content> distList = subItemList.get(i);

                if (distList.contains(distContent)) {
                    if (i < originitem.size()) {
                        content = originitem.get(i);
                        break;
                    }
                }
            }
        }
        return content;
    }

    /**
     * 根据城市id，在相应的列表中寻找城市
     */
    private Content findCityByCityId(String cityId) {
        // Linear search of originitem by id string, so the first match wins when ids repeat (for
        // example a hot city and the same city under its letter).
        Content content = null;

        if (!TextUtils.isEmpty(cityId) && originitem != null) {
            for (Content cont : originitem) {
                if (cityId.equals(cont.getId())) {
                    content = cont;
                    break;
                }
            }
        }
        return content;
    }

    /**
     * 根据城市id和区域id，在相应的列表中寻找区域
     */
    private Content findDistrictByCityIdAndContentID(String cityId, String districtId) {
        // Finds the city by id, then searches its cached districts by district id. It returns null
        // if the city is unknown, its districts were never fetched, or districtId is empty.
        Content content = null;

        if (originitem != null || subItemList != null) {
            Content cityContent = findCityByCityId(cityId);

            if (cityContent != null) {
                int indexOfCity = originitem.indexOf(cityContent);

                if (indexOfCity >= 0 && indexOfCity < originitem.size()) {
                    List<Content> districtList = subItemList.get(indexOfCity);

                    if (districtList != null && !TextUtils.isEmpty(districtId)) {
                        for (Content cont : districtList) {
                            if (districtId.equals(cont.getId())) {
                                content = cont;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return content;
    }

    /**
     * 生成需要显示的数据
     */
    private void generateData(String filter) {
        // District rows are stripped before clearing, and the expansion index is reset so
        // setTopItem or a later fetch starts from a flat city list.
        removeTempDistrictsFromList();
        curPointCityPosition = -1;
        listitem.clear();

        // Case-insensitive substring match on the name or any keyword. For example, "jing" keeps a
        // city whose pinyin is "beijing" and one whose pinyin is "nanjing".
        if (filter != null) {
            String s = filter.toLowerCase();
            int len = originitem.size();

            for (int i=0; i < len; i++) {
                Content tmp = originitem.get(i);
                String city = tmp.getName();
                String[] kw = tmp.getKeywords();

                // The name is tested first; keywords are checked only when the name does not
                // match, and the break keeps each city from being added more than once.
                if (city.toLowerCase().indexOf(s) == -1) {

                    for (int j = 0; j < kw.length; j++) {

                        if (kw[j].toLowerCase().indexOf(s) != -1) {
                            listitem.add(tmp);
                            break;
                        }
                    }
                } else {
                    listitem.add(tmp);
                }
            }
        } else {
            int len = originitem.size();
            for (int i=0; i < len; i++) {
                listitem.add(originitem.get(i));
            }
        }
    }

    /**
     * 从显示列表中减除临时区域数据
     */
    private void removeTempDistrictsFromList() {
        // Only type-2 (district) rows are removed, and only when a city is marked expanded; city
        // rows (type 1) are kept.
        if (curPointCityPosition != -1) {
            Iterator<Content> it = listitem.iterator();

            while (it.hasNext()) {
                Content cont = it.next();

                if (2 == cont.getType()) {                  //区域项
                    it.remove();
                }
            }
        }
    }

    /**
     * 根据城市名称添加区域
     */
    private void addDistrictsByCityAndShow(final Content cityContent, final int originIndex, final int relatIndex) {
        // The dialog is not cancelable and is dismissed only by the worker thread's finally block
        // or by the non-200 branch.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_text));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The endpoint URL is assembled from the AppProps server protocol, address, port
                // and virtual directory.
                String host = AppProps.singleton().getServerProtocol() + "://" + AppProps.singleton().getServerAddress()+":"+AppProps
                        .singleton().getServerPort()+ AppProps.singleton().getVirtualDir() + "/api/mu/mobile/invokeService";
                HttpPost hp = new HttpPost(host);
                try {
                    // Inner request payload asking the "getDistrictsbyCity" service for the city's
                    // id. It is nested under "data" in the outer envelope built below.
                    String itemStr = "{\"serviceName\":\"getDistrictsbyCity\"," +
                            "\"inputData\":{\"citycode\":\"" + cityContent.getId() +
                            "\"},\"handleSessionLost\":false,\"timeOut\":10000}";
                    String deviceType = "Phone";
                    String locale = "zh";
                    String platform = "Android";
                    String mobile = "PHHS_MOS";
                    String dataType = "JSON";
                    String req = "{\"deviceType\":\"" + deviceType + "\"," +
                            "\"language\":\"" + locale + "\"," +
                            "\"platform\":\"" + platform + "\"," +
                            "\"mobilet\":\"" + mobile + "\"," +
                            "\"dataType\":\"" + dataType + "\"," +
                            "\"data\":" + itemStr + "}";
                    try {
                        hp.setEntity(new StringEntity(req, "UTF-8"));
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        getLogger().warn(e.toString(), e);
                    }
                    HttpClientProxy c = Utils.getHttpClient(SearchListActivity.this);
                    HttpParams params = hp.getParams();
                    // Connection and socket timeouts of 10000 ms each, matching the timeOut value
                    // sent in the payload.
                    params.setParameter("http.connection.timeout", 10000);
                    params.setParameter("http.socket.timeout", 10000);
                    HttpResponse hr = c.execute(hp);
                    if (hr.getStatusLine().getStatusCode() != 200) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                    HttpEntity he = hr.getEntity();
                    String resultString = EntityUtils.toString(he, "UTF-8");
                    he.consumeContent();
                    c.close();
                    JSONObject result = (JSONObject) new JSONTokener(resultString).nextValue();

                    // The response must be a JSON object with "status" equal to "ok". Its "data"
                    // array is parsed into subItemList[originIndex] on this worker thread, and
                    // only the insertion into the displayed list runs on the UI thread.
                    if (result.getString("status").equals("ok")) {
                        getDistrictsFromJsonInPosition(resultString, originIndex);                      //获取城市拥有的区域数据
                        // The adapter's list changes on the UI thread, before the redraw that the
                        // handler message sent in finally asks for.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                insertListItemToDestList(listitem, subItemList.get(originIndex), relatIndex);   //列表中添加城市拥有的区域项
                            }
                        });
                    }
                } catch (JSONException e) {
                    getLogger().warn(e.toString(), e);
                } catch (ClientProtocolException e) {
                    getLogger().warn(e.toString(), e);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(SearchListActivity.this, R.string.can_not_connect_to_server, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    getLogger().warn(e.toString(), e);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(SearchListActivity.this, R.string.can_not_connect_to_server, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on success and on failure alike: the list is redrawn, the dialog is
                    // closed and the list scrolls to the city row at relatIndex.
                    sendHandlerMsg(MSG_NOTIFY_DATA_SET_CHANGED);                               //数据发生变化

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            list.setSelection(relatIndex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 从Json格式的数据源中获取区域数据，存入相应位置的列表
     */
    private void getDistrictsFromJsonInPosition(String json, int position) {
        // position must be a valid subItemList index; JSON parsing errors are logged and leave
        // whatever districts were already appended.
        if (json != null && position >= 0 && position <= (subItemList.size() - 1)) {
            List<Content> subList = subItemList.get(position);
            Content cityContent = originitem.get(position);

            try {
                JSONObject jobj = new JSONObject(json);
                JSONArray jArray = jobj.getJSONArray(KEY_DATA);

                for (int i=0; i < jArray.length(); i++) {
                    JSONObject disObj = jArray.getJSONObject(i);
                    // Each district borrows its city's section letter and keywords, so it sorts
                    // under the same index letter and matches the same pinyin search as its city.
                    Content distContent = new Content(cityContent.getLetter(), disObj.getString(KEY_DISTRICT_NAME2),
                            disObj.getString(KEY_DISTRICT_ID), cityContent.getKeywords());
                    distContent.setType(2);                                                     //区域项
                    subList.add(distContent);
                }
            } catch (JSONException e) {
                getLogger().warn(e.toString(), e);
            }
        }
    }

    /**
     * 插入列表的内容到目标列表指定的位置
     * @param destList 目标列表
     * @param srcList 准备插入的列表
     * @param position 插入到的位置
     */
    private void insertListItemToDestList(List<Content> destList, List<Content> srcList, int position) {
        // srcList is inserted right after position; for a city at position 3 with two districts,
        // the districts become rows 4 and 5. An out-of-range position inserts nothing.
        if (destList != null && srcList != null && (position >= 0) && (position <= destList.size() - 1)) {
            destList.addAll(position + 1, srcList);
        }
    }

    /***
     * 发送消息
     * @param what 消息内容
     */
    private void sendHandlerMsg(int what) {
        // Message.obtain reuses a pooled Message; mHandler delivers it on the main looper whatever
        // thread calls this.
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * 获得自定义的Logger
     */
    private static Logger getLogger() {
        return Logger.getLogger(TAG);
    }

    /**
     * 处于键盘活动时，视图需要改变的时间回调
     */
    private class KeyboardStateChangeListener implements KeyboardBasedFrameLayout.OnKeyboardStateChangeListener {
        @Override
        public void onKeyBoardStateChange(KeyboardBasedFrameLayout keyboardBasedFrameLayout, int state) {
            // The side letter index is hidden while the soft keyboard is shown and shown again
            // once it closes.
            switch (state) {
                case KeyboardBasedFrameLayout.KEYBOARD_STATE_HIDE:
                    indexBar.setVisibility(View.VISIBLE);
                    break;
                case KeyboardBasedFrameLayout.KEYBOARD_STATE_SHOW:
                    indexBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * 活动信息处理类
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity in memory.
         */
        private WeakReference<SearchListActivity> activityWeakRef;

        public MyHandler (Looper looper, WeakReference<SearchListActivity> activityWeakRef) {
            super(looper);
            this.activityWeakRef = activityWeakRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOTIFY_DATA_SET_CHANGED:
                    // Both actions touch views, which is why they run here on the main looper.
                    activityWeakRef.get().notifyAdapterDataChangedThreadSafely();
                    break;
                case MSG_CLEAR_SEARCH_TXT:
                    activityWeakRef.get().clearSearchTxt();
                    break;
            }
        }
    }

    /**
     * 公共初始化
     * @param context
     */
    public void initLogic(Context context)
    {
        // Uses the last stored coordinates when they are recent enough to geocode at once, then
        // registers for a live fix in any case.
        isSetLocation = false;
        mContext = context;
        Handler mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {

            }
        };

        IStorageManager smgr = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
        String lat = smgr.getProperty("KEY_MAP__LAT");
        String lon = smgr.getProperty("KEY_MAP__LON");
        String expires_in = smgr.getProperty("KEY_MAP__EXPIRES_IN");

        // The stored timestamp is the time of the last saved fix, written by
        // UpdateGaodeLocationRunnable.
        if(expires_in != null)
        {
            long nowTime = System.currentTimeMillis();
            long lastTime = Long.valueOf(expires_in);

            // Integer division counts whole minutes: a fix 5 min 59 s old gives 5 and is reused,
            // while one 6 minutes old gives 6 and falls through to waiting for a live fix.
            if (((nowTime - lastTime) / 60000) > 5)
            {

            }
            else
            {
                initCode(Double.valueOf(lat),Double.valueOf(lon), mContext);
                isSetLocation = true;
            }
        }
        // A new manager is created only when no listener exists, which is the case on first start
        // and after onMapDestroy or a received fix has cleared the listener.
        if (mGaodeLocationListen == null)
        {
            mGaodeLocationManager = new MyGaodeLocationManager(context);
        }

        if (mGaodeLocationListen == null)
        {
            mGaodeLocationListen = new MyGaodeListen(context, mHandler, new UpdateGaodeLocationRunnable());
        }

        // Registers the listener with an interval argument of 10000; the callback runnable stores
        // the fix and starts a geocode if none ran from the cache.
        mGaodeLocationManager.registerListen(mGaodeLocationListen, 10000);
    }

    /**
     * Activity.onDestroy中调用该方法
     */
    public void onMapDestroy()
    {
        if (mGaodeLocationManager != null)
        {
            // Unregistering and clearing run on a separate thread, so onPause and onDestroy do not
            // block on them.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    mGaodeLocationManager.unRegisterListen();
                    mGaodeLocationManager.clear();
                }
            }).start();
        }
        // Cleared so a later initLogic builds a fresh listener.
        mGaodeLocationListen = null;
    }

    /**
     * Location callback: the listener passes in a fix through setLocation, and run() stores it for
     * reuse, geocodes it once and then stops further updates.
     */
    private class UpdateGaodeLocationRunnable implements IONSetLocation
    {
        private String adString;
        private Location mlLocation;

        public UpdateGaodeLocationRunnable()
        {
            adString = "";
        }

        public void setLocation(Location paramLocation){
            this.mlLocation = paramLocation;
        }

        public void setAdress(String paramString){
            this.adString = paramString;
        }

        public void run()
        {
            // Without a fix nothing is stored or stopped, so the listener stays registered for the
            // next update.
            if (mlLocation != null)
            {
                if (location != null)
                {
                    IStorageManager smgr = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");

                    // Saved under the same keys initLogic reads, with the current time as the
                    // timestamp, so a restart within five minutes can skip waiting for a fix.
                    smgr.setProperty("KEY_MAP__LAT", String.valueOf(mlLocation.getLatitude()));
                    smgr.setProperty("KEY_MAP__LON", String.valueOf(mlLocation.getLongitude()));
                    smgr.setProperty("KEY_MAP__EXPIRES_IN", String.valueOf(System.currentTimeMillis()));

                    IResourceManager smms = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
                    smms.setLocation(mlLocation);

                    // Skips geocoding when the cached coordinates already started one.
                    if(!isSetLocation)
                    {
                        initCode(mlLocation.getLatitude(), mlLocation.getLongitude(), mContext);
                        isSetLocation = true;
                    }
                }
                // Only one fix is needed, so updates stop after the first one that is not null.
                mGaodeLocationManager.unRegisterListen();
                mGaodeLocationListen = null;

            }
        }
    }

    /**
     * Created on the main thread during construction, so geocoder results posted from initCode's
     * worker thread are handled on the UI thread.
     */
    private Handler codehandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == GEOCODER_RESULT && address != null)
            {
                for(Iterator<Address> i = address.iterator(); i.hasNext(); )
                {
                    Address loc = i.next();
                    // Only an address whose premises equal "StreetAndRoad" is used, and the first
                    // such address wins; without one, including on the ERROR message, the failure
                    // text is shown.
                    String cityString = loc.getPremises();
                    if (cityString != null && cityString.equals("StreetAndRoad"))
                    {
                        setCityLocation(loc);
                        return;
                    }
                }
            }
            location.setText("定位当前城市失败");
        }
    };

    private void setCityLocation(Address address)
    {
        String city = "x@x";
        // A province-level area ending in 市 is preferred, otherwise the locality is used. The
        // suffix is then cut at the first 市, so "上海市" becomes "上海".
        if (address.getAdminArea() != null && !address.getAdminArea().equals("") && address.getAdminArea().endsWith("市") )
        {
            city = address.getAdminArea();
        }
        else if (address.getLocality() != null && !address.getLocality().equals(""))
        {
            city = address.getLocality();
        }

        if (city.endsWith("市"))
        {
            city = city.substring(0, city.indexOf("市"));
        }

        if (listitem != null)
        {
            // The first displayed entry whose name contains the trimmed city becomes the location
            // shortcut, so the search depends on the current listitem order and filter.
            for(int j = 0; j < listitem.size(); ++j)
            {
                Content tempContent = listitem.get(j);

                if (tempContent.getName().contains(city))
                {
                    locationContent = tempContent;
                    break;
                }
            }
        }
        // With no match the label keeps its "locating" text, and tapping it does nothing.
        if (locationContent != null)
        {
            location.setText(locationContent.getName());
        }
    }

    private void initCode(final double mlat,final double mLon, final Context context) {
        // The geocoder is created once, with the API key from resources, and reused for later
        // lookups.
        if (mGeoCoder == null)
        {
            mGeoCoder = new Geocoder(context, context.getString(R.string.maps_api_key));
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Requests up to 3 addresses on this worker thread and stores them in the
                    // address field, which codehandler reads on the main thread.
                    address = mGeoCoder.getFromLocation(mlat, mLon, 3);

                    if (address != null || address.size() > 0) {
                        codehandler.sendMessage(Message.obtain(codehandler,
                                GEOCODER_RESULT));
                    }

                } catch (Exception e) {
                    Log.i("applog", "------Exception,"+e.getMessage());
                    e.printStackTrace();
                    // Any geocoder failure posts ERROR, which codehandler turns into the "locating
                    // failed" text.
                    codehandler.sendMessage(Message.obtain(codehandler, ERROR));
                }
            }
        });
        t.start();
    }
}
