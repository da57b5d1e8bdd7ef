package com.tallevel.f.vo;

/**
 * Body of the downloadMobiletDiff request.
 */
public class MobiletDownloadDiffRequest {
	public String deviceType;
	public String language;
	public String localVer;
	public String mobilet;
	public String platform;
}
