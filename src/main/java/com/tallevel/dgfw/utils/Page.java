/*
 * Tracks paging state for a list: the current page, the page count, whether more pages exist and a
 * refresh flag.
 */
package com.tallevel.dgfw.utils;

import java.io.Serializable;

public class Page implements Serializable {
	private static final long serialVersionUID = -4782072846529507322L;
	public int pageCount;
	public int currentPage;
	public String baseUrl;
	private boolean mRefresh = false;
	
	private boolean mHasNext = true;
	
	public Page(){
		pageCount = 65535;
		currentPage =1;
	}
	public Page(int pageCount,int currentPage){
		this.pageCount = pageCount;
		this.currentPage = currentPage;
	}
	
	/**
	 * Only computes the following page number; currentPage itself is advanced separately by
	 * nextValid.
	 */
	public int nextPage(){
		return currentPage + 1;
	}
	
	public void setHasNextPage(boolean hasNext) {
		this.mHasNext = hasNext;
	}
	
	public boolean hasNextPage() {
		return this.mHasNext;
	}
	
	public void nextValid(){
		currentPage++;
	}
	
	/**
	 * Restores the no-arg constructor defaults and sets the has-next flag back to true, but leaves
	 * mRefresh as it is.
	 */
	public void resetPageState() {
		currentPage = 1;
		pageCount = 65535;
		mHasNext = true;
	}
	
    public boolean isRefresh() {
        return mRefresh;
    }
    public void setRefresh(boolean mRefresh) {
        this.mRefresh = mRefresh;
    }
}
