/*
 * Maps city names to fixed six-digit region codes, filled once when the class loads.
 */
package com.dorsaza.utils;

import java.util.HashMap;
import java.util.Map;

public class CityCodeUtils {
private static final Map<String, String> cityCodesMap = new HashMap<String, String>();
	
	static
	{
		cityCodesMap.put("石家庄","130100");
		cityCodesMap.put("承德","130800");
		cityCodesMap.put("张家口","130700");
		cityCodesMap.put("秦皇岛","130300");
		cityCodesMap.put("唐山","130200");
		cityCodesMap.put("廊坊","131000");
		cityCodesMap.put("保定","130600");
		cityCodesMap.put("沧州","130900");
		cityCodesMap.put("衡水","131100");
		cityCodesMap.put("邢台","130500");
		cityCodesMap.put("邯郸","130400");
		cityCodesMap.put("辛集","130181");
		cityCodesMap.put("定州","130682");
	}
	/**
	 * 根据城市名称获取码表
	 * @param CityName
	 * @return
	 */
	public static String getCode(String CityName) {
		// Exact-match lookup on the name: a name that is not a key, for example one with a suffix
		// added, returns null rather than a code.
		return cityCodesMap.get(CityName);
	}

}
