/*
 * Checks file helpers on temporary files: MD5 of a file and a stream, reading text as UTF-8 or as
 * raw bytes, and copying with and without overwrite.
 */
package cn.uc.paysdk.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.uc.paysdk.log2.NativeFileCopier;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5ReadsAndCopies() throws Exception {
        File abc = tmp.newFile("abc.txt");
        Files.write(abc.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.fileToMD5(abc.getPath()));
        try (FileInputStream in = new FileInputStream(abc)) {
            assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.inputStreamToMD5(in));
        }

        File text = tmp.newFile("text.txt");
        byte[] bytes = "支付\n二".getBytes(StandardCharsets.UTF_8);
        Files.write(text.toPath(), bytes);
        assertEquals("支付\n二", FileUtil.readFile2String(text.getPath()));
        // readbyteFiletoString keeps each byte as one char, so encoding back as ISO-8859-1 gives
        // the original bytes exactly.
        assertArrayEquals(bytes, FileUtil.readbyteFiletoString(text.getPath()).getBytes("ISO-8859-1"));

        File copy = new File(tmp.getRoot(), "copy.txt");
        assertTrue(NativeFileCopier.copy(text.getPath(), copy.getPath(), false));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        // Copying onto an existing file fails when overwrite is false; with true it replaces the
        // file, seen by the copy now reading abc.
        assertFalse(NativeFileCopier.copy(abc.getPath(), copy.getPath(), false));
        assertTrue(NativeFileCopier.copy(abc.getPath(), copy.getPath(), true));
        assertEquals("abc", FileUtil.readFile2String(copy.getPath()));
    }
}
