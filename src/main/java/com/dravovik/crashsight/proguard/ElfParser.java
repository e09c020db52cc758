/*
 * Maps a file through MapFile and reads its ELF header to find the address span of its loadable
 * segments and the file offsets of its symbol, string and dynamic tables. open() is the only way
 * to build one, and it returns the parser only after parseHeader() succeeds, so the getters report
 * values from a completed parse.
 */
package com.dravovik.crashsight.proguard;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public final class ElfParser {

    /**
     * Keys are ELF machine numbers; a file whose machine is not a key is rejected.
     */
    private static final HashMap<Long, String> ARCH_NAMES = new HashMap<>();
    private String filePath = null;
    private MapFile elfReader = null;
    private long start = 0L;
    private long end = 0L;
    /**
     * Holds the first 16 bytes, the ELF identification: magic, class and byte order.
     */
    private byte[] header = new byte[16];
    private long flags = 0L;
    private long strTabOffset = 0L;
    private long symTabOffset = 0L;
    private long dynOffset = 0L;

    /* ELF machine types mapped to ABI names */
    static {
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
     * Drops a stale reader, then maps the file anew; returns false, with the error reported, when
     * mapping fails.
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
     * Returns a parser only when the file maps and parseHeader() returns true, otherwise null. A stale
     * reader is dropped on both paths.
     */
    public static ElfParser open(String path) {
        boolean parsed = false;
        ElfParser elfObj = new ElfParser(path);
        if (elfObj.reload()) {
            if (!elfObj.parseHeader()) {
                if (elfObj.elfReader != null) {
                    if (elfObj.elfReader != null && elfObj.elfReader.isStale()) {
                        elfObj.elfReader = null;
                    }
                }
            } else {
                parsed = true;
                if (elfObj.elfReader != null) {
                    if (elfObj.elfReader != null && elfObj.elfReader.isStale()) {
                        elfObj.elfReader = null;
                    }
                }
            }
        }
        if (!parsed) {
            return null;
        }
        return elfObj;
    }

    /**
     * Reads the ELF header: the magic, class (32/64 bit) and byte order, the machine, which must
     * have an ABI name in ARCH_NAMES, and the flags; start and end span the loadable segments'
     * addresses; the tables are the symbol table (.symtab, else .dynsym), the string table it
     * links and the dynamic section. False for anything that is not such a file.
     */
    private boolean parseHeader() {
        try {
            // The duplicate has its own position and byte order, so get() and order() here leave
            // elfReader.buffer untouched.
            ByteBuffer buf = elfReader.buffer.duplicate();
            buf.get(header);
            if (header[0] != 0x7f || header[1] != 'E' || header[2] != 'L' || header[3] != 'F') {
                return false;
            }
            boolean is64 = header[4] == 2;
            buf.order(header[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            // e_machine sits at offset 18 and is masked to unsigned before the lookup.
            if (!ARCH_NAMES.containsKey((long) buf.getShort(18) & 0xffff)) {
                return false;
            }
            // 32-bit fields are masked so offsets above 2 GB stay positive.
            long phOff = is64 ? buf.getLong(32) : buf.getInt(28) & 0xffffffffL;
            long shOff = is64 ? buf.getLong(40) : buf.getInt(32) & 0xffffffffL;
            flags = buf.getInt(is64 ? 48 : 36) & 0xffffffffL;
            // e_phentsize sits at 54 in 64-bit files and 42 in 32-bit ones; the three counts and
            // sizes after it follow two bytes apart.
            int at = is64 ? 54 : 42;
            int phSize = buf.getShort(at) & 0xffff;
            int phNum = buf.getShort(at + 2) & 0xffff;
            int shSize = buf.getShort(at + 4) & 0xffff;
            int shNum = buf.getShort(at + 6) & 0xffff;
            // Stays -1 until the first loadable segment. With segments at 0x0 of size 0x1000 and
            // at 0x2000 of size 0x500, start ends as 0x0 and end as 0x2500. A file with no
            // loadable segment keeps -1 and 0.
            start = -1L;
            for (int i = 0; i < phNum; i++) {
                int ph = (int) (phOff + (long) i * phSize);
                // p_type 1 is PT_LOAD; its p_vaddr and p_memsz are read at 16 and 40 in 64-bit
                // entries, and at 8 and 20 in 32-bit ones.
                if (buf.getInt(ph) == 1) {
                    long vaddr = is64 ? buf.getLong(ph + 16) : buf.getInt(ph + 8) & 0xffffffffL;
                    long memSize = is64 ? buf.getLong(ph + 40) : buf.getInt(ph + 20) & 0xffffffffL;
                    start = start == -1L ? vaddr : Math.min(start, vaddr);
                    end = Math.max(end, vaddr + memSize);
                }
            }
            for (int i = 0; i < shNum; i++) {
                int sh = (int) (shOff + (long) i * shSize);
                int type = buf.getInt(sh + 4);
                long offset = is64 ? buf.getLong(sh + 24) : buf.getInt(sh + 16) & 0xffffffffL;
                // .symtab (2) always takes over, while .dynsym (11) is taken only when no table is
                // set yet. So .dynsym followed by .symtab ends at .symtab, and .symtab followed by
                // .dynsym keeps .symtab.
                if (type == 2 || (type == 11 && symTabOffset == 0L)) {
                    symTabOffset = offset;
                    // sh_link gives the index of the linked string table's section header, whose
                    // sh_offset becomes strTabOffset.
                    int link = (int) (shOff + (long) buf.getInt(sh + (is64 ? 40 : 24)) * shSize);
                    strTabOffset = is64 ? buf.getLong(link + 24) : buf.getInt(link + 16) & 0xffffffffL;
                } else if (type == 6) {
                    dynOffset = offset;
                }
            }
            return true;
        } catch (RuntimeException e) {
            // A truncated or malformed file throws on an out-of-range read here and yields false.
            ErrorReporter.report(e);
            return false;
        }
    }
}
