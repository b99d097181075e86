/*
 * Converts SOAP values to strings, mapping a null object, a missing property, a null value and the
 * text "anyType{}" all to "".
 */
package com.dorsaza.web;

import android.text.TextUtils;

import org.ksoap2.serialization.SoapObject;

public class ParseStringUnits
{
	/**
	 * 根据属性名称返回数据
	 * @param soapObject
	 * @param propertyName
	 * @return
	 */
	public static String getStringFormSoap(SoapObject soapObject,String propertyName)
	{
		String data="";
		if(soapObject==null)
			data="";
		else
		{
				if(soapObject.hasProperty(propertyName))
				{
					Object obj = soapObject.getProperty(propertyName);
					if(obj!=null)
					{
						data = String.valueOf(obj);
						// ksoap2 renders an empty element as "anyType{}", so that text is treated
						// as no data.
						if(TextUtils.equals("anyType{}", data))
							data="";
					}
					else
					{
						data="";
					}
				}
				else
				{
					data="";
				}
		}
		return data;
	}
	
	/**
	 * 根据对象返回字符串
	 * @param obj
	 * @return
	 */
	public static String getStringFromObject(Object obj)
	{
		String data="";
		if(obj!=null)
		{
			// Same rule as getStringFormSoap, for a value the caller has already fetched, for
			// example by index.
			data = String.valueOf(obj);
			if(TextUtils.equals("anyType{}", data))
				data="";
		}
		else
		{
			data="";
		}
		return data;
	}
}
