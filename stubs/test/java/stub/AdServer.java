// Stand-in for the ad servers of both SDKs: an HTTP server on 127.0.0.1 at a port that the system
// chooses. A GET of /setting?app_id=ID answers the file ID.json of the folder it is given (404 when
// there is none); every request is recorded in order, and any other one (a tracking beacon) gets 200.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public AdServer(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
    }

    private void answer(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        byte[] body = new byte[0];
        int status = 200;
        if (path.endsWith("/setting")) {
            Path file = folder.resolve(param(query, "app_id") + ".json");
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received since the last call, as "METHOD URI", in order. */
    public List<String> requests() {
        synchronized (requests) {
            List<String> taken = new ArrayList<>(requests);
            requests.clear();
            return taken;
        }
    }

    public void stop() {
        server.stop(0);
    }
}
