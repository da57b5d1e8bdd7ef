/*
 * Holds one menu entry for SelfSimpleAdapter: a drawable resource id and the label whose exact
 * text decides that row's layout.
 */
package com.tallevel.dgfw.adapter;

public class SelfInfo {
	private int mImgId;
	private String mStr;
	
	public SelfInfo(int img,String str){
		super();
		this.mImgId = img;
		this.mStr = str;
	}
	

	public int getmImgId() {
		return mImgId;
	}
	public void setmImgId(int mImgId) {
		this.mImgId = mImgId;
	}
	public String getmStr() {
		return mStr;
	}
	public void setmStr(String mStr) {
		this.mStr = mStr;
	}
	
	
}
