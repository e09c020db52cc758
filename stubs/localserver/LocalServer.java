// Starts the stand-ins of the game's servers on this machine, at the port of the setting
// pangu.server (e.g. http://127.0.0.1:18765), which the app's URLs are pointed at.
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

public class LocalServer {
    public static HttpServer start() throws IOException {
        URI uri = URI.create(System.getProperty("pangu.server", "http://127.0.0.1:18765"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/", new GameServer());
        server.start();
        return server;
    }
}
