package sdk.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's HTTP API server, which cannot be had here. One in-process HTTP server on
 * 127.0.0.1: the run or test that starts it sets the reply for each path, and it records the form
 * parameters of every request it got. Starting it points the "sdk.base.url" setting that
 * app.core.DebugConfig reads at this server. A path with no reply set answers 404.
 */
public class SdkServer {
    private static SdkServer shared;

    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    /** One received request: its path (without the leading "/") and its form parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String body = read(exchange.getRequestBody());
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(new Request(path, parseForm(query != null && body.isEmpty() ? query : body)));
            String reply = replies.get(path);
            byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** The server of this process, started on first use; sets the "sdk.base.url" setting. */
    public static synchronized SdkServer start() {
        if (shared == null) {
            try {
                shared = new SdkServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sdk.base.url", shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sets the body answered for a path such as "game/init"; null makes the path answer 404. */
    public void reply(String path, String body) {
        if (body == null) {
            replies.remove(path);
        } else {
            replies.put(path, body);
        }
    }

    /** The requests received for a path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) found.add(r);
            }
        }
        return found;
    }

    /** Forgets every reply and every recorded request. */
    public void reset() {
        replies.clear();
        requests.clear();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
