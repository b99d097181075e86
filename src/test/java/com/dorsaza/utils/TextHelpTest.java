/*
 * Checks that TextHelp.setColorText sets the TextView's text with a ForegroundColorSpan that
 * covers exactly the second argument.
 */
package com.dorsaza.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextHelpTest {

    @Test
    public void colourSpansTheSecondWord() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        TextHelp.setColorText("AQI：", "125", "", Color.RED, tv);
        Spanned text = (Spanned) tv.getText();
        // The first span is taken; with an empty third part, "125" runs from index 4 to 7, right
        // after the four characters of "AQI：".
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("125", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }
}
