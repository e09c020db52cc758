/*
 * Reads a /proc maps-style listing through MapFile one line at a time and parses each line into a
 * MapRegion; mappedFiles() gathers those regions into one SymbolInfo per file path. nextRegion()
 * keeps the reader and regionPath between calls, so each call resumes after the last line read and
 * a MapsReader serves a single pass. regionPath must be read right after the region it belongs to.
 */
package com.dravovik.crashsight.proguard;

import java.util.HashMap;

public final class MapsReader {
    private String name = null;
    /**
     * Regions ending at or below this address, compared unsigned, are skipped by nextRegion().
     */
    private long startAddr = 0L;
    private long endAddr = 0L;
    private MapFile reader = null;
    private String regionPath = null;
    /**
     * Counts every well-formed line, including ones skipped for ending below startAddr.
     */
    private long regionIndex = 0L;

    public MapsReader(String name, long startAddr, long endAddr) {
        this.name = name;
        this.startAddr = startAddr;
        this.endAddr = endAddr;
    }

    /**
     * Drops a stale reader, then opens a new one; returns false, with the error reported, when
     * that fails.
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

    /**
     * The next region of the listing that ends above startAddr, from a line such as
     * "7f00-7f80 r-xp 00001000 08:01 1234 /lib/x.so" (flags: r=4, w=2, x=1); its path is kept in
     * regionPath. Null at the end.
     */
    private MapRegion nextRegion() {
        // Opened lazily on the first call; a failed open reads as the end of the listing.
        if (reader == null && !openReader()) {
            return null;
        }
        String line;
        while ((line = reader.readLine()) != null) {
            // The limit of 6 keeps a path containing spaces whole in parts[5].
            String[] parts = line.trim().split("\\s+", 6);
            int dash = parts[0].indexOf('-');
            if (parts.length < 5 || dash < 0) {
                continue;
            }
            MapRegion region = new MapRegion();
            region.setIndex(regionIndex++);
            // Unsigned parsing lets addresses with the top bit set, such as ffffffffff600000,
            // parse.
            region.setStart(Long.parseUnsignedLong(parts[0].substring(0, dash), 16));
            region.setEnd(Long.parseUnsignedLong(parts[0].substring(dash + 1), 16));
            if (Long.compareUnsigned(region.getEnd(), startAddr) <= 0) {
                continue;
            }
            // For example, "r-xp" gives 4 | 0 | 1 = 5.
            region.setFlags((parts[1].charAt(0) == 'r' ? 4 : 0) | (parts[1].charAt(1) == 'w' ? 2 : 0)
                    | (parts[1].charAt(2) == 'x' ? 1 : 0));
            region.setOffset(Long.parseUnsignedLong(parts[2], 16));
            region.setInode(Long.parseLong(parts[4]));
            // Anonymous mappings have no sixth field and get a null path.
            regionPath = parts.length > 5 ? parts[5].trim() : null;
            return region;
        }
        return null;
    }

    /**
     * The mapped files with regions inside [start, end), by path, each spanning its regions there,
     * with addresses relative to base.
     */
    public final HashMap<String, SymbolInfo> mappedFiles(long base, long start, long end) {
        HashMap<String, SymbolInfo> files = new HashMap<String, SymbolInfo>();
        try {
            MapRegion region;
            while ((region = nextRegion()) != null) {
                // Skips regions with no path or outside [start, end), compared unsigned; an end of
                // -1 is the largest unsigned value, so it takes every region above start.
                if (regionPath == null || regionPath.isEmpty() || Long.compareUnsigned(region.getEnd(), start) <= 0
                        || Long.compareUnsigned(region.getStart(), end) >= 0) {
                    continue;
                }
                SymbolInfo info = files.get(regionPath);
                if (info == null) {
                    // The first region seen for a path sets start and offset; later ones only
                    // stretch end. For example, with base 0, /lib/x.so at 1000-2000 and then
                    // 2000-5000 gives start 0x1000 and end 0x5000.
                    files.put(regionPath, new SymbolInfo(regionPath, region.getStart() - base, region.getEnd() - base,
                            region.getOffset()));
                } else {
                    info.end = Math.max(info.end, region.getEnd() - base);
                }
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return files;
    }

    /**
     * Plain holder of one parsed line; -1 marks an index, start or end not yet set.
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
