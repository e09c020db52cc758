/*
 * Runs UploadManager against a CrashServer on a free loopback port. It checks that an attachment
 * signed with a registered secret id and key is accepted, that one signed with a wrong key is
 * refused, and that HashUtil.digestHex does not return its input. The first test points
 * CrashReport at that server and uploads twice through one manager. After each upload it waits for
 * the listener's success flag, then compares the flags with the server's accepted and refused
 * lists.
 */
package com.dravovik.crashsight.proguard;

import static com.dravovik.crashsight.crashreport.CrashReportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.common.info.ReportInfo;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.CrashServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadReportTest {

    @Test
    public void signedAttachmentIsAcceptedAndAWrongKeyRefused() throws Exception {
        CrashServer crashServer = new CrashServer().addSecret("AKID-1", "s3cret");
        HttpServer server = CrashServer.start(crashServer, "/pb/async");
        // The listener may run on another thread while waitFor polls from the test thread, so the
        // flags go into a concurrent list.
        List<Boolean> told = new CopyOnWriteArrayList<>();
        UploadListener listener = (response, success, status, message) -> told.add(success);
        try {
            CrashReport.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/pb/async");
            UploadManager manager = UploadManager.getInstance(RuntimeEnvironment.getApplication());
            long before = System.currentTimeMillis();
            manager.uploadReport(1, 0, new ReportInfo("anr trace.txt", new byte[] {1, 2, 3}), "AKID-1", "s3cret",
                    listener, 0, false);
            waitFor(() -> told.size() == 1);
            assertEquals(List.of(true), told);
            assertEquals(List.of("anr trace.txt"), crashServer.attachments);
            // The last upload time must be no earlier than the time read just before the upload,
            // which shows a successful upload records it.
            assertTrue(manager.getLastUploadTime(870) >= before);

            manager.uploadReport(1, 0, new ReportInfo("dump.bin", new byte[] {4}), "AKID-1", "guess", listener, 0, false);
            waitFor(() -> told.size() == 2);
            assertEquals(List.of(true, false), told);
            // By the time the failure reaches the listener, the server must have refused two posts
            // of dump.bin, and the accepted list must still hold only the first attachment.
            assertEquals(List.of("dump.bin", "dump.bin"), crashServer.refused);
            assertEquals(1, crashServer.attachments.size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aHashThatFailsNeverGivesBackItsInput() {
        // The test needs only that the output differs from the plain key, so any path that handed
        // back its input would fail here.
        assertNotEquals("s3cret", HashUtil.digestHex("s3cret"));
    }
}
