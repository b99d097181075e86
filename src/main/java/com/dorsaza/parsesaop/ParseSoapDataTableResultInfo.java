/*
 * Reads a SOAP result holding OkFlag, ErrMsg and a Data table into a DataTableResultInfo, passing
 * the table to ParseSoapDataTable.
 */
package com.dorsaza.parsesaop;

import android.text.TextUtils;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * 解析返回结果（OkFlag、ErrMsg、Data）中的数据表
 */
public class ParseSoapDataTableResultInfo {

	/**
	 * @return 结果，Data不为null（obj为null或没有数据时为空列表）
	 */
	public static <T> DataTableResultInfo<T> parse(SoapObject obj, Class<T> entity) {
		DataTableResultInfo<T> resultInfo = new DataTableResultInfo<T>();
		String okFlag = ParseStringUnits.getStringFormSoap(obj, "OkFlag");
		// Only the exact text "1" counts as success; any other value, or a missing flag, gives
		// false.
		resultInfo.OkFlag = TextUtils.equals("1", okFlag);
		resultInfo.ErrMsg = ParseStringUnits.getStringFormSoap(obj, "ErrMsg");
		// Data starts as an empty list, so it stays empty, not null, when Data is absent or not an
		// object node.
		resultInfo.Data = new ArrayList<T>();
		if (obj != null && obj.hasProperty("Data") && obj.getProperty("Data") instanceof SoapObject) {
			resultInfo.Data = ParseSoapDataTable.parse((SoapObject) obj.getProperty("Data"), entity);
		}
		return resultInfo;
	}
}
