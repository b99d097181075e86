/*
 * Turns a SOAP reply into an IntResultInfo by reading its OkFlag, ErrMsg and Data properties as
 * text.
 */
package com.dorsaza.parsesaop;

import android.text.TextUtils;

import org.ksoap2.serialization.SoapObject;

public class ParseSoapIntResultInfo {

	public static IntResultInfo parse(SoapObject obj) {
		IntResultInfo resultInfo = new IntResultInfo();
		String okFlag = ParseStringUnits.getStringFormSoap(obj, "OkFlag");
		// Only the exact text "1" counts as success, so "true", "0" or a missing flag all give
		// false.
		if (TextUtils.equals("1", okFlag)) {
			resultInfo.OkFlag = true;
		} else {
			resultInfo.OkFlag = false;
		}
		resultInfo.ErrMsg = ParseStringUnits.getStringFormSoap(obj, "ErrMsg");
		// A missing or empty Data comes back as "", and Integer.valueOf then throws
		// NumberFormatException; Data "42" gives 42.
		resultInfo.Data = Integer.valueOf(ParseStringUnits.getStringFormSoap(obj, "Data"));
		return resultInfo;
	}

}
