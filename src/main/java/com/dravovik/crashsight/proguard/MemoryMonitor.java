/*
 * Keeps one live set of process memory figures, fed by setters and the native reporter, copies it
 * into slots of a caller-owned ring of MemorySnapshot, and renders that ring as text. setReporter
 * must come first, since initTotalMemory and refreshRssVss call the reporter. Totals and thread
 * count are static on MemorySnapshot and shared by all snapshots; -1 means not yet known.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.crashreport.NativeReporter;
import com.dravovik.crashsight.crashreport.common.info.CommonInfo;

import java.util.ArrayList;
import java.util.List;

public final class MemoryMonitor {
    private static final MemorySnapshot snapshot;
    public static StringBuffer stringBuffer;
    private static NativeReporter reporter;

    static {
        snapshot = new MemorySnapshot();
    }

    public static void setReporter(NativeReporter nativeReporter) {
        reporter = nativeReporter;
    }

    public static void initTotalMemory() {
        // Queries native only while a total is still -1; << 10 multiplies by 1024, so 4 becomes
        // 4096. On failure unset totals stay -1 and a later call tries again.
        if (MemorySnapshot.totalMem != -1 && MemorySnapshot.totalSwap != -1) {
        } else {
            try {
                long[] mem = reporter.getTotalMemAndSwapFromNative();
                MemorySnapshot.totalMem = mem[0] << 10;
                MemorySnapshot.totalSwap = mem[1] << 10;
            } catch (Throwable e) {
                ErrorReporter.logMessage("getTotalMemAndSwapFromNative error");
                ErrorReporter.logError(e);
            }
        }
    }

    public static void setThreadCount(int count) {
        // Shared by every snapshot and printed only in the header of formatSnapshots.
        MemorySnapshot.threadCount = count;
    }

    public static void setFdCount(int count) {
        snapshot.fdCount = count;
    }

    public static synchronized void refreshRssVss() {
        long[] rssVss = reporter.getRssVssFromNative();
        snapshot.rss = rssVss[0];
        // rss and vss are stored as returned; only the available figures are multiplied by 1024.
        snapshot.vss = rssVss[1];
        long[] availMemSwap = reporter.getAvailableMemAndSwapFromNative();
        snapshot.availMem = availMemSwap[0] << 10;
        snapshot.availSwap = availMemSwap[1] << 10;
    }

    public static void recordSnapshot(List<MemorySnapshot> snapshots, long index) {
        CommonInfo info = CommonInfo.peekInstance();
        // Ring slot: with 10 slots, index 23 writes slot 3; an empty list makes the modulo throw
        // ArithmeticException.
        MemorySnapshot snap = snapshots.get((int) (index % snapshots.size()));
        if (snap == null) {
            return;
        }
        long baseTime;
        if (info != null) {
            info.refresh();
            info.updateMemory();
            info.updateThreads();
            info.updateStatus();
            baseTime = info.baseTime;
        }
        // The slot is overwritten in place with the local time and whatever refreshRssVss and
        // setFdCount last stored.
        snap.timestamp = System.currentTimeMillis();
        snap.vss = snapshot.vss;
        snap.rss = snapshot.rss;
        snap.availMem = snapshot.availMem;
        snap.availSwap = snapshot.availSwap;
        snap.fdCount = snapshot.fdCount;
    }

    /**
     * The totals, then one line a filled snapshot, oldest first.
     */
    public static String formatSnapshots(List<MemorySnapshot> snapshots) {
        StringBuilder text = new StringBuilder();
        text.append("totalMem:").append(MemorySnapshot.totalMem).append(" totalSwap:").append(MemorySnapshot.totalSwap)
                .append(" threadCount:").append(MemorySnapshot.threadCount).append('\n');
        // Sorts a copy, so the caller's list order is untouched; unfilled slots keep timestamp -1,
        // sort first and are skipped.
        List<MemorySnapshot> sorted = new ArrayList<>(snapshots);
        sorted.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
        for (MemorySnapshot snap : sorted) {
            if (snap.timestamp != -1L) {
                text.append(CrashUtils.formatTime(snap.timestamp)).append(" vss:").append(snap.vss).append(" rss:")
                        .append(snap.rss).append(" availMem:").append(snap.availMem).append(" availSwap:")
                        .append(snap.availSwap).append(" fd:").append(snap.fdCount).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * One sample; a field still at -1 was never filled.
     */
    public static final class MemorySnapshot {
        static long totalMem;
        static long totalSwap;
        static int threadCount;
        long timestamp;
        long vss;
        long rss;
        long availMem;
        long availSwap;
        int fdCount;

        static {
            totalMem = -1L;
            totalSwap = -1L;
            threadCount = -1;
        }

        public MemorySnapshot() {
            timestamp = -1L;
            vss = -1L;
            rss = -1L;
            availMem = -1L;
            availSwap = -1L;
            fdCount = -1;
        }
    }
}
