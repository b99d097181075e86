/*
 * Builds a StringResultInfo from a SOAP reply, with OkFlag true only for the text "1" and ErrMsg
 * and Data copied as text.
 */
package com.dorsaza.parsesaop;

import android.text.TextUtils;

import org.ksoap2.serialization.SoapObject;

public class ParseSoapStringResultInfo {
	
	public static StringResultInfo parse(SoapObject obj) {
		StringResultInfo resultInfo = new StringResultInfo();
		String okFlag = ParseStringUnits.getStringFormSoap(obj, "OkFlag");
		if (TextUtils.equals("1", okFlag)) {
			resultInfo.OkFlag = true;
		} else {
			resultInfo.OkFlag = false;
		}
		resultInfo.ErrMsg = ParseStringUnits.getStringFormSoap(obj, "ErrMsg");
		// Absent or empty Data is stored as "" rather than left null.
		resultInfo.Data = ParseStringUnits.getStringFormSoap(obj, "Data");
		return resultInfo;
	}

}
