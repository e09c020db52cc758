/*
 * Holds a file path, offset and size together with a mapped buffer; a(long) is native, so what it
 * returns comes from native code.
 */
package com.dravovik.crashsight.proguard;

import java.nio.MappedByteBuffer;

public final class MappedFile {
    private String path = null;
    private long offset = 0L;
    private long size = 0L;
    MappedByteBuffer buffer = null;

    public MappedFile(String path, long offset, long size) {
        this.path = path;
        this.offset = offset;
        this.size = size;
    }

    public final native String a(long pos);
}
