/*
 * Checks FormatWebService.getHistory and getDatasHistory on ksoap2 trees built by hand. Values
 * that are present are copied, while empty or absent elements get marker texts. A null result
 * gives an empty list. For the per-level day counts, the OkFlag decides between a list and null.
 */
package com.dorsaza.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorsaza.entity.CityAQIStatic;
import com.dorsaza.webservice.GetAirStationDate;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import java.util.ArrayList;
import java.util.List;

/** The history replies as ksoap2 reads them: text elements are primitives, empty ones "anyType{}". */
public class FormatWebServiceHistoryTest {

    @Test
    public void historyRowsTakeWhatIsThereAndMarkWhatIsNot() {
        // Two records: the first has some fields and an empty SO2, the second only an Aqi.
        SoapObject result = element(
                "CityAqiHistory", element("Aqi", "85", "KongQiQualityLevel", "2", "date_Time", "2024-05-20T14:00:00",
                        "O3_8", "55", "SO2", null),
                "CityAqiHistory", element("Aqi", "0"));
        List<String> rows = new ArrayList<>();
        for (GetAirStationDate d : FormatWebService.getHistory(result)) {
            rows.add(d.Aqi + " " + d.KongQiQualityLevel + " " + d.date_Time + " " + d.O3_8 + " " + d.SO2 + " " + d.NO2);
        }
        // An empty or absent field reads 无数据, except that an absent O3_8 reads 无节点; an Aqi of "0"
        // is kept as 0.
        assertEquals("[85 2 2024-05-20T14:00:00 55 无数据 无数据, 0 无数据 无数据 无节点 无数据 无数据]", rows.toString());
        // A null result gives an empty list rather than null.
        assertEquals(0, FormatWebService.getHistory(null).size());
    }

    @Test
    public void daysPerLevelOnlyWhenTheServerSaysOk() {
        // The rows sit at Data → diffgram → DocumentElement → CityAQIStatic.
        SoapObject data = element("diffgram", element("DocumentElement", element(
                "CityAQIStatic", element("COUNT", "12", "QUALITYSTATUS", "优"),
                "CityAQIStatic", element("COUNT", "3", "QUALITYSTATUS", "-"))));
        List<String> rows = new ArrayList<>();
        // OkFlag "1" lets the rows be read; ErrMsg is an empty element here.
        for (CityAQIStatic s : FormatWebService.getDatasHistory(element("OkFlag", "1", "ErrMsg", null, "Data", data))) {
            rows.add(s.QUALITYSTATUS + s.COUNT);
        }
        // Rows stay in reply order, and a status of "-" is kept as it is.
        assertEquals("[优12, -3]", rows.toString());
        // OkFlag "0" gives null, unlike a null reply, which gives an empty list.
        assertNull(FormatWebService.getDatasHistory(element("OkFlag", "0", "ErrMsg", "无数据")));
        assertEquals(0, FormatWebService.getDatasHistory(null).size());
    }

    /** An element of name, value pairs: a text (null: an empty element) or an element. */
    private static SoapObject element(Object... children) {
        SoapObject o = new SoapObject("http://tempuri.org/", "Result");
        // Takes the arguments in name/value pairs, so an odd count runs past the end. A null value
        // becomes ksoap2's empty "anyType" element, a String becomes a SoapPrimitive, and anything
        // else is nested as it is.
        for (int i = 0; i < children.length; i += 2) {
            Object v = children[i + 1];
            o.addProperty((String) children[i], v == null ? new SoapObject("", "anyType")
                    : v instanceof String ? new SoapPrimitive("", (String) children[i], (String) v) : v);
        }
        return o;
    }
}
