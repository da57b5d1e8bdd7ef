/*
 * Holds the fields of an upgrade metadata response. The outer class carries the request status,
 * error code and message. A nested Data object carries download URLs, versions, labels, sizes and
 * minimum versions for the APK container and for the resource container. Both classes are plain
 * public-field holders with no logic beyond toString, so whatever fills them decides which fields
 * are set.
 */
package com.tallevel.dgfw.upgrade;

import java.io.Serializable;

public class MobiletMetaResponse implements Serializable {
	public String status;
	public String result;
	public String serviceName;
	public String errorCode;
	public String errorMessage;
	public String containerUrl; //应用container下载url
	public String resouceContainerVersion; //应用container版本
	public String resouceId;
	public String syncTime;
	/**
	 * Created eagerly, so data is non-null on a fresh instance unless something later assigns null
	 * to it.
	 */
	public Data data = new Data();
	/**
	 * 业务信息
	 */
	public static class Data implements Serializable {
		public String apkContainerUrl;	 //apk container下载url
		public String resouceContainerUrl;	//应用container下载url
		public String apkContainerVersion;		//apkcontainer版本
		public String resouceContainerVersion;	//应用container版本
		public String apkDescription;			//APK说明
		public String resouceDescription;  //资源说明
		/**
		 * The diff sizes are numeric longs, while apkSize and resouceSize below are kept as
		 * strings.
		 */
		public long apkDiffSize;			//apk文件下载大小
		public long resouceDiffSize;		//升级文件下载大小
		public String apkId;
		public String resouceId;
		public String apkLabel;			//apk说明
		public String resouceLabel;		//应用说明
		public String minApkContainerVersion; //最低apkcontainer
		public String minResouceVersion;		//最小资源版本
		public String apkSize;
		public String resouceSize;
		/**
		 * Stored as a string rather than a boolean; nothing in this class interprets its value.
		 */
		public String forceUpgrade;  //是否强制升级
		@Override
		public String toString() {
			return "Data [apkContainerUrl=" + apkContainerUrl
					+ ", resouceContainerUrl=" + resouceContainerUrl
					+ ", apkContainerVersion=" + apkContainerVersion
					+ ", resouceContainerVersion=" + resouceContainerVersion
					+ ", apkDescription=" + apkDescription
					+ ", resouceDescription=" + resouceDescription
					+ ", apkDiffSize=" + apkDiffSize + ", resouceDiffSize="
					+ resouceDiffSize + ", apkId=" + apkId + ", resouceId="
					+ resouceId + ", apkLabel=" + apkLabel + ", resouceLabel="
					+ resouceLabel + ", minApkContainerVersion="
					+ minApkContainerVersion + ", minResouceVersion="
					+ minResouceVersion + ", apkSize=" + apkSize
					+ ", resouceSize=" + resouceSize + ", forceUpgrade="
					+ forceUpgrade + "]";
		}
		
	}
	@Override
	public String toString() {
		// Lists the outer fields and appends Data through its own toString; syncTime is not part
		// of the output.
		return "MobiletMetaResponse [status=" + status + ", result=" + result
				+ ", serviceName=" + serviceName + ", errorCode=" + errorCode
				+ ", errorMessage=" + errorMessage + ", containerUrl="
				+ containerUrl + ", resouceContainerVersion="
				+ resouceContainerVersion + ", resouceId=" + resouceId
				+ ", data=" + data + "]";
	}
}
