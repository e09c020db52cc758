package com.dravovik.crashsight.proguard;

import java.util.HashMap;

public final class MapsReader {
    private String name = null;
    private long startAddr = 0L;
    private long endAddr = 0L;
    private MapFile reader = null;

    /**
     * startAddr is only stored; openReader passes just name and endAddr to MapFile.
     */
    public MapsReader(String name, long startAddr, long endAddr) {
        this.name = name;
        this.startAddr = startAddr;
        this.endAddr = endAddr;
    }

    /**
     * This follows ElfParser.reload: a stale reader is cleared before remapping. A failure is
     * reported and returns false instead of throwing.
     */
    private boolean openReader() {
        if (reader != null) {
            if (reader != null && reader.isStale()) {
                reader = null;
            }
        }
        try {
            reader = new MapFile(name, endAddr);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
        return true;
    }

    private native MapRegion b();

    public final native HashMap<String, SymbolInfo> a(long base, long start, long end);

    /**
     * index, start and end begin at -1, so an unfilled region can be told apart from one at
     * address zero.
     */
    public static final class MapRegion {
        private long index = -1;
        private long start = -1;
        private long end = -1;
        private long offset = 0L;
        private long inode = 0L;
        private long flags = 0L;

        public final long getIndex() {
            return index;
        }

        public final long getStart() {
            return start;
        }

        public final long getEnd() {
            return end;
        }

        public final long getOffset() {
            return offset;
        }

        public final long getInode() {
            return inode;
        }

        public final long getFlags() {
            return flags;
        }

        public final void setIndex(long value) {
            index = value;
        }

        public final void setEnd(long value) {
            end = value;
        }

        public final void setStart(long value) {
            start = value;
        }

        public final void setOffset(long value) {
            offset = value;
        }

        public final void setInode(long value) {
            inode = value;
        }

        public final void setFlags(long value) {
            flags = value;
        }
    }
}
