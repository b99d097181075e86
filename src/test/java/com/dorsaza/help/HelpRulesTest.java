/*
 * Checks two lookup tables in the help classes: WeaterHelp's weather code to icon array, and
 * AirStationHelp's health effect and advice text for each AQI level from 1 to 6.
 */
package com.dorsaza.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsaza.aqi.shijiazhuang.R;

import org.junit.Test;

public class HelpRulesTest {

    @Test
    public void weatherCodesPickTheirIcons() throws Exception {
        for (int code = 0; code <= 31; code++) {
            // Each code 0 to 31 must map to the drawable named weather_<code>; the id is found by
            // reflection on R.drawable.
            assertEquals(R.drawable.class.getField("weather_" + code).getInt(null), WeaterHelp.weaterImg[code]);
        }
        assertEquals(R.drawable.weather_18, WeaterHelp.weaterImg[53]); // haze: as fog
        assertEquals(R.drawable.weather_nd, WeaterHelp.weaterImg[99]); // unknown
        // Codes with no icon of their own, such as 32, fall back to weather_nd.
        assertEquals(R.drawable.weather_nd, WeaterHelp.weaterImg[32]);
    }

    /** HJ 633-2012 table 2: the effect on health (tv_affect) and the advice (tv_measure) of each level. */
    @Test
    public void eachLevelHasItsEffectAndAdvice() {
        String[][] levels = {{"基本无空气污染", "各类人群可正常活动"}, {"极少数异常敏感人群健康有较弱影响", "极少数异常敏感人群应减少户外活动"},
                {"健康人群出现刺激症状", "应减少长时间、高强度的户外锻炼"}, {"可能对健康人群心脏、呼吸系统有影响", "一般人群适量减少户外运动"},
                {"健康人群普遍出现症状", "停止户外运动，一般人群减少户外运动"}, {"提前出现某些疾病", "一般人群应避免户外活动"}};
        for (int i = 0; i < 6; i++) {
            String level = String.valueOf(i + 1);
            // contains rather than equals, so each level's text may say more than the quoted
            // phrase.
            assertTrue(level, AirStationHelp.GetAffectLevel(level).contains(levels[i][0]));
            assertTrue(level, AirStationHelp.GetDuiHealthyyxByKqquailtyLevel(level).contains(levels[i][1]));
        }
        // Levels 0 and 7 both give empty strings, because only an empty string joined to another
        // empty string is empty.
        assertEquals("", AirStationHelp.GetAffectLevel("0") + AirStationHelp.GetDuiHealthyyxByKqquailtyLevel("7"));
    }
}
