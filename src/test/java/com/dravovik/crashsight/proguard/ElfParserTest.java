/*
 * Exercises the native-library helpers on real and fake input. SymbolResolver.findLibraryPath
 * finds the JVM's own shared library, and ElfParser.open either parses a file or returns null when
 * it is not ELF. MapsReader parses a hand-written maps file.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElfParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void realElfIsParsedAndItsLoadedLibraryResolved() {
        // The test JVM has libjvm.so loaded, which gives a real ELF file to parse.
        String libjvm = SymbolResolver.findLibraryPath("libjvm.so");
        assertNotNull(libjvm);
        assertTrue(new File(libjvm).isFile());

        ElfParser elf = ElfParser.open(libjvm);
        assertNotNull(elf);
        assertTrue(elf.getEnd() > elf.getStart());
        // The symbol table, string table and dynamic section offsets must all be found, not left
        // at zero.
        assertTrue(elf.getSymTabOffset() > 0 && elf.getStrTabOffset() > 0 && elf.getDynOffset() > 0);
        assertNull(SymbolResolver.findLibraryPath("libnothere.so"));
    }

    @Test
    public void nonElfGivesNull() throws Exception {
        File text = folder.newFile("notes.so");
        Files.writeString(text.toPath(), "just some text, long enough to hold an ELF header or more");
        assertNull(ElfParser.open(text.getPath()));
        assertNull(ElfParser.open(new File(folder.getRoot(), "missing.so").getPath()));
    }

    @Test
    public void mapsLinesAreParsedWithinTheRange() throws Exception {
        File maps = folder.newFile("maps");
        // Four lines: two for libgame, one anonymous line with no path, and one for libc.
        Files.writeString(maps.toPath(), "1000-2000 r-xp 00000000 08:01 11 /system/lib/libgame.so\n"
                + "2000-3000 rw-p 00001000 08:01 11 /system/lib/libgame.so\n"
                + "3000-4000 rw-p 00000000 00:00 0\n"
                + "5000-6000 r--p 00000000 08:01 12 /system/lib/libc.so\n");
        Map<String, SymbolInfo> files = new MapsReader(maps.getPath(), 0x1800, 0x5000).mappedFiles(0x1000, 0, -1L);

        // Only libgame remains, and its two lines give one entry keyed by path.
        assertEquals(1, files.size());
        SymbolInfo game = files.get("/system/lib/libgame.so");
        assertEquals(0, game.start);
        assertEquals(0x2000, game.end);
        assertEquals(0, game.offset);
    }
}
