/*
 * Declares a byte-array compress and decompress pair, either of which may throw.
 */
package com.dravovik.crashsight.proguard;

public interface Compressor {
    byte[] compress(byte[] data) throws Exception;

    byte[] decompress(byte[] data) throws Exception;
}
