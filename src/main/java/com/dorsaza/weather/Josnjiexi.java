/*
 * Fetches forecast text from the network through WebAccessTools and fills Weatherinfo objects from
 * it. getWeater(String) takes a five-day text apart with string splits and turns its escaped
 * weather words into characters through decodeUnicode, returning null on any failure.
 * getWeater(int) and getweather() instead read the object under the key weatherinfo with org.json
 * from one or both fixed addresses, passing temperatures through DateHelp.getWeaterTemp. The
 * methods share only the two address fields and keep no other state, so they can be called in any
 * order.
 */
package com.dorsaza.weather;

import com.dorsaza.help.DateHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Josnjiexi {

	/**
	 * Address read by getWeater(0) and used for the first entry of the getweather() list.
	 */
	private static String shengyangurl = "http://m.weather.com.cn/data/101070101.html";// 沈阳

	/**
	 * Address read by getWeater(1) and used for the second entry of the getweather() list.
	 */
	private static String dalianurl = "http://m.weather.com.cn/data/101070201.html";// 大连

	// Parses the forecast text by splitting on field names instead of as JSON
	public static Weatherinfo getWeater(String url) {
		// Every step below sits in one try block, so a missing piece, a null download or a bad
		// escape makes the method return null rather than a half-filled object.
		Weatherinfo weather = new Weatherinfo();
		String	content=WebAccessTools.getWebContent(url);
		try {
			// Quotes and colons are dropped from this copy only for the day labels; the info
			// parsing further down works on the raw content, which keeps its quotes.
			String plain=content.replace("\"", "");
			plain=plain.replace(":", "");

			// Piece 0 is whatever precedes the first date key, so pieces 1 to 5 each start with
			// one date value.
			String[] parts = plain.split("date");
			
			// Each label is the text before the first comma, split on dashes, taking the third
			// piece plus 日; a piece 07 gives 07日.
			weather.day1 = parts[1].split(",")[0].split("-")[2] + "日";
			weather.day2 = parts[2].split(",")[0].split("-")[2] + "日";
			weather.day3 = parts[3].split(",")[0].split("-")[2] + "日";
			weather.day4 = parts[4].split(",")[0].split("-")[2] + "日";
			weather.day5 = parts[5].split(",")[0].split("-")[2] + "日";
			// Only the fourth and fifth labels are trimmed, and replace removes every 0 in them,
			// so 07日 becomes 7日.
			if(weather.day4.charAt(0)=='0'){
				weather.day4= weather.day4.replace("0", "");
			}
			if(weather.day5.charAt(0)=='0'){
				weather.day5= weather.day5.replace("0", "");
			}
			// Splitting the raw content on info gives one block per day from index 1 on; within a
			// block, ], separates the day part from the night part.
			String[] infos=content.split("info");

			// In the first block piece 0 is the day part and piece 1 the night part; after :[
			// becomes a comma, field 1 feeds the img field, field 2 the escaped weather words and
			// field 3 the temperature.
			parts=infos[1].split("],");
			parts[0]=parts[0].replace(":[", ",");
			String[] fields=parts[0].split(",");
			// substring(1, length - 1) strips the surrounding quotes, so the field "5" yields 5.
			weather.weather1=fields[2].substring(1, fields[2].length()-1);
			weather.weather1=decodeUnicode(weather.weather1);
			weather.img_title1=fields[2].substring(1, fields[2].length()-1);
			weather.temp1=fields[3].substring(1, fields[3].length()-1);
			weather.img1=fields[1].substring(1, fields[1].length()-1);
			
			parts[1]=parts[1].replace(":[", ",");
			 fields=parts[1].split(",");
			 String nightWeather=fields[2].substring(1, fields[2].length()-1);
			nightWeather=decodeUnicode(nightWeather);
			weather.img_title2=fields[2].substring(1, fields[2].length()-1);
			// The range is day temperature, ℃~, night temperature, then ℃, so 20 and 12 give
			// 20℃~12℃.
			weather.temp1=weather.temp1+"℃~"+fields[3].substring(1, fields[3].length()-1)+"℃";
			weather.img2=fields[1].substring(1, fields[1].length()-1);
			// Differing day and night words are joined with 转; equal words leave the day text as
			// it is.
			if(!nightWeather.equals(weather.weather1))
			weather.weather1=weather.weather1+"转"+nightWeather;
			
			// From the second block on, pieces 1 and 2 are read as the day and night parts instead
			// of pieces 0 and 1.
			parts=infos[2].split("],");
			parts[1]=parts[1].replace(":[", ",");
			fields=parts[1].split(",");
			weather.weather2=fields[2].substring(1, fields[2].length()-1);
			weather.weather2=decodeUnicode(weather.weather2);
			weather.img_title3=weather.weather2;
			weather.temp2=fields[3].substring(1, fields[3].length()-1);
			weather.img3=fields[1].substring(1, fields[1].length()-1);
			
			parts[2]=parts[2].replace(":[", ",");
			fields=parts[2].split(",");
			 nightWeather=fields[2].substring(1, fields[2].length()-1);
			nightWeather=decodeUnicode(nightWeather);
			weather.img_title4=nightWeather;
			weather.temp2=weather.temp2+"℃~"+fields[3].substring(1, fields[3].length()-1)+"℃";
			weather.img4=fields[1].substring(1, fields[1].length()-1);
			// The else branch stores the night words, which equal the day words here, so the text
			// ends up the same as the day words.
			if(!nightWeather.equals(weather.weather2))
				weather.weather2=weather.weather2+"转"+nightWeather;
			else
				weather.weather2=nightWeather;
			
			
			parts=infos[3].split("],");
			parts[1]=parts[1].replace(":[", ",");
			fields=parts[1].split(",");
			weather.weather3=fields[2].substring(1, fields[2].length()-1);
			weather.weather3=decodeUnicode(weather.weather3);
			weather.img_title5=weather.weather5;
			weather.temp3=fields[3].substring(1, fields[3].length()-1);
			weather.img5=fields[1].substring(1, fields[1].length()-1);
			
			parts[2]=parts[2].replace(":[", ",");
			fields=parts[2].split(",");
			 nightWeather=fields[2].substring(1, fields[2].length()-1);
			nightWeather=decodeUnicode(nightWeather);
			weather.img_title6=nightWeather;
			weather.temp3=weather.temp3+"℃~"+fields[3].substring(1, fields[3].length()-1)+"℃";
			weather.img6=fields[1].substring(1, fields[1].length()-1);
			if(!nightWeather.equals(weather.weather3))
				weather.weather3=weather.weather3+"转"+nightWeather;
			else
				weather.weather3=nightWeather;
			
			// The fourth block follows the same steps, filling weather4, temp4, img7 and img8.
			parts=infos[4].split("],");
			parts[1]=parts[1].replace(":[", ",");
			fields=parts[1].split(",");
			weather.weather4=fields[2].substring(1, fields[2].length()-1);
			weather.weather4=decodeUnicode(weather.weather4);
			weather.img_title5=weather.weather4;
			weather.temp4=fields[3].substring(1, fields[3].length()-1);
			weather.img7=fields[1].substring(1, fields[1].length()-1);
			
			parts[2]=parts[2].replace(":[", ",");
			fields=parts[2].split(",");
			 nightWeather=fields[2].substring(1, fields[2].length()-1);
			nightWeather=decodeUnicode(nightWeather);
			weather.img_title6=nightWeather;
			weather.temp4=weather.temp4+"℃~"+fields[3].substring(1, fields[3].length()-1)+"℃";
			weather.img8=fields[1].substring(1, fields[1].length()-1);
			if(!nightWeather.equals(weather.weather4))
				weather.weather4=weather.weather4+"转"+nightWeather;
			else
				weather.weather4=nightWeather;
			
			// The fifth block repeats the steps for weather5, temp5, img9, img10 and the ninth and
			// tenth titles.
			parts=infos[5].split("],");
			parts[1]=parts[1].replace(":[", ",");
			fields=parts[1].split(",");
			weather.weather5=fields[2].substring(1, fields[2].length()-1);
			weather.weather5=decodeUnicode(weather.weather5);
			weather.img_title9=weather.weather5;
			weather.temp5=fields[3].substring(1, fields[3].length()-1);
			weather.img9=fields[1].substring(1, fields[1].length()-1);
			
			parts[2]=parts[2].replace(":[", ",");
			fields=parts[2].split(",");
			 nightWeather=fields[2].substring(1, fields[2].length()-1);
			nightWeather=decodeUnicode(nightWeather);
			weather.img_title10=nightWeather;
			weather.temp5=weather.temp5+"℃~"+fields[3].substring(1, fields[3].length()-1)+"℃";
			weather.img10=fields[1].substring(1, fields[1].length()-1);
			if(!nightWeather.equals(weather.weather5))
				weather.weather5=weather.weather5+"转"+nightWeather;
			else
				weather.weather5=nightWeather;
			
			
			
		} catch (Exception e) {
			// Any exception, including index errors when the text layout differs, discards the
			// partly filled object.
			weather = null;
		}
		return weather;
	}

	/**
	 * Expects text made only of backslash-u escapes of four hex digits and returns their
	 * characters; other text makes parseInt throw NumberFormatException, and an empty string makes
	 * substring throw.
	 */
	public static String decodeUnicode(String dataStr) {
		int start = 0;
		int end = 0;
		final StringBuffer buffer = new StringBuffer();
		// start marks the current escape and becomes -1 once no further escape follows, ending the
		// loop; for backslash-u 0041 backslash-u 0042, end is 6 so 0041 gives A, then end is -1 so
		// 0042 gives B and the loop stops.
		while (start > -1) {
			// Searching from start + 2 skips the backslash-u of the current escape so it is not
			// found again.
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

	/**
	 * city 0 reads the first address and 1 the second; any other value returns an empty
	 * Weatherinfo without a download. A JSONException only prints its trace, so the result keeps
	 * whatever fields were set before the failing key.
	 */
	public static Weatherinfo getWeater(int city) {
		String content = "";
		Weatherinfo weather = new Weatherinfo();
		switch (city) {
		case 0:
			content = WebAccessTools.getWebContent(shengyangurl);
			try {
				JSONObject muJo = new JSONObject(content);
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
			content = WebAccessTools.getWebContent(dalianurl);
			try {
				JSONObject muJo = new JSONObject(content);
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

	/**
	 * Returns the first city then the second, or null when either download is null or a
	 * JSONException occurs; both objects are added only after every key of both texts has been
	 * read, so a parse failure leaves no partial list.
	 */
	public static List<Weatherinfo> getweather() {
		List<Weatherinfo> weatherlist = null;

		String shengyang = WebAccessTools.getWebContent(shengyangurl);
		String dalian = WebAccessTools.getWebContent(dalianurl);
		if (shengyang != null && dalian != null) {
			weatherlist = new ArrayList<Weatherinfo>();

			Weatherinfo dalianWeather = new Weatherinfo();
			Weatherinfo shengyangWeather = new Weatherinfo();
			try {
				JSONObject dalianJson = new JSONObject(dalian);
				JSONObject shengyangJson = new JSONObject(shengyang);
				JSONObject dalianInfo = dalianJson.getJSONObject("weatherinfo");
				JSONObject shengyangInfo = shengyangJson.getJSONObject("weatherinfo");
				dalianWeather.city = dalianInfo.getString("city");
				dalianWeather.temp1 = DateHelp.getWeaterTemp(dalianInfo.getString("temp1"));
				dalianWeather.temp2 = DateHelp.getWeaterTemp(dalianInfo.getString("temp2"));
				dalianWeather.weather1 = dalianInfo.getString("weather1");
				dalianWeather.weather2 = dalianInfo.getString("weather2");
				dalianWeather.img_title1 = dalianInfo.getString("img_title1");
				dalianWeather.img_title2 = dalianInfo.getString("img_title2");
				dalianWeather.img_title3 = dalianInfo.getString("img_title3");
				dalianWeather.img_title4 = dalianInfo.getString("img_title4");
				dalianWeather.img1 = dalianInfo.getString("img1");
				dalianWeather.img2 = dalianInfo.getString("img2");
				dalianWeather.img3 = dalianInfo.getString("img3");
				dalianWeather.img4 = dalianInfo.getString("img4");

				shengyangWeather.city = shengyangInfo.getString("city");
				shengyangWeather.temp1 = DateHelp.getWeaterTemp(shengyangInfo
						.getString("temp1"));
				shengyangWeather.temp2 = DateHelp.getWeaterTemp(shengyangInfo
						.getString("temp2"));
				shengyangWeather.weather1 = shengyangInfo.getString("weather1");
				shengyangWeather.weather2 = shengyangInfo.getString("weather2");
				shengyangWeather.img_title1 = shengyangInfo.getString("img_title1");
				shengyangWeather.img_title2 = shengyangInfo.getString("img_title2");
				shengyangWeather.img_title3 = shengyangInfo.getString("img_title3");
				shengyangWeather.img_title4 = shengyangInfo.getString("img_title4");
				shengyangWeather.img1 = shengyangInfo.getString("img1");
				shengyangWeather.img2 = shengyangInfo.getString("img2");
				shengyangWeather.img3 = shengyangInfo.getString("img3");
				shengyangWeather.img4 = shengyangInfo.getString("img4");
				weatherlist.add(shengyangWeather);
				weatherlist.add(dalianWeather);
			} catch (JSONException e) {
				weatherlist = null;
			}

		}
		return weatherlist;
	}
}
