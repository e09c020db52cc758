package com.dravovik.crashsight.proguard;

import java.util.HashMap;

/**
 * The fields have no Java accessors; only the native methods of this class touch them in the code
 * here.
 */
public final class SymbolResolver {
    private String name = null;
    private long baseAddress = 0L;
    private long size = 0L;
    private String path = null;
    private HashMap<String, SymbolInfo> symbolMap = null;

    private SymbolResolver(String str) {
        this.name = str;
    }

    public native static String a(String str);

    private native boolean a();
}
