package com.dravovik.crashsight.proguard;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

/**
 * A file held in memory: an ELF file mapped read-only, or a maps listing read as text. It is stale
 * once the file is gone or changed.
 */
public final class MapFile {
    private final File file;
    private final long modified;
    private final long endAddr;
    final ByteBuffer buffer;

    public MapFile(String path) throws IOException {
        file = new File(path);
        modified = file.lastModified();
        endAddr = -1L;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
        }
    }

    /**
     * A maps listing (such as /proc/self/maps); readLine stops before the first region that starts
     * at or above endAddr.
     */
    public MapFile(String name, long endAddr) throws IOException {
        file = new File(name);
        modified = file.lastModified();
        this.endAddr = endAddr;
        buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
    }

    public boolean isStale() {
        return !file.exists() || file.lastModified() != modified;
    }

    String readLine() {
        if (!buffer.hasRemaining()) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        while (buffer.hasRemaining()) {
            char c = (char) (buffer.get() & 0xff);
            if (c == '\n') {
                break;
            }
            line.append(c);
        }
        int dash = line.indexOf("-");
        if (dash > 0 && Long.compareUnsigned(Long.parseUnsignedLong(line.substring(0, dash), 16), endAddr) >= 0) {
            buffer.position(buffer.limit());
            return null;
        }
        return line.toString();
    }
}
