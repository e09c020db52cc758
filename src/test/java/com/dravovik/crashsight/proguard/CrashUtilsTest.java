/*
 * Covers four helper routines: a size-capped file copy, reading byte ranges clamped at the file
 * end, writing string and plugin maps into a Parcel and reading them back, and a permission check
 * against the shadow application's grants.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Parcel;

import com.dravovik.crashsight.crashreport.common.info.PlugInBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void boundedCopyAndByteRanges() throws Exception {
        File src = folder.newFile("src.bin");
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // Each byte is its index cut to 8 bits, so any range can be predicted; index 9990
            // holds (byte) 9990.
            data[i] = (byte) i;
        }
        Files.write(src.toPath(), data);
        File des = new File(folder.getRoot(), "des.bin");

        // The copy stops at 5000 of the 10000 bytes and returns true.
        assertTrue(CrashUtils.copyFile(src, des, 5000));
        assertArrayEquals(java.util.Arrays.copyOf(data, 5000), Files.readAllBytes(des.toPath()));
        // A missing source gives false.
        assertFalse(CrashUtils.copyFile(new File(folder.getRoot(), "missing"), des, 10));

        assertArrayEquals(new byte[] {(byte) 9990, (byte) 9991}, CrashUtils.readBytes(src, 9990, 2));
        // Only 4 bytes remain from offset 9996, so asking for 100 returns those 4.
        assertEquals(4, CrashUtils.readBytes(src, 9996, 100).length);
        // An offset past the end returns null.
        assertNull(CrashUtils.readBytes(src, 10001, 1));
    }

    @Test
    public void parcelMapsAndPermissionCheck() {
        Parcel parcel = Parcel.obtain();
        CrashUtils.writeStringMap(parcel, Map.of("VERSION_NAME", "2.5.0"));
        CrashUtils.writePlugInMap(parcel, Map.of("pay", new PlugInBean("pay", "1.2")));
        CrashUtils.writeStringMap(parcel, null);
        // Rewind before reading. The maps must be read in the order they were written, with the
        // null map last, and it comes back as null.
        parcel.setDataPosition(0);
        assertEquals(Map.of("VERSION_NAME", "2.5.0"), CrashUtils.readStringMap(parcel));
        PlugInBean bean = CrashUtils.readPlugInMap(parcel).get("pay");
        assertEquals("1.2", bean.version);
        assertNull(CrashUtils.readStringMap(parcel));
        parcel.recycle();

        Application app = RuntimeEnvironment.getApplication();
        // Only READ_PHONE_STATE is granted, so CAMERA must read as missing.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(CrashUtils.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        assertFalse(CrashUtils.hasPermission(app, Manifest.permission.CAMERA));
    }
}
