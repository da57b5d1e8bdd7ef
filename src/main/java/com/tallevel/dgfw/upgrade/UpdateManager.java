package com.tallevel.dgfw.upgrade;

import android.content.Context;

/**
 * 升级检查：启动页把服务器的升级应答交给这里，首个主界面据此提示升级
 */
public class UpdateManager {

	private static UpdateManager instance;

	private Context mContext;
	private boolean isFirst = true;
	private MobiletMetaResponse checkMetaRsp;

	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public void setCheckMetaRsp(MobiletMetaResponse checkMetaRsp) {
		this.checkMetaRsp = checkMetaRsp;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/** 按保存的应答决定是否提示升级；没有应答时什么也不做 */
	public void checkUpdateInfo() {
		if (checkMetaRsp == null) {
			return;
		}
	}
}
