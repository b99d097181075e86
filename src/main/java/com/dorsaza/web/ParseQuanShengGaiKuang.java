/*
 * Unwraps a diffgram-shaped SOAP response, descending to diffgram and then DocumentElement, and
 * hands that table to ParseSoapDataTable to build typed objects.
 */
package com.dorsaza.web;

import com.dorsaza.parsesaop.ParseSoapDataTable;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ParseQuanShengGaiKuang {
	/**
	 * 解析diffgram/DocumentElement节点中的数据表，转换为指定类型的对象列表
	 * @param <T>
	 * 
	 * @param object
	 * @param classes
	 * @return 节点不存在时返回null
	 */
	public static <T> List<T> getData(SoapObject object,Class<T> classes) {
		// Stays null, not empty, when either level is absent, so callers must null-check the
		// result.
		List<T> list=null;
		if (object.hasProperty("diffgram")) {
			SoapObject diffgram = (SoapObject) object.getProperty("diffgram");
			if (diffgram.hasProperty("DocumentElement")) {
				SoapObject documentElement = (SoapObject) diffgram
						.getProperty("DocumentElement");
				list= ParseSoapDataTable.parse(documentElement, classes);
			}
		}
		return list;
	}

}
