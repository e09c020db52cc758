package com.dravovik.crashsight.proguard;

public final class Offsets {

    /**
     * The arrays are parallel: entry i of each belongs together, and results takes their length.
     */
    private static final int[] lowThresholds = {12288, 18432, 24576, 36864, 43008, 49152};
    private static final int[] highThresholds = {73728, 92160, 110592, 129024, 147456, 184320};
    private static final int[] codes = {0, 100, 200, 300, 900, 906};
    private static final int[] results = new int[lowThresholds.length];

    /**
     * Scales each level's free-memory threshold (kB) between its low and high value by the total
     * memory, from 350 MB (low) to 700 MB (high) as the low memory killer does, and returns the
     * threshold of the foreground level (code 0), the one the monitor's app runs at while it samples.
     */
    public static int foregroundThreshold() {
        float scale = Math.min(1f, Math.max(0f, ((MemoryMonitor.MemorySnapshot.totalMem >> 20) - 350) / 350f));
        for (int i = 0; i < results.length; i++) {
            results[i] = (int) (lowThresholds[i] + (highThresholds[i] - lowThresholds[i]) * scale);
        }
        return results[0];
    }
}
