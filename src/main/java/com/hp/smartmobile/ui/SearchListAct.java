/*
 * Shows a searchable list of items grouped by letter, passed in through the intent, and returns
 * the picked item's index to the caller. onCreate parses the "items" JSON into SortModel entries.
 * initViews then gives each entry a sort letter, feeds the distinct letters to the side bar, sorts
 * the list and attaches the adapter. Typing in the filter box rebuilds the shown list from the
 * full one. A tap or the back key finishes with the "choice" extra, the index of the chosen name
 * in the "text" array.
 */
package com.hp.smartmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.smartmobile.R;
import com.tallevel.dgfw.adapter.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class SearchListAct extends Activity {
    private static final String TAG ="SearchListAct";
    String[] data=null;
    //当前choice
    String choice;
    int choiceIndex=-1;
	/**
	 * 显示字母的TextView
	 */
	private TextView dialog;
	private SortAdapter adapter;

	private ClearEditText mClearEditText;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private GroupNameComparator pinyinComparator;
	/**
	 * Public and static, so it is shared by all instances. filledData edits this same list in
	 * place, so SourceDateList ends up pointing at it too.
	 */
	public static List<SortModel> sortModelList;
	private List<SortModel> SourceDateList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_searchlist);

		data=(String[]) this.getIntent().getExtras().getSerializable("text");
		sortModelList=new ArrayList<SortModel>();
        String titleString=this.getIntent().getExtras().getString("title");
        String items=this.getIntent().getExtras().getString("items");
        try {
        	JSONArray result=new JSONArray(items);
			for (int i = 0; i <result.length(); i++) {
				SortModel sortModel = new SortModel();
				sortModel.setName(result.getJSONObject(i).getString("text"));
				// The id is the item's position in the JSON array, not its index in the "text"
				// array.
				sortModel.setId(String.valueOf(i));
				String group=result.getJSONObject(i).optString("groupBy", null);
				String key=result.getJSONObject(i).optString("key", null);
				// optString with a null fallback gives null for a missing field, and empty strings
				// are stored as null as well.
				if (TextUtils.isEmpty(key)) {
					sortModel.setKey(null);
				}else {
					sortModel.setKey(key);
				}
				if (TextUtils.isEmpty(group)) {
					sortModel.setGroup(null);
				}else {
					sortModel.setGroup(group);
				}
				sortModelList.add(sortModel);
			}
		} catch (JSONException e) { 
			getLogger().warn(e.toString(),e); 
		}

        TextView title=(TextView)this.findViewById(R.id.searchlist_title);
        title.setText(titleString);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back image reports RESULT_CANCELED, unlike the hardware back key, which
				// reports RESULT_OK.
				SearchListAct.this.setResult(RESULT_CANCELED, null);
				SearchListAct.this.finish();
			}
		});


		initViews(data,sortModelList);
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}
	private ListView sortListView;
	private void initViews(final String[] data, List<SortModel> sortModels) {

		SourceDateList = filledData(data, sortModelList);
		
		pinyinComparator = new GroupNameComparator();
		
		List<String> Stringgroup=new ArrayList<String>();//存放按拼音分类字母
		for(int i=0;i<SourceDateList.size();i++){
			Stringgroup.add(SourceDateList.get(i).getSortLetters());
		}
		//去除重复元素
		Stringgroup=removeDuplicateWithOrder(Stringgroup);
		//转化为String数组
		String[] bStrings = new String[Stringgroup.size()];
		for (int i = 0; i < Stringgroup.size(); i++) {
			bStrings[i] = Stringgroup.get(i);
		}
		//拼音排序
		Arrays.sort(bStrings);
		SideBar.b = bStrings;

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// adapter and sortListView are assigned further down, but this callback only runs
				// after initViews has returned. A position of -1 leaves the list where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.get(position)来获取当前position所对应的对象
				choice = ((SortModel) adapter.getItem(position)).getName();
				// data here is still the String[] parameter; the Intent declared on the next line
				// shadows it only from there on.
				choiceIndex=getIndexId(data,choice);
				Intent data =new Intent();
				data.putExtra("choice", String.valueOf(choiceIndex));
				SearchListAct.this.setResult(RESULT_OK, data);
				SearchListAct.this.finish();

			}
		});

		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	/**
	 * Scans the whole array and keeps the last match, e.g. {"x","y","x"} with "x" gives 2. No
	 * match gives -1.
	 */
	public int getIndexId(String[] items,String target){
		int defaultvale=-1;
		for (int i = 0; i < items.length; i++) {
			if((items[i]).equals(target)){
				defaultvale=i;
			}
		}
		return defaultvale;	
	}
	
	/**
	 * 为ListView填充数据
	 * @param dates
	 * @param sortModels
	 * @return
	 */
	private List<SortModel> filledData(String[] dates,List<SortModel> sortModels) {
		List<SortModel> mSortList = sortModels;
		String frist="";
		for (int i = 0; i < sortModels.size(); i++) {
			String group=mSortList.get(i).getGroup();
			// frist is only read when group is non-empty, and it is reassigned just before that
			// read, so a value from an earlier item never carries over.
			if (TextUtils.isEmpty(group)) {
				
			}else {
				frist = group.substring(0, 1).toUpperCase(Locale.ENGLISH);
			}
			String sortString = frist;
			if (TextUtils.isEmpty(group)) {
				mSortList.get(i).setSortLetters("#");
			}else if (sortString.matches("[A-Z]")) {
				mSortList.get(i).setSortLetters(sortString.toUpperCase(Locale.ENGLISH));
			}
			
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// Without a key, spell stays a single space, so such an item can match only
				// through its name, unless the filter itself is a space.
				String spell=" ";
				if (TextUtils.isEmpty(sortModel.getKey())) {
				
				}else {
					String spellString=sortModel.getKey();
					// Only the last space-separated word of the key is matched. For example, the
					// key "bei jing" gives spell "jing", so "ji" matches it but "bei" does not.
					String[] spellStr=spellString.split(" ");
					spell=spellStr[spellStr.length-1].toLowerCase(Locale.ENGLISH);

				}
				
				
				// The name test is a case-sensitive substring match, while the key test is a
				// case-insensitive prefix match.
				if(name.indexOf(filterStr.toString()) != -1 || spell.startsWith(filterStr.toString().toLowerCase(Locale.ENGLISH))){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	private SideBar sideBar;
	
	//去除List<String>中重复项,顺序不变
	public static List<String> removeDuplicateWithOrder(List<String> list) { 
	    HashSet<String> set  = new HashSet<String>();
	    List<String> newlist = new ArrayList<String>();
	    for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
	        String element = iter.next();
	        if (set.add(element))
	            newlist.add(element);
	    }
	    list.clear();
	    list.addAll(newlist);
	    return list;
	}
	
	/**
	 * 重写返回按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key is handled. choiceIndex is still -1 unless an item
		// was tapped.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent data =new Intent();
			data.putExtra("choice", String.valueOf(choiceIndex));
			SearchListAct.this.setResult(RESULT_OK, data);
			SearchListAct.this.finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
