package com.dravovik.crashsight.proguard;

/**
 * One mapped file of a maps listing: its path and its address range, relative to the base that
 * MapsReader.mappedFiles was given, with the file offset of its first region.
 */
public final class SymbolInfo {
    public final String path;
    public final long start;
    public long end;
    public final long offset;

    SymbolInfo(String path, long start, long end, long offset) {
        this.path = path;
        this.start = start;
        this.end = end;
        this.offset = offset;
    }
}
