/*
 * Wraps the HTTP GET helper and turns every failure, including non-200 replies and timeouts, into
 * a null result.
 */
package com.dorsaza.weather;

import com.dorsaza.utils.WebDataGetApi;

/**
 * 网络访问工具
 */
public class WebAccessTools {

	/**
	 * 获取网页内容
	 *
	 * @return 网页内容，获取失败返回null
	 */
	public static String getWebContent(String url) {
		try {
			return WebDataGetApi.getHttpUrlConnData(url);
		} catch (Exception e) {
			return null;
		}
	}
}
