/*
 * Tests HttpClient against a loopback HttpServer with three handlers. /echo returns method, header
 * and body; /slow sends part of a 100-byte answer and stalls; /stall answers nothing. The two
 * latches are shared by those handlers and the tests: slowEntered tells a test the request is
 * being served, and slowRelease lets the handler finish. tearDown releases it before stopping the
 * server, so no handler thread stays waiting. Results are checked by code: 200 on success, -5 when
 * the connection is refused, -11 after cancel.
 */
package cn.uc.paysdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    private HttpServer server;
    private final CountDownLatch slowEntered = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which client reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with the method, the X-Order header and the body it got.
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Order")
                    + " " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // Sends the headers and part of the body, then stalls until released; the rest follows.
        server.createContext("/slow", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Declaring 100 bytes but writing only four keeps the client reading the body while it
            // waits for the other 96.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("part".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            slowEntered.countDown();
            try {
                // The 30 second bound lets the handler end even when no test releases it.
                slowRelease.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(new byte[96]);
            exchange.close();
        });
        // Reads the request, then answers nothing until released.
        server.createContext("/stall", exchange -> {
            exchange.getRequestBody().readAllBytes();
            slowEntered.countDown();
            try {
                slowRelease.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releasing before stop(0) frees any handler still blocked on the latch.
        slowRelease.countDown();
        server.stop(0);
    }

    private HttpClient client(String path) {
        return new HttpClient(null).setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void bodyAndHeadersReachTheServerAndTheAnswerComesBack() {
        HttpResult result = client("/echo").addHeader("X-Order", "42").setEncoding("utf-8")
                .send("订单=1".getBytes(StandardCharsets.UTF_8), "order");
        assertEquals(200, result.code);
        assertEquals("POST 42 订单=1", new String(result.data, StandardCharsets.UTF_8));
    }

    @Test
    public void refusedConnectionGivesNetworkError() throws Exception {
        int port;
        // The socket is closed before the request, so nothing listens on that port and the connect
        // is refused.
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        HttpResult result = new HttpClient(null).setUrl("http://127.0.0.1:" + port + "/").send(new byte[1], "x");
        assertEquals(-5, result.code);
    }

    @Test
    public void cancelWhileTheBodyIsReadGivesCancelled() throws Exception {
        HttpClient client = client("/slow");
        HttpResult[] result = new HttpResult[1];
        Thread sender = new Thread(() -> result[0] = client.send(new byte[] {1}, "slow"));
        sender.start();
        // Waits until the handler has sent the first part, so the cancel lands while the body is
        // being read.
        slowEntered.await(10, TimeUnit.SECONDS);
        // The disconnect may wait for the running read, which the rest of the body then ends.
        Thread canceller = new Thread(client::cancel);
        canceller.start();
        // The 200 ms pause lets the cancel start before the rest of the body is released.
        Thread.sleep(200);
        slowRelease.countDown();
        canceller.join(5000);
        sender.join(5000);
        // The body does complete after release, yet the result is still -11 because cancel came
        // first.
        assertEquals(-11, result[0].code);
    }

    @Test
    public void cancelAbortsARequestWaitingForTheAnswer() throws Exception {
        HttpClient client = client("/stall");
        HttpResult[] result = new HttpResult[1];
        Thread sender = new Thread(() -> result[0] = client.send(new byte[] {1}, "stall"));
        sender.start();
        slowEntered.await(10, TimeUnit.SECONDS);
        // cancel runs on the test thread while the request is blocked waiting for the response
        // headers.
        client.cancel();
        // Well inside the 10 s read timeout, which is all that ends a request cancel did not abort.
        sender.join(3000);
        assertFalse(sender.isAlive());
        assertEquals(-11, result[0].code);
    }
}
