/*
 * Singleton that reads memory figures as text from /proc/meminfo and /proc/self/status, parsing
 * each file into a name-to-number map; a missing key gives -1.
 */
package com.dravovik.crashsight.crashreport.crash.jni;

import com.dravovik.crashsight.crashreport.NativeReporter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the memory figures from /proc (no native library is loaded here).
 */
public class NativeCrashHandler implements NativeReporter {
    private static NativeCrashHandler instance;

    public static synchronized NativeCrashHandler getInstance() {
        if (instance == null) {
            instance = new NativeCrashHandler();
        }
        return instance;
    }

    @Override
    public long[] getTotalMemAndSwapFromNative() {
        Map<String, Long> info = readKb("/proc/meminfo");
        // Both values stay in kB, as the file gives them.
        return new long[] {info.getOrDefault("MemTotal", -1L), info.getOrDefault("SwapTotal", -1L)};
    }

    @Override
    public long[] getRssVssFromNative() {
        Map<String, Long> status = readKb("/proc/self/status");
        // Shifting by 10 converts kB to bytes, e.g. 2048 kB gives 2097152; a missing key's -1
        // becomes -1024.
        return new long[] {status.getOrDefault("VmRSS", -1L) << 10, status.getOrDefault("VmSize", -1L) << 10};
    }

    @Override
    public long[] getAvailableMemAndSwapFromNative() {
        Map<String, Long> info = readKb("/proc/meminfo");
        return new long[] {info.getOrDefault("MemAvailable", -1L), info.getOrDefault("SwapFree", -1L)};
    }

    /** "Name:   1234 kB" lines as name → 1234. */
    private static Map<String, Long> readKb(String path) {
        Map<String, Long> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                int colon = line.indexOf(':');
                // A line with no colon yields an empty value and is skipped; the "kB" suffix is
                // removed before trimming.
                String value = colon < 0 ? "" : line.substring(colon + 1).replace("kB", "").trim();
                // Only all-digit values are kept, so lines holding other text are dropped.
                if (!value.isEmpty() && value.chars().allMatch(Character::isDigit)) {
                    // The key is the text before the colon, untrimmed.
                    values.put(line.substring(0, colon), Long.parseLong(value));
                }
            }
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, which reaches the caller of the
            // getter.
            throw new IllegalStateException(e);
        }
        return values;
    }
}
