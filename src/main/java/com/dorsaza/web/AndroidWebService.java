/*
 * Builds a SOAP 1.1 request with ksoap2, posts it to a web service, and returns the response body
 * as a SoapObject, or null when the call fails or returns nothing.
 */
package com.dorsaza.web;

import com.dorsaza.webservice.Webservicecanshu;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// Android调用WebService
public class AndroidWebService {
	public static SoapObject GetWebServiceData(String nameSpace,
			String doMethod, String wsurl,List<Webservicecanshu> canlist) {
		SoapObject result = null;

		// 1.指定webservice的命名空间和调用的方法名
		String soapAction = nameSpace+doMethod;
		// The endpoint always gets "?wsdl" appended, so pass the bare service URL.
		wsurl=wsurl+"?wsdl";

		// 3.生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapObject request = new SoapObject(nameSpace, doMethod);
		// A null list sends the request with no properties; otherwise parameters are added in list
		// order.
		if(canlist!=null){
		for(Webservicecanshu cansh:canlist){
		
				request.addProperty(cansh.canshuming, cansh.value);
		
		}
	}
		 SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);//设置SOAP版本
	        envelope.bodyOut=request;
	        //注意!如果.net的webserivice，那么这下面这一行是一定要加的，否则接收不到返回值
	        envelope.dotNet=true;
	        // The second argument is the ksoap2 timeout in milliseconds, here 200 seconds.
	        HttpTransportSE androidHttpTransport=new HttpTransportSE(wsurl,200000);
	        androidHttpTransport.debug=true;
	        
	        try{
	            // Any exception, including a ClassCastException when the response is not a
	            // SoapObject, is printed and swallowed, so callers only ever see null.
	            androidHttpTransport.call(soapAction, envelope);
	            if(envelope.getResponse()!=null){
	                result=(SoapObject) envelope.getResponse();}
	            
	        }catch(Exception ex){
	            ex.printStackTrace();}
		return result;
	}
}
