/*
 * Runs the reporter against a local server. LocalServer.start brings up a CrashServer that keeps
 * each packet it receives, and the upload manager's listener records every upload outcome in told.
 * The tests raise a real uncaught exception, hand in an engine-style report, and point uploads at
 * a throwaway server that answers badly, then check the decoded packet or the recorded outcome.
 * unzip and waitFor are shared helpers that other tests import.
 */
package com.dravovik.crashsight.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravovik.crashsight.crashreport.common.info.SightPkg;
import com.dravovik.crashsight.proguard.GameAgent;
import com.dravovik.crashsight.proguard.LogWriter;
import com.dravovik.crashsight.proguard.PacketCodec;
import com.dravovik.crashsight.proguard.UploadManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import localserver.CrashServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reporter as the app starts it (BaseApplication.initBuglySdk), its URL pointed at this machine. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Each entry holds response, success flag, status and message in the listener's order. The
     * list is copy-on-write because uploads report from other threads while the test thread polls
     * it.
     */
    private final List<Object[]> told = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private CrashServer crashServer;
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        crashServer = server.crashServer;
        UploadManager.getInstance(app).listener = (response, success, status, message) ->
                told.add(new Object[] {response, success, status, message});
    }

    @After
    public void stop() {
        // Stops the local server even when a test fails, so the next test can start its own.
        server.stop();
    }

    @Test
    public void uncaughtExceptionReachesTheServer() throws Exception {
        LogWriter.writeAsync("Game", "I", "level 3 loaded");
        // Waits until the write has landed in the zipped log, so the crash report carries the
        // line.
        waitFor(() -> unzip(LogWriter.getLogBytes()).contains("level 3 loaded"));
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "game-thread");
        thread.start();
        // The packet count is checked right after join, with no wait, so the crash must be
        // delivered before the thread ends.
        thread.join(15000);

        assertEquals(1, crashServer.packets.size());
        SightPkg.UniPacket packet = crashServer.packets.get(0);
        assertEquals("RqdServer", packet.getSServantName());
        assertEquals(CrashReport.CMD_CRASH, packet.getRequest().getCmd());
        assertFalse(packet.getRequest().getAppId().isEmpty());
        SightPkg.CrashDetail detail = CrashServer.detail(packet);
        assertEquals("java.lang.IllegalStateException", detail.getType());
        assertTrue(detail.getStack().contains("boom"));
        // The throwing lambda lives in this class, so one of its frames names the test.
        assertTrue(detail.getStack().contains("CrashReportTest"));
        assertEquals("2.5.0", detail.getUserDataMap().get("VERSION_NAME"));
        assertEquals("aligames", detail.getUserDataMap().get("CHANNEL_NAME"));
        assertTrue(unzip(detail.getLog().toByteArray()).contains("level 3 loaded"));
        // The reporter's own listener is told first, the manager's after it.
        waitFor(() -> told.size() == 1);
        assertEquals(true, told.get(0)[1]);
        assertTrue(told.get(0)[0] instanceof SightPkg.ResponsePkg);
    }

    @Test
    public void engineReportReachesTheServer() throws Exception {
        // Returns true when the report is accepted. The first line of the text becomes the message
        // and the rest becomes the stack, as the checks below show.
        assertTrue(GameAgent.a("NullReferenceException: player is null\n  at Player.Update ()", true,
                "NullReferenceException"));
        // Unlike the uncaught crash, this report is not yet there when the call returns, so the
        // test waits for it.
        waitFor(() -> crashServer.packets.size() == 1);

        SightPkg.CrashDetail detail = CrashServer.detail(crashServer.packets.get(0));
        assertEquals("NullReferenceException", detail.getType());
        assertEquals("NullReferenceException: player is null", detail.getMessage());
        assertTrue(detail.getStack().contains("Player.Update"));
        assertEquals("aligames", detail.getUserDataMap().get("CHANNEL_NAME"));
    }

    @Test
    public void failingOrGarbageAnswersAreRetriedThenReportedAsFailures() throws Exception {
        // A 500 and a 200 whose body is not a packet must both count as failures.
        for (int status : new int[] {500, 200}) {
            AtomicInteger hits = new AtomicInteger();
            // Port 0 lets the system pick a free port, which is read back through getAddress.
            HttpServer bad = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            bad.createContext("/", exchange -> {
                hits.incrementAndGet();
                byte[] body = "not a packet".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            bad.start();
            told.clear();
            CrashReport.setServerUrl("http://127.0.0.1:" + bad.getAddress().getPort() + "/pb/async");
            UploadManager.peekInstance().uploadPacketDefault(0,
                    PacketCodec.buildRequest(app, CrashReport.CMD_CRASH, new byte[] {1}), null, null, null, true);
            waitFor(() -> told.size() == 1);
            bad.stop(0);
            // The URL is restored before the asserts, so a failed check still leaves later uploads
            // pointed at the main local server.
            CrashReport.setServerUrl(System.getProperty("pangu.server") + "/pb/async");

            assertFalse((Boolean) told.get(0)[1]);
            // Two hits, the first try and one retry, and only then does the listener hear of the
            // failure.
            assertEquals(2, hits.get());
        }
    }

    public static String unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // The archive's first entry must be the log file, and only that entry is read.
            assertEquals("crashsightlog.txt", in.getNextEntry().getName());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(Check check) throws Exception {
        // Polls every 20 ms and fails after 15 s; an exception thrown by the check fails the test
        // at once.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
