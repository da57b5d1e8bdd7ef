/*
 * Bridges page commands to native UI widgets: a busy indicator, short instant messages, a popup
 * menu, a combo box and a searchable list. execute matches the action name case-insensitively and
 * hands the first argument object to one handler, and each handler looks up the UI_SERVICE manager
 * from the SmartMobile service locator. Results return asynchronously through the CallbackContext.
 * Selections are wrapped in a ClientResult whose code is 0 for a picked value and -2 for a cancel
 * or a -1 selection. Except in the search list, malformed arguments are answered with a
 * JSON_EXCEPTION result instead of a thrown exception.
 */
package com.hp.smartmobile.cordova.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ClientResult;
import com.hp.smartmobile.service.IUIManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeUIWidget extends CordovaPlugin {
	
	 //commands
    public static final String COMMAND_KEY_START_BUSY = "startBusy";
    public static final String COMMAND_KEY_STOP_BUSY = "stopBusy";
    public static final String COMMAND_KEY_SHOW_INSTANT_MESSAGE = "showInstantMessage";
    public static final String COMMAND_KEY_SHOW_POPUP_MENU  = "showPopupMenu";
    public static final String COMMAND_KEY_SHOW_COMBO_BOX = "showComboBox";
    public static final String COMMAND_KEY_SEARCH_LIST="openSearchList";//搜索列表 
    
    private static final String TAG = "NativeUIWidget";
    
    /**
     * 获取日志对象
     * 
     * @return 日志对象
     */
    private Logger getLogger() {
        return Logger.getLogger(TAG);
    }
    
    /**
     * 处理命令的方法
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException { 
    	 boolean validAction = true;

		// Action names are compared with equalsIgnoreCase, so "STARTBUSY" selects the same handler
		// as "startBusy". An unmatched name goes to the base CordovaPlugin.execute.
		if (COMMAND_KEY_START_BUSY.equalsIgnoreCase(action)) {
			validAction = startBusy(args, callbackContext);
		} else if (COMMAND_KEY_STOP_BUSY.equalsIgnoreCase(action)) {
			validAction = stopBusy(args, callbackContext);
		} else if (COMMAND_KEY_SHOW_INSTANT_MESSAGE.equalsIgnoreCase(action)) {
			validAction = showInstantMessage(args, callbackContext);
		} else if (COMMAND_KEY_SHOW_POPUP_MENU.equalsIgnoreCase(action)) {
			validAction = showPopupMenu(args, callbackContext);
		} else if (COMMAND_KEY_SHOW_COMBO_BOX.equalsIgnoreCase(action)) {
			validAction = showComboBox(args, callbackContext);
		} else if (COMMAND_KEY_SEARCH_LIST.equalsIgnoreCase(action)) {
			// searchList declares JSONException and has no catch of its own, so a missing title or
			// items key ends up in this catch. So does any runtime failure in the UI manager call.
			// The exception is logged as a warning before control falls through to the base
			// plugin.
			try {
				return searchList(args, callbackContext);
			} catch (Exception e) {
				getLogger().warn(e.toString(), e);
			}
			// 搜索列表失败时交给父类处理
			validAction = super.execute(action, args, callbackContext);
		}else {
			validAction = super.execute(action, args, callbackContext);
		}
		return validAction;
    }
    
    /**
     * 开始忙指示框处理类
     * @param args 页面传入的数据对象
     * @param callbackContext 传回给页面的数据对象
     * @return 是否成功
     */
    private boolean startBusy(JSONArray args, final CallbackContext callbackContext) {
    	try {
    		// getJSONObject(0) throws when the array is empty or its first element is not an
    		// object. That lands in the JSON_EXCEPTION branch below without anything being shown.
    		JSONObject obj = args.getJSONObject(0);
    		String message = obj.optString("caption");
    		boolean cancelable = obj.optBoolean("cancelable", false);
    		// optDouble without a fallback yields NaN when the key is absent or not numeric, so
    		// alpha and dimAmount reach showBusyDialog as NaN unless the page sends them.
    		// optString makes the caption an empty string when it is missing.
    		final float alpha = (float)obj.optDouble("alpha");
    		final float dimAmount = (float)obj.optDouble("dimAmount");
    		
			// 显示busy的caption
			final String caption = message;

			// 启动busy dialog
			if (cancelable) {
				// Only the cancelable branch attaches an OnCancelListener. The manager is resolved
				// inside run, so the dialog call happens on the UI thread.
				this.cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						IUIManager uimgr = (IUIManager) SmartMobile.singleton().getServiceLocator().
								lookupService("UI_SERVICE");
						uimgr.showBusyDialog(cordova.getActivity(), caption, alpha, dimAmount, new DialogInterface.OnCancelListener(){

							@Override
							public void onCancel(DialogInterface dialog) {
								// A user cancel is reported as an ERROR carrying ClientResult code
								// -2. startBusy sends no success result itself, so this callback
								// fires only on cancel.
								ClientResult result = ClientResult.generateClientResult(
										cordova.getActivity(), -2, null);
								callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, result.toJSONObject()));
							}
						});
					}
				});
			} else {
				// Without cancelable, no listener is passed and no callback result is sent here.
				// The dialog is left to a later stopBusy call to stopBusyDialog.
				this.cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						IUIManager uimgr = (IUIManager) SmartMobile.singleton().getServiceLocator().
								lookupService("UI_SERVICE");
						uimgr.showBusyDialog(cordova.getActivity(), caption, alpha, dimAmount, null);
					}
				});
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.JSON_EXCEPTION));
		}
		// Returns true even after a JSON error, because that error has already been delivered
		// through the callback.
		return true;
    }
    
    /**
     * 停止忙指示框处理类
     * @param args 页面传入的数据对象
     * @param callbackContext 传回给页面的数据对象
     * @return 是否成功
     */
    private boolean stopBusy(JSONArray args, final CallbackContext callbackContext) {
    	// 停止busy dialog
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				IUIManager uimgr = (IUIManager) SmartMobile.singleton().getServiceLocator().
						lookupService("UI_SERVICE");
				uimgr.stopBusyDialog(cordova.getActivity());
				// OK is sent only after stopBusyDialog has returned on the UI thread.
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
			}
		});
		return true;
    }
    
    /**
     * 显示提示框处理类
     * @param args 页面传入的数据对象
     * @param callbackContext 传回给页面的数据对象
     * @return 是否成功
     */
    private boolean showInstantMessage(final JSONArray args, final CallbackContext callbackContext) {
    	try {
    		JSONObject obj = args.getJSONObject(0);
			// 提示框的内容
			final String content = obj.optString("content");
			// optLong falls back to 1000 when duration is missing or not numeric. The OK result is
			// sent from the UI thread right after showInstantMessage returns.
			final long duration = obj.optLong("duration", 1000);
			
			// 显示instant message
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					IUIManager uimgr = (IUIManager) SmartMobile.singleton().getServiceLocator().
							lookupService("UI_SERVICE");
		    		uimgr.showInstantMessage(cordova.getActivity(), content, duration);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			});
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.JSON_EXCEPTION));
		}
		return true;
    }
    
    /**
     * 搜索列表处理类 
     * @param args 页面传入的数据对象
     * @param callbackContext 传回给页面的数据对象
     * @return 是否成功
     */
    
	private boolean searchList(JSONArray args, final CallbackContext callbackContext) throws JSONException {
         Log.i("applog", "2--------------,"+args.toString());
         // Unlike the other dialogs, the search list call is made on the thread that invoked
         // execute, not posted through runOnUiThread.
         IUIManager  uiMgr = (IUIManager) SmartMobile.singleton().getServiceLocator().lookupService("UI_SERVICE");
     	JSONObject obj=args.getJSONObject(0);
     	// getString and getJSONArray throw on a missing title or items key. The exception
     	// propagates to execute, which logs it and defers to the base plugin.
     	String title=obj.getString("title");
     	JSONArray items=obj.getJSONArray("items");
     	uiMgr.searchlist(cordova.getActivity(), title,items, new IUIManager.UIManagerCallBack() {
			
			@Override
			public void ecSuccess(Object result) {
		        Log.i("applog", "-------------------ecSuccess");
				// A result whose string form is "-1" is mapped to ERROR code -2. Any other result
				// is returned as the data of a code-0 ClientResult.
				if(result.toString().equals("-1")){
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 
                                              ClientResult.generateClientResult(cordova.getActivity(), -2, null).toJSONObject()));

				}else{
					 callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
	                       ClientResult.generateClientResult(cordova.getActivity(), 0, result).toJSONObject()));
				}
			
			}
			
			@Override
			public void ecFail(Object result) {
				  Log.i("applog", "-------------------ecFail");
		    	  // A failure sends a bare ERROR with no ClientResult payload, unlike the "-1"
		    	  // path.
		    	  callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		    }
		});
		return true;
		
	}
    
    /**
     * 显示弹出菜单处理类
     * @param args 页面传入的数据对象
     * @param callbackContext 传回给页面的数据对象
     * @return 是否成功
     */
    private boolean showPopupMenu(JSONArray args, final CallbackContext callbackContext) {
     	try {
    		JSONObject obj = args.getJSONObject(0);
    		final String title = obj.getString("title");
    		final JSONArray items = obj.getJSONArray("items");
    		
    		// The manager and activity are fetched on the calling thread and captured as finals.
    		// Only the showPopupMenu call itself runs on the UI thread.
    		final IUIManager uimgr = (IUIManager) SmartMobile.singleton().getServiceLocator().
					lookupService("UI_SERVICE");
    		final Activity act = this.cordova.getActivity();
    		// 显示对话框
    		act.runOnUiThread(new Runnable() {
				public void run() {
					uimgr.showPopupMenu(cordova.getActivity(), title, items, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								    // The clicked index decides the result: -1 becomes ERROR code
								    // -2, and any other value is sent as data. Tapping the third
								    // item (which = 2) returns OK with code 0 and data 2.
								    if (which == -1) {
									    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 
									                   ClientResult.generateClientResult(cordova.getActivity(), -2, null).toJSONObject()));
									} else {
										callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
						                        ClientResult.generateClientResult(cordova.getActivity(), 0, Integer.valueOf(which)).toJSONObject()));
									}
								}
					});
				}
     		});
     	} catch (JSONException e) {
 	 		// Unlike startBusy and showInstantMessage, this path also logs the parse failure
 	 		// before answering JSON_EXCEPTION.
 	 		getLogger().warn(e.toString(), e);
     		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    	}
    	return true;
    }
    
    /**
     * 显示选择栏处理类
     * @param args 页面传入的数据对象
     * @param callbackContext 传回给页面的数据对象
     * @return 是否成功
     */
    private boolean showComboBox(JSONArray args, final CallbackContext callbackContext) {
    	try {
    		JSONObject obj = args.getJSONObject(0);
    		IUIManager uimgr = (IUIManager) SmartMobile.singleton().getServiceLocator().
					lookupService("UI_SERVICE");
    		String title = obj.getString("title");
    		JSONArray items = obj.getJSONArray("items");
    		String[] captions = new String[items.length()];
    		for (int i=0; i<captions.length; ++i) {
    			captions[i] = items.getJSONObject(i).getString("caption");
    		}
    		// Shown on the UI thread, as the popup menu is. The clicked index is reported the same
    		// way as in showPopupMenu.
    		this.cordova.getActivity().runOnUiThread(new Runnable() {
    			public void run() {
    		uimgr.showComboBox(cordova.getActivity(), title, items, -1, 
    				new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
				    if (which == -1) {
					    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 
					                   ClientResult.generateClientResult(cordova.getActivity(), -2, null).toJSONObject()));
					} else {
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
		                        ClientResult.generateClientResult(cordova.getActivity(), 0, Integer.valueOf(which)).toJSONObject()));
					}
    			}
    		}, true, null);
    			}
    		});
    	} catch (JSONException e) {
     		// A missing title, items or per-item caption key stops the method before anything is
     		// shown, and JSON_EXCEPTION is returned without logging.
     		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    	}
    	return true;		
    }


}
