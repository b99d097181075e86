package com.dorsaza.help;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The month pie's slices (PieView draws percent[i] degrees and shows percent[i]*100/360 %). */
public class AirStationHelpPieTest {

    @Test
    public void daysBecomeDegreesSummingTo360() {
        // Thirty days make 12 degrees each, so 13 days give 156 and the seven slices sum to 360.
        assertArrayEquals(new int[]{156, 120, 48, 24, 12, 0, 0}, AirStationHelp.getPieData(new int[]{13, 10, 4, 2, 1, 0, 0}));
        // rounding left over goes to the biggest slice
        assertArrayEquals(new int[]{51, 51, 156, 51, 51, 0, 0}, AirStationHelp.getPieData(new int[]{1, 1, 3, 1, 1, 0, 0}));
        // With no days at all, every slice stays 0.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0}, AirStationHelp.getPieData(new int[7]));
    }
}
