package com.dorsaza.weather;

import com.dorsaza.help.DateHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Josnjiexi {

	private static String shengyangurl = "http://m.weather.com.cn/data/101070101.html";// 沈阳

	private static String dalianurl = "http://m.weather.com.cn/data/101070201.html";// 大连

	// Parses the forecast text by splitting on field names instead of as JSON
	public static Weatherinfo getWeater(String url) {
		Weatherinfo weather = new Weatherinfo();
		String	str=WebAccessTools.getWebContent(url);
		try {
			String plain=str.replace("\"", "");
			plain=plain.replace(":", "");

			String[] str1 = plain.split("date");
			
			weather.day1 = str1[1].split(",")[0].split("-")[2] + "日";
			weather.day2 = str1[2].split(",")[0].split("-")[2] + "日";
			weather.day3 = str1[3].split(",")[0].split("-")[2] + "日";
			weather.day4 = str1[4].split(",")[0].split("-")[2] + "日";
			weather.day5 = str1[5].split(",")[0].split("-")[2] + "日";
			if(weather.day4.charAt(0)=='0'){
				weather.day4= weather.day4.replace("0", "");
			}
			if(weather.day5.charAt(0)=='0'){
				weather.day5= weather.day5.replace("0", "");
			}
			String[] str2=str.split("info");

			str1=str2[1].split("],");
			str1[0]=str1[0].replace(":[", ",");
			String[] str3=str1[0].split(",");
			weather.weather1=str3[2].substring(1, str3[2].length()-1);
			weather.weather1=decodeUnicode(weather.weather1);
			weather.img_title1=str3[2].substring(1, str3[2].length()-1);
			weather.temp1=str3[3].substring(1, str3[3].length()-1);
			weather.img1=str3[1].substring(1, str3[1].length()-1);
			
			str1[1]=str1[1].replace(":[", ",");
			 str3=str1[1].split(",");
			 String dd=str3[2].substring(1, str3[2].length()-1);
			dd=decodeUnicode(dd);
			weather.img_title2=str3[2].substring(1, str3[2].length()-1);
			weather.temp1=weather.temp1+"℃~"+str3[3].substring(1, str3[3].length()-1)+"℃";
			weather.img2=str3[1].substring(1, str3[1].length()-1);
			if(!dd.equals(weather.weather1))
			weather.weather1=weather.weather1+"转"+dd;
			
			str1=str2[2].split("],");
			str1[1]=str1[1].replace(":[", ",");
			str3=str1[1].split(",");
			weather.weather2=str3[2].substring(1, str3[2].length()-1);
			weather.weather2=decodeUnicode(weather.weather2);
			weather.img_title3=weather.weather2;
			weather.temp2=str3[3].substring(1, str3[3].length()-1);
			weather.img3=str3[1].substring(1, str3[1].length()-1);
			
			str1[2]=str1[2].replace(":[", ",");
			str3=str1[2].split(",");
			 dd=str3[2].substring(1, str3[2].length()-1);
			dd=decodeUnicode(dd);
			weather.img_title4=dd;
			weather.temp2=weather.temp2+"℃~"+str3[3].substring(1, str3[3].length()-1)+"℃";
			weather.img4=str3[1].substring(1, str3[1].length()-1);
			if(!dd.equals(weather.weather2))
				weather.weather2=weather.weather2+"转"+dd;
			else
				weather.weather2=dd;
			
			
			str1=str2[3].split("],");
			str1[1]=str1[1].replace(":[", ",");
			str3=str1[1].split(",");
			weather.weather3=str3[2].substring(1, str3[2].length()-1);
			weather.weather3=decodeUnicode(weather.weather3);
			weather.img_title5=weather.weather5;
			weather.temp3=str3[3].substring(1, str3[3].length()-1);
			weather.img5=str3[1].substring(1, str3[1].length()-1);
			
			str1[2]=str1[2].replace(":[", ",");
			str3=str1[2].split(",");
			 dd=str3[2].substring(1, str3[2].length()-1);
			dd=decodeUnicode(dd);
			weather.img_title6=dd;
			weather.temp3=weather.temp3+"℃~"+str3[3].substring(1, str3[3].length()-1)+"℃";
			weather.img6=str3[1].substring(1, str3[1].length()-1);
			if(!dd.equals(weather.weather3))
				weather.weather3=weather.weather3+"转"+dd;
			else
				weather.weather3=dd;
			
			str1=str2[4].split("],");
			str1[1]=str1[1].replace(":[", ",");
			str3=str1[1].split(",");
			weather.weather4=str3[2].substring(1, str3[2].length()-1);
			weather.weather4=decodeUnicode(weather.weather4);
			weather.img_title5=weather.weather4;
			weather.temp4=str3[3].substring(1, str3[3].length()-1);
			weather.img7=str3[1].substring(1, str3[1].length()-1);
			
			str1[2]=str1[2].replace(":[", ",");
			str3=str1[2].split(",");
			 dd=str3[2].substring(1, str3[2].length()-1);
			dd=decodeUnicode(dd);
			weather.img_title6=dd;
			weather.temp4=weather.temp4+"℃~"+str3[3].substring(1, str3[3].length()-1)+"℃";
			weather.img8=str3[1].substring(1, str3[1].length()-1);
			if(!dd.equals(weather.weather4))
				weather.weather4=weather.weather4+"转"+dd;
			else
				weather.weather4=dd;
			
			str1=str2[5].split("],");
			str1[1]=str1[1].replace(":[", ",");
			str3=str1[1].split(",");
			weather.weather5=str3[2].substring(1, str3[2].length()-1);
			weather.weather5=decodeUnicode(weather.weather5);
			weather.img_title9=weather.weather5;
			weather.temp5=str3[3].substring(1, str3[3].length()-1);
			weather.img9=str3[1].substring(1, str3[1].length()-1);
			
			str1[2]=str1[2].replace(":[", ",");
			str3=str1[2].split(",");
			 dd=str3[2].substring(1, str3[2].length()-1);
			dd=decodeUnicode(dd);
			weather.img_title10=dd;
			weather.temp5=weather.temp5+"℃~"+str3[3].substring(1, str3[3].length()-1)+"℃";
			weather.img10=str3[1].substring(1, str3[1].length()-1);
			if(!dd.equals(weather.weather5))
				weather.weather5=weather.weather5+"转"+dd;
			else
				weather.weather5=dd;
			
			
			
		} catch (Exception e) {
			weather = null;
		}
		return weather;
	}

	public static String decodeUnicode(String dataStr) {
		int start = 0;
		int end = 0;
		final StringBuffer buffer = new StringBuffer();
		while (start > -1) {
			end = dataStr.indexOf("\\u", start + 2);
			String charStr = "";
			if (end == -1) {
				charStr = dataStr.substring(start + 2, dataStr.length());
			} else {
				charStr = dataStr.substring(start + 2, end);
			}
			char letter = (char) Integer.parseInt(charStr, 16); //得到unicode 码的数字值 ，如：8f7d
			buffer.append(new Character(letter).toString());
			start = end;
		}
		return buffer.toString();
	}

	public static Weatherinfo getWeater(int i) {
		String str = "";
		Weatherinfo weather = new Weatherinfo();
		switch (i) {
		case 0:
			str = WebAccessTools.getWebContent(shengyangurl);
			try {
				JSONObject muJo = new JSONObject(str);
				JSONObject woJo = muJo.getJSONObject("weatherinfo");
				weather.city = woJo.getString("city");
				weather.temp1 = DateHelp.getWeaterTemp(woJo.getString("temp1"));
				weather.temp2 = DateHelp.getWeaterTemp(woJo.getString("temp2"));
				weather.weather1 = woJo.getString("weather1");
				weather.weather2 = woJo.getString("weather2");
				weather.img_title1 = woJo.getString("img_title1");
				weather.img_title2 = woJo.getString("img_title2");
				weather.img_title3 = woJo.getString("img_title3");
				weather.img_title4 = woJo.getString("img_title4");
				weather.img1 = woJo.getString("img1");
				weather.img2 = woJo.getString("img2");
				weather.img3 = woJo.getString("img3");
				weather.img4 = woJo.getString("img4");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			str = WebAccessTools.getWebContent(dalianurl);
			try {
				JSONObject muJo = new JSONObject(str);
				JSONObject woJo = muJo.getJSONObject("weatherinfo");
				weather.city = woJo.getString("city");
				weather.temp1 = DateHelp.getWeaterTemp(woJo.getString("temp1"));
				weather.temp2 = DateHelp.getWeaterTemp(woJo.getString("temp2"));
				weather.weather1 = woJo.getString("weather1");
				weather.weather2 = woJo.getString("weather2");
				weather.img_title1 = woJo.getString("img_title1");
				weather.img_title2 = woJo.getString("img_title2");
				weather.img_title3 = woJo.getString("img_title3");
				weather.img_title4 = woJo.getString("img_title4");
				weather.img1 = woJo.getString("img1");
				weather.img2 = woJo.getString("img2");
				weather.img3 = woJo.getString("img3");
				weather.img4 = woJo.getString("img4");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		return weather;
	}

	public static List<Weatherinfo> getweather() {
		List<Weatherinfo> weatherlist = null;

		String shengyang = WebAccessTools.getWebContent(shengyangurl);
		String dalian = WebAccessTools.getWebContent(dalianurl);
		if (shengyang != null && dalian != null) {
			weatherlist = new ArrayList<Weatherinfo>();

			Weatherinfo woo = new Weatherinfo();
			Weatherinfo woo1 = new Weatherinfo();
			try {
				JSONObject oj1 = new JSONObject(dalian);
				JSONObject oj = new JSONObject(shengyang);
				JSONObject muJo = oj1.getJSONObject("weatherinfo");
				JSONObject shengyang1 = oj.getJSONObject("weatherinfo");
				woo.city = muJo.getString("city");
				woo.temp1 = DateHelp.getWeaterTemp(muJo.getString("temp1"));
				woo.temp2 = DateHelp.getWeaterTemp(muJo.getString("temp2"));
				woo.weather1 = muJo.getString("weather1");
				woo.weather2 = muJo.getString("weather2");
				woo.img_title1 = muJo.getString("img_title1");
				woo.img_title2 = muJo.getString("img_title2");
				woo.img_title3 = muJo.getString("img_title3");
				woo.img_title4 = muJo.getString("img_title4");
				woo.img1 = muJo.getString("img1");
				woo.img2 = muJo.getString("img2");
				woo.img3 = muJo.getString("img3");
				woo.img4 = muJo.getString("img4");

				woo1.city = shengyang1.getString("city");
				woo1.temp1 = DateHelp.getWeaterTemp(shengyang1
						.getString("temp1"));
				woo1.temp2 = DateHelp.getWeaterTemp(shengyang1
						.getString("temp2"));
				woo1.weather1 = shengyang1.getString("weather1");
				woo1.weather2 = shengyang1.getString("weather2");
				woo1.img_title1 = shengyang1.getString("img_title1");
				woo1.img_title2 = shengyang1.getString("img_title2");
				woo1.img_title3 = shengyang1.getString("img_title3");
				woo1.img_title4 = shengyang1.getString("img_title4");
				woo1.img1 = shengyang1.getString("img1");
				woo1.img2 = shengyang1.getString("img2");
				woo1.img3 = shengyang1.getString("img3");
				woo1.img4 = shengyang1.getString("img4");
				weatherlist.add(woo1);
				weatherlist.add(woo);
			} catch (JSONException e) {
				weatherlist = null;
			}

		}
		return weatherlist;
	}
}
