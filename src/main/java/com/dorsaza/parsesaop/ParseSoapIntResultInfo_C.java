/*
 * Does the same parse as ParseSoapIntResultInfo, but fills a caller-chosen IntResultInfo subclass
 * that it creates by reflection.
 */
package com.dorsaza.parsesaop;

import android.text.TextUtils;

import org.ksoap2.serialization.SoapObject;

public class ParseSoapIntResultInfo_C {

	public static <T extends IntResultInfo> T parse(SoapObject obj, Class<T> entity) {
		T resultInfo = null;
		try {
			// Needs an accessible no-argument constructor; if creation fails, the exception is
			// dropped and resultInfo stays null.
			resultInfo = entity.newInstance();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		String okFlag = ParseStringUnits.getStringFormSoap(obj, "OkFlag");
		if (TextUtils.equals("1", okFlag)) {
			resultInfo.OkFlag = true;
		} else {
			resultInfo.OkFlag = false;
		}
		resultInfo.ErrMsg = ParseStringUnits.getStringFormSoap(obj, "ErrMsg");
		// Empty or absent Data reads as "", which makes Integer.valueOf throw.
		resultInfo.Data = Integer.valueOf(ParseStringUnits.getStringFormSoap(obj, "Data"));
		return resultInfo;
	}
}
