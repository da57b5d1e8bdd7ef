/*
 * Adds three actions to NativeUIWidget: a search list screen and a barcode scanner, both started
 * for a result, and a time picker dialog. The two screens register this plugin for activity
 * results and store their callback in mCallbackContext or mBarcodeCallbackContext.
 * onActivityResult answers whichever stored callback is non-null, clears it and then forwards to
 * the superclass. The time picker is built on the UI thread and answers through its listeners.
 * Before that, an immediate NO_RESULT with keepCallback keeps the JavaScript callback open.
 * Unmatched actions go to NativeUIWidget.execute.
 */
package com.tallevel.f.cordova.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.tallevel.f.MipcaActivityCapture;
import com.tallevel.f.ui.TimePickerDialog;
import com.tallevel.mos.atmobile.uiwidget.SearchListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hp.smartmobile.cordova.plugin.NativeUIWidget;
import com.hp.smartmobile.domain.ClientResult;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YumUIWidget extends NativeUIWidget {
	private static final String TAG = "YumUIWidget";

	public static final String COMMAND_KEY_SEARCH_LIST = "openSearchList";

	public static final String COMMAND_KEY_SHOW_TIMEPICKER = "showTimePicker";
	
	public static final String COMMAND_READBARCODE = "readBarcode";
	
	/**
	 * Both startActivityForResult calls in this class pass this code, so onActivityResult tells
	 * the two results apart only by which stored callback is set.
	 */
	private static final int REQ_CODE_SEARCHLIST = 1001;
	
	
	private static Logger getLogger(){
		return Logger.getLogger(TAG);
	}
	
	/**
	 * Each pending screen has one slot, so opening the same screen again before its result
	 * replaces the earlier callback.
	 */
	private CallbackContext mCallbackContext;
	private CallbackContext mBarcodeCallbackContext;


	@Override
	public boolean execute(String command, JSONArray paramsJSONArray,
			CallbackContext callbackContext) throws JSONException {
		if (COMMAND_KEY_SHOW_TIMEPICKER.equalsIgnoreCase(command)) {
			return showTimePicker(paramsJSONArray, callbackContext);
		} else if (COMMAND_KEY_SEARCH_LIST.equalsIgnoreCase(command)) {
			return doOpenSearchList(paramsJSONArray,callbackContext);
		} else if (COMMAND_READBARCODE.equalsIgnoreCase(command)) {
			return readBarcode(paramsJSONArray,callbackContext);
		}
		return super.execute(command, paramsJSONArray, callbackContext);
	}

	/**
	 * Element 0 must be a JSON object, or getJSONObject throws out of execute; it is sent to
	 * SearchListActivity as the string extra "option".
	 */
	private boolean doOpenSearchList(JSONArray paramsJSONArray,
			CallbackContext callbackContext) throws JSONException {
		
		//设置此方法可以让Cordova开放onActivityResult方法
		cordova.setActivityResultCallback(this);
		
		JSONObject options = paramsJSONArray.getJSONObject(0);
		
		CordovaActivity ctx = (CordovaActivity) cordova.getActivity();

		Intent i = new Intent(cordova.getActivity(), SearchListActivity.class);
		i.putExtra("option",options.toString());
		// Passing this plugin to CordovaActivity.startActivityForResult sends the result back to
		// this onActivityResult.
		ctx.startActivityForResult(this, i, REQ_CODE_SEARCHLIST);
		
		mCallbackContext = callbackContext;
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		//搜索列表回调
		if (REQ_CODE_SEARCHLIST == requestCode
				&& mCallbackContext != null) {

			// 取消设置cordova的onActivityResult回调
			((CordovaActivity) cordova.getActivity())
					.setActivityResultCallback(null);

			// On RESULT_OK the "result" extra is JSON text that Gson turns into a map, with
			// numbers becoming Double (3 arrives as 3.0). Any other result code, such as a back
			// press, sends ERROR with code -2.
			if (resultCode == Activity.RESULT_OK) {	
				
				String rst = intent.getExtras().getString("result");
				
				Gson gson = new Gson();
				
				Type type = new TypeToken<HashMap<String,Object>>() {}.getType();
				HashMap<String,Object> re= gson.fromJson(rst, type);
			
				mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
						ClientResult.generateClientResult(
								cordova.getActivity(), 0,
								re).toJSONObject()));
				
			} else {
				//取消
				mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
						ClientResult.generateClientResult(cordova.getActivity(), -2, null).toJSONObject()));
			}
			
			// Clearing the slot stops a later result with the same request code from reaching this
			// finished callback.
			mCallbackContext = null;
		}//end搜索列表
		
		//扫描二维码回调
		if (REQ_CODE_SEARCHLIST == requestCode
				&& mBarcodeCallbackContext != null) {

			// 取消设置cordova的onActivityResult回调
			((CordovaActivity) cordova.getActivity())
					.setActivityResultCallback(null);

			// RESULT_OK sends the scanned text as content with result 0, and RESULT_CANCELED sends
			// the -1 error. Any other code sends nothing, but the slot is still cleared.
			if (resultCode == Activity.RESULT_OK) {	
				
				String rst = intent.getExtras().getString("result");
			
				readBarcodeOK(mBarcodeCallbackContext,rst);
				
			}else if (resultCode == Activity.RESULT_CANCELED) {
				//取消
				resultERROR(mBarcodeCallbackContext);
			}
			
			mBarcodeCallbackContext = null;
		}//end扫描二维码
		

		// Always forwarded so that requests started by NativeUIWidget itself are still handled.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	
	
	/**
	 * <pre>options
	 * {
	 *  "starttime" : "2012-02-13 12:30",
	 * 	"endtime"   : "2012-02-15 15:30",
	 * 	"hourOfDay" : 12,
	 * 	"minute"	: 45
	 * }
	 * </pre>
	 * 
	 * @param paramsJSONArray
	 * @param callbackContext
	 * @return
	 * @throws JSONException
	 */
	private boolean showTimePicker(JSONArray paramsJSONArray,final CallbackContext callbackContext)
			throws JSONException {
		
		// Read on the calling thread, so a missing or non-object argument throws before any dialog
		// is scheduled.
		final JSONObject jsonObject = paramsJSONArray.getJSONObject(0);
		
		final Activity ctx = cordova.getActivity();
		
		// The dialog must be created and shown on the UI thread, whereas Cordova calls execute on
		// a background thread.
		ctx.runOnUiThread(new Runnable() {
			
			// 默认的时间
			int nowHour = 0;
			int nowMinute = 0;
			
			@Override
			public void run() {
				
				// Without hourOfDay or minute the initial time is 0:00, and optInt also gives 0
				// for a non-numeric value.
				if(jsonObject.has("hourOfDay")){
					nowHour = jsonObject.optInt("hourOfDay");
				}
				
				if(jsonObject.has("minute")){
					nowMinute = jsonObject.optInt("minute");
				}
				
				// 跳跃值
				int step = 1;
				
				// A missing step stays 1, and optInt falls back to 1 when the value is not
				// numeric.
				if(jsonObject.has("step")){
					step = jsonObject.optInt("step",1);
				}
				
				TimePickerDialog timePickerDialog = new TimePickerDialog(ctx, 1, step, nowHour, nowMinute);
				
				timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePickerDialog timePickerDialog,int hourOfDay, int minute) {
						
						JSONObject ret = new JSONObject();
						
						try {
							ret.put("hourOfDay", hourOfDay);
							ret.put("minute", minute);						
						} catch (JSONException e) {
							getLogger().warn(e.toString(),e);
						}
						// The content is the picked time as a JSON string, e.g.
						// "{\"hourOfDay\":9,\"minute\":30}", not a nested object.
						ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0,ret.toString());
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,result.toJSONObject()));
					}
				});
				
				// 设置时间范围
				// starttime格式分别为：
				// 	"2012-02-16"
				//  "2012-02-16 15:50" （可以获取时间日期）
				
				String starttimeStr = "";
				String endtimeStr = "";
				
				if(jsonObject.has("starttime")){
					starttimeStr = jsonObject.optString("starttime");
				}
				if(jsonObject.has("endtime")){
					endtimeStr = jsonObject.optString("endtime");
				}
				
				// 暂时没有设置年月日，只是设置时分
				if(!TextUtils.isEmpty(starttimeStr)){
					// Only "date HH:mm" with exactly one space is parsed, and the minimum becomes
					// the later of that time and the initial time. For example, starttime
					// "2012-02-13 12:30" with an initial time of 12:45 gives "12:45", while an
					// initial 11:00 gives "12:30". Every other shape falls back to the initial
					// time, and the string is not zero-padded (9:05 becomes "9:5").
					if(starttimeStr.indexOf(" ")!=-1){
						String[] split = starttimeStr.split(" ");
						if(split!=null&&split.length==2){
							if(split[1].indexOf(":")!=-1){
								String[] timeSplit = split[1].split(":"); 
								if(timeSplit!=null&&timeSplit.length==2){
									try {
										int startHour = Integer.parseInt(timeSplit[0]);
										int startMin = Integer.parseInt(timeSplit[1]);
										
										if((startHour==nowHour&&startMin>nowMinute) || startHour>nowHour){
											timePickerDialog.setMinTime(startHour+":"+startMin);
										}else{
											timePickerDialog.setMinTime(nowHour+":"+nowMinute);
										}
									} catch (Exception e) {
										timePickerDialog.setMinTime(nowHour+":"+nowMinute);
									}	
								}else{
									timePickerDialog.setMinTime(nowHour+":"+nowMinute);
								}
							}else{
								timePickerDialog.setMinTime(nowHour+":"+nowMinute);
							}
						}else{
							timePickerDialog.setMinTime(nowHour+":"+nowMinute);
						}
					}else{
						timePickerDialog.setMinTime(nowHour+":"+nowMinute);
					}
				}else{
					timePickerDialog.setMinTime(nowHour+":"+nowMinute);
				}
				
				// 设置结束时间
				if(!TextUtils.isEmpty(endtimeStr)){
					// The maximum is the time part of "date time" passed as is, e.g. "15:30"; any
					// other format leaves no maximum set.
					if(endtimeStr.indexOf(" ")!=-1){
						String[] split = endtimeStr.split(" ");
						if(split!=null&&split.length==2){
							timePickerDialog.setMaxTime(split[1]);
						}
					}
				}
				
				// 返回取消按钮事件
				timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling replies ERROR with code -2, the same code the search list
						// uses for a cancelled screen.
						ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), -2,null);
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,result.toJSONObject()));
					}
				});
				
				
				timePickerDialog.show();
				
			}
		});
				
		// NO_RESULT with keepCallback returns at once but leaves the callback open, so the later
		// OK or ERROR from the dialog listeners still reaches the caller.
		PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
		
		
		return true;
	}
	
	/**
	 * 读取条码
	 * @param paramsJSONArray
	 * @param callbackContext
	 * @return
	 */
	private boolean readBarcode(JSONArray paramsJSONArray,
			CallbackContext callbackContext) {
		// Registers for activity results and opens MipcaActivityCapture; any exception while
		// starting it is answered at once with the -1 error.
		try {
			//设置此方法可以让Cordova开放onActivityResult方法
			cordova.setActivityResultCallback(this);
			
			
			CordovaActivity ctx = (CordovaActivity) cordova.getActivity();

			Intent i = new Intent(cordova.getActivity(), MipcaActivityCapture.class);
			// Uses the search list's request code; mBarcodeCallbackContext is what routes the
			// result to the barcode branch.
			ctx.startActivityForResult(this, i, REQ_CODE_SEARCHLIST);
			mBarcodeCallbackContext = callbackContext;
			
			
		} catch (Exception e) {
			resultERROR(callbackContext);
			e.printStackTrace();
		}
		return true;
	}

	

	
	/**
	 * The scanned text goes into content unchanged, with result 0.
	 */
	private void readBarcodeOK(CallbackContext context,String code){
		if (context != null) {
			JSONObject jSONObject_success = new JSONObject();
			try {
				jSONObject_success.put("content", code);
				jSONObject_success.put("message", "");
				jSONObject_success.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.sendPluginResult(new PluginResult(PluginResult.Status.OK,
					jSONObject_success));
		}
	}
	
	
	
	/**
	 * Only the barcode path uses this -1 error; the search list and time picker build their errors
	 * through ClientResult with -2.
	 */
	private void resultERROR(CallbackContext callbackContext) {
		if (callbackContext != null) {
			JSONObject jSONObject_error = new JSONObject();
			try {
				jSONObject_error.put("content", new JSONObject());
				jSONObject_error.put("message", "");
				jSONObject_error.put("result", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
					jSONObject_error));
		}
	}
}
