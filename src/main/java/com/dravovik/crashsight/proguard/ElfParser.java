package com.dravovik.crashsight.proguard;

import java.util.HashMap;

public final class ElfParser {

    private static final HashMap<Long, String> ARCH_NAMES = new HashMap<>();
    private String filePath = null;
    private MapFile elfReader = null;
    private long start = 0L;
    private long end = 0L;
    /**
     * Sixteen bytes, the size of the ELF identification block.
     */
    private byte[] header = new byte[16];
    private long flags = 0L;
    private long strTabOffset = 0L;
    private long symTabOffset = 0L;
    private long dynOffset = 0L;

    /* ELF machine types mapped to ABI names */
    static {
        // Several values share an ABI name: 3 and 7 give x86, and 8 and 10 give mips.
        ARCH_NAMES.put(3L, "x86");
        ARCH_NAMES.put(7L, "x86");
        ARCH_NAMES.put(8L, "mips");
        ARCH_NAMES.put(40L, "armeabi");
        ARCH_NAMES.put(62L, "x86_64");
        ARCH_NAMES.put(183L, "arm64-v8a");
        ARCH_NAMES.put(10L, "mips");
    }

    private ElfParser(String path) {
        this.filePath = path;
    }

    public final long getStart() {
        return start;
    }


    public final long getEnd() {
        return end;
    }

    public final long getStrTabOffset() {
        return strTabOffset;
    }

    public final long getSymTabOffset() {
        return symTabOffset;
    }


    public final long getDynOffset() {
        return dynOffset;
    }

    /**
     * Drops a stale reader, then always maps the file again. On failure it reports the error and
     * returns false, and elfReader stays null if the old one was dropped.
     */
    private boolean reload() {
        if (elfReader != null) {
            if (elfReader != null && elfReader.isStale()) {
                elfReader = null;
            }
        }
        try {
            elfReader = new MapFile(filePath);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
        return true;
    }

    /**
     * Returns a parser only when the file maps and g() returns true, otherwise null. A stale
     * reader is dropped on both paths.
     */
    public static ElfParser open(String path) {
        boolean flag = false;
        ElfParser elfObj = new ElfParser(path);
        if (elfObj.reload()) {
            if (!elfObj.g()) {
                if (elfObj.elfReader != null) {
                    if (elfObj.elfReader != null && elfObj.elfReader.isStale()) {
                        elfObj.elfReader = null;
                    }
                }
            } else {
                flag = true;
                if (elfObj.elfReader != null) {
                    if (elfObj.elfReader != null && elfObj.elfReader.isStale()) {
                        elfObj.elfReader = null;
                    }
                }
            }
        }
        if (!flag) {
            return null;
        }
        return elfObj;
    }

    private native boolean g();
}
