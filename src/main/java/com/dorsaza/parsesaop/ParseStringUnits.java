/*
 * Converts SOAP property values to text, giving "" for a null object, an absent property, a null
 * value or the empty-element text.
 */
package com.dorsaza.parsesaop;

import android.text.TextUtils;

import org.ksoap2.serialization.SoapObject;

public class ParseStringUnits {

	
	/**
	 * Checks hasProperty before getProperty so that an absent name yields "" instead of a lookup
	 * failure.
	 */
	public static String getStringFormSoap(SoapObject obj, String name){
		String result = "";
		if (obj == null) {
			result = "";
		} else {
			if(obj.hasProperty(name)){
				Object ob = obj.getProperty(name);
				if(ob != null){
					result = String.valueOf(ob);
					// an empty SOAP element is rendered as "anyType{}"
					if(TextUtils.equals("anyType{}", result)){
						result = "";
					}
				}
			}
		}
		return result;
	}

    /**
     * Applies the same cleanup to a value already taken out of a SoapObject.
     */
    public static String getStringFromObject(Object ob){
    	 String result ="";
    	 if(ob != null){
			result = String.valueOf(ob);
			if(TextUtils.equals("anyType{}", result)){
				result = "";
			}
		}
    	 return result;
    }
	
}
