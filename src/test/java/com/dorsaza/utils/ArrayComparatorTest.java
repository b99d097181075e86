/*
 * Checks the two ranking comparators. ArrayComparator orders by Aqi and ArrayComparatorDay orders
 * by DayAqi, both ascending and both comparing the values as numbers.
 */
package com.dorsaza.utils;

import static org.junit.Assert.assertEquals;

import com.dorsaza.webservice.GetAirStationDate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The ranking lists' order: ascending by the AQI's number (the screens then reverse it for 倒序). */
public class ArrayComparatorTest {

    @Test
    public void sortsByRealTimeOrYesterdaysAqiAsNumbers() {
        List<GetAirStationDate> cities = new ArrayList<>();
        // As text, "100" < "85" < "9" would sort differently; as numbers, the order is 0, 9, 85,
        // 100.
        for (String[] aqi : new String[][]{{"100", "7"}, {"9", "300"}, {"85", "85"}, {"0", "12"}}) {
            GetAirStationDate city = new GetAirStationDate();
            city.Aqi = aqi[0];
            city.DayAqi = aqi[1];
            cities.add(city);
        }
        cities.sort(new ArrayComparator());
        StringBuilder order = new StringBuilder();
        cities.forEach(c -> order.append(c.Aqi).append(' '));
        // The second sort starts from the first sort's order, but the day values still come out as
        // 7, 12, 85, 300.
        cities.sort(new ArrayComparatorDay());
        cities.forEach(c -> order.append(c.DayAqi).append(' '));
        // Each value is followed by a space, which is why the string ends in one.
        assertEquals("0 9 85 100 7 12 85 300 ", order.toString());
    }
}
