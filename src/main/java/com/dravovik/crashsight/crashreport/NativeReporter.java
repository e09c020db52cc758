package com.dravovik.crashsight.crashreport;

/**
 * Memory figures for MemoryMonitor: total and available in kB, rss and vss in bytes.
 */
public interface NativeReporter {
    long[] getTotalMemAndSwapFromNative();

    long[] getRssVssFromNative();

    long[] getAvailableMemAndSwapFromNative();
}
