// Stand-in for the notice server the app names (notice-server.example and share-config.example),
// which can't be had here. It serves notice.json, keyword.json, share.json and notice.html from
// www/gmoney_notice/ next to this file, for any Host. The app reaches it as an HTTP proxy
// (JVM http.proxyHost=127.0.0.1, http.proxyPort=PORT), so absolute request URLs work too.
//
// Run from the repo root: java stubs/notice-server/FileServer.java PORT   (0 = any free port)
// The first line on stdout is "listening on <port>".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileServer {

    private static final String PREFIX = "/gmoney_notice/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path root = findRoot();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, root));
        server.start();

        System.out.println("listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    // www/gmoney_notice/ beside this source file, else under the working directory.
    private static Path findRoot() {
        try {
            Path src = Paths.get(FileServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path dir = Files.isDirectory(src) ? src : src.getParent();
            Path candidate = dir.resolve("www").resolve("gmoney_notice");
            if (Files.isDirectory(candidate))
                return candidate.toAbsolutePath().normalize();
        } catch (Exception e) {
        }
        Path[] candidates = {
                Paths.get("stubs", "notice-server", "www", "gmoney_notice"),
                Paths.get("www", "gmoney_notice")
        };
        for (Path candidate : candidates) {
            if (Files.isDirectory(candidate))
                return candidate.toAbsolutePath().normalize();
        }
        return candidates[0].toAbsolutePath().normalize();
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed");
                return;
            }

            // Through a proxy the request line holds an absolute URL; only its path counts.
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path == null || path.contains("..") || path.contains("\\") || !path.startsWith(PREFIX)) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
                return;
            }

            String name = path.substring(PREFIX.length());
            Path file = root.resolve(name).normalize();
            if (name.isEmpty() || !file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
                return;
            }

            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(name));
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json"))
            return "application/json; charset=utf-8";
        if (name.endsWith(".html") || name.endsWith(".htm"))
            return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
