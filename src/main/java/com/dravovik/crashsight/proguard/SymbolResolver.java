package com.dravovik.crashsight.proguard;

import java.util.HashMap;

/**
 * The fields have no Java accessors; only findLibraryPath and resolve touch them.
 */
public final class SymbolResolver {
    private String name = null;
    private long baseAddress = 0L;
    private long size = 0L;
    private String path = null;
    private HashMap<String, SymbolInfo> symbolMap = null;

    private SymbolResolver(String name) {
        this.name = name;
    }

    /**
     * The path of the loaded ELF file named name (a file name or a path) in this process's maps;
     * null when none is loaded.
     */
    public static String findLibraryPath(String name) {
        SymbolResolver resolver = new SymbolResolver(name);
        return resolver.resolve() ? resolver.path : null;
    }

    private boolean resolve() {
        symbolMap = new MapsReader("/proc/self/maps", 0L, -1L).mappedFiles(0L, 0L, -1L);
        for (SymbolInfo info : symbolMap.values()) {
            if (info.path.equals(name) || info.path.endsWith("/" + name)) {
                path = info.path;
                baseAddress = info.start - info.offset;
                size = info.end - info.start;
                return ElfParser.open(path) != null;
            }
        }
        return false;
    }
}
