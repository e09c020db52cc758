package com.dravovik.crashsight.proguard;

public final class Offsets {

    /**
     * The arrays are parallel: entry i of each belongs together, and results takes their length.
     */
    private static final int[] baseAddresses = {12288, 18432, 24576, 36864, 43008, 49152};
    private static final int[] limitAddresses = {73728, 92160, 110592, 129024, 147456, 184320};
    private static final int[] codes = {0, 100, 200, 300, 900, 906};
    private static final int[] results = new int[baseAddresses.length];

    public native static int a();
}
