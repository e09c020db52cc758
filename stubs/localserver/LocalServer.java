// Starts the stand-ins of the game's servers and of the crash server on this machine, at the port
// of the setting pangu.server (e.g. http://127.0.0.1:18765), which the app's URLs are pointed at.
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

public class LocalServer {
    public final CrashServer crashServer = new CrashServer();
    private final HttpServer http;

    private LocalServer() throws IOException {
        URI uri = URI.create(System.getProperty("pangu.server", "http://127.0.0.1:18765"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        http.createContext("/", new GameServer());
        http.createContext("/pb/async", crashServer);
        http.start();
    }

    public static LocalServer start() throws IOException {
        return new LocalServer();
    }

    public void stop() {
        http.stop(0);
    }
}
