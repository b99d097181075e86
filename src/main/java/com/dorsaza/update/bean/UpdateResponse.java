/*
 * Serializable holder for an update-check reply: whether to update, the new version, the download
 * address, size, checksum and change log. DownloadingService reads it from an intent extra.
 */
package com.dorsaza.update.bean;

import java.io.Serializable;

/**
 * 服务器客户端请求响应
 * 
 */

public class UpdateResponse implements Serializable{
	/**
	 * Boxed, so it can be null as well as true or false.
	 */
	public Boolean delta;
	/**
	 * 是否更新
	 */
	public String update;
	/**
	 * 新版本号
	 */
	public String new_version;
	/**
	 * 新版本地址
	 */
	public String apk_url;
	public String target_size;
	/**
	 * 新版本MD5值
	 */
	public String new_md5;
	/**
	 * 新版本更新内容
	 */
	public String update_log;

	public String getNewVersion() {
		return new_version;
	}

	public String getUpdateLog() {
		return update_log;
	}

	public String getApkUrl() {
		return apk_url;
	}
}
