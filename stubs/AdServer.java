/*
 * Stand-in for the ad server and the media host (a CDN): serves the files of a folder over HTTP, or
 * over HTTPS with the JVM's default key store. In a VAST file (.txt) "{base}" becomes this server's
 * address and each <Ad> named in the excludeAds parameter, as (id1)(id2), is left out. Answers HEAD,
 * GET, POST and "Range: bytes=a-b" (206). Run: java stubs/AdServer.java PORT FOLDER [https]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class AdServer {
    private static final Pattern EXCLUDED = Pattern.compile("\\(([^)]*)\\)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final String scheme;
    public volatile String lastMethod;
    public volatile byte[] lastBody;

    public AdServer(int port, File folder, boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (https) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        scheme = https ? "https" : "http";
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
    }

    public String url(String path) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, File folder) throws IOException {
        lastMethod = exchange.getRequestMethod();
        lastBody = exchange.getRequestBody().readAllBytes();
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".txt")) {
            String vast = new String(data, StandardCharsets.UTF_8).replace("{base}", scheme + "://" + exchange.getRequestHeaders().getFirst("Host"));
            String query = exchange.getRequestURI().getQuery();
            Matcher excluded = EXCLUDED.matcher(query == null ? "" : query);
            while (excluded.find()) {
                vast = vast.replaceAll("(?s)<Ad id=\"" + Pattern.quote(excluded.group(1)) + "\".*?</Ad>\\s*", "");
            }
            data = vast.getBytes(StandardCharsets.UTF_8);
        }

        int start = 0;
        int end = data.length - 1;
        int code = 200;
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        // Suffix ranges such as "bytes=-500" do not match RANGE, so this stub answers them with
        // the whole file and 200, while an HTTP server that supports ranges returns the last 500
        // bytes with 206.
        if (range.matches()) {
            start = Integer.parseInt(range.group(1));
            end = range.group(2).isEmpty() ? end : Math.min(end, Integer.parseInt(range.group(2)));
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        if (lastMethod.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(data.length));
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, end - start + 1);
            exchange.getResponseBody().write(data, start, end - start + 1);
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 && args[2].equals("https"));
        System.out.println("Ad server serving " + args[1] + " at " + server.url("/"));
    }
}
