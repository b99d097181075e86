/*
 * Shows three strings joined in a TextView, with only the middle one colored and sized to 25
 * pixels.
 */
package com.dorsaza.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextHelp {

	 
public static void setColorText(String word1,String word2 ,String word3,int mColor,TextView tv){
	SpannableStringBuilder spannableString  =new SpannableStringBuilder () ;
	spannableString.append(word1);
	int oldlength=word1.length();
	spannableString.append(word2);
	spannableString.append(word3);
	// With "AQI " and "85", the span covers [4,6); the exclusive flags keep text inserted at
	// either edge unstyled.
	int newLength = oldlength+word2.length();
	spannableString.setSpan(new ForegroundColorSpan(mColor), oldlength , newLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
	spannableString.setSpan(new AbsoluteSizeSpan(25), oldlength , newLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字大小
	
	 
	tv.setText(spannableString);
}

 

}
