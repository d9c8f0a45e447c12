// Stand-in for the analytics events server: takes POST <any path>/event, gunzips the body, prints
// it as one line and answers 200 with a Date header. Start: java -cp target/classes eventserver.EventsServer PORT
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.GZIPInputStream;

/**
 * Binds only to the loopback address, so other machines cannot reach it; anything but a POST to a
 * path ending in /event gets 404 with no body, a body without gzip encoding is read as is, and the
 * 200 reply body is {}.
 */
public final class EventsServer {
    private EventsServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", EventsServer::handle);
        server.start();
        System.out.println("events server on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/event")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try (InputStream body = exchange.getRequestBody()) {
            InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(body) : body;
            String batch = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("POST " + path + " X-APP-ID=" + exchange.getRequestHeaders().getFirst("X-APP-ID") + " " + batch);
        }
        byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Date",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
