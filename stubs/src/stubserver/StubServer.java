// Stand-in for the tablets' server, which can't be had: a small HTTP server on loopback (see the class comment).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the tablets' server, which can't be had: a small HTTP server on loopback (JDK's
 * com.sun.net.httpserver) that answers from a plain JSON data file (stubs/server-data.json) and
 * keeps what it is sent in memory. It checks each request's "EEZY-HMAC-..." Authorization header
 * against the secret of the tablet that it names. Endpoints are registered by modules (see
 * MODULES), each in its own file.
 *
 * Run: java -cp target/classes:DEPENDENCIES stubserver.StubServer [port] [data file]
 */
public class StubServer {

    /** One per file of endpoints: a module registers its routes on the server. */
    private static final List<Consumer<StubServer>> MODULES = Arrays.<Consumer<StubServer>>asList(TabletRoutes::register, SynchronizeRoutes::register);

    /** An endpoint: returns a JsonNode (sent as JSON), a byte[] or File (sent as is), or null (204). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a route to answer with an HTTP error status. */
    public static class Status extends RuntimeException {
        public final int code;

        public Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public final HttpExchange exchange;
        /** The path segments after the route's prefix, e.g. ["12"] for /update/12. */
        public final List<String> params;
        public final byte[] body;
        /** The tablet that signed the request (null for routes without authentication). */
        public final ObjectNode tablet;

        Request(HttpExchange exchange, List<String> params, byte[] body, ObjectNode tablet) {
            this.exchange = exchange;
            this.params = params;
            this.body = body;
            this.tablet = tablet;
        }

        public String param(int i) {
            if (i >= params.size()) {
                throw new Status(404, "missing path parameter");
            }
            return params.get(i);
        }

        public JsonNode json() throws IOException {
            return MAPPER.readTree(body);
        }
    }

    private static class Entry {
        final String method;
        final String prefix;
        final boolean signed;
        final Route route;

        Entry(String method, String prefix, boolean signed, Route route) {
            this.method = method;
            this.prefix = prefix;
            this.signed = signed;
            this.route = route;
        }
    }

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<Entry> mRoutes = new ArrayList<>();
    private final String mApiUri;
    private final ObjectNode mData;
    private final List<String> mLog = new ArrayList<>();
    private HttpServer mServer;

    public StubServer(File dataFile, String apiUri) throws IOException {
        mData = (ObjectNode) MAPPER.readTree(dataFile);
        mApiUri = apiUri == null ? "" : apiUri;
        for (Consumer<StubServer> module : MODULES) {
            module.accept(this);
        }
    }

    /** Starts a server on 127.0.0.1:port with the data of stubs/server-data.json (or the given file). */
    public static StubServer start(int port, File dataFile, String apiUri) throws IOException {
        StubServer server = new StubServer(dataFile, apiUri);
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.mServer.createContext("/", server::dispatch);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Registers a route: method, path prefix under the API URI, whether the request must be signed. */
    public void route(String method, String prefix, boolean signed, Route route) {
        mRoutes.add(new Entry(method, prefix, signed, route));
    }

    /** The data that the server holds (tablets, sites and their parameters); lock on it to change it. */
    public ObjectNode data() {
        return mData;
    }

    /** The requests received, as "METHOD path status", in order. */
    public synchronized List<String> log() {
        return new ArrayList<>(mLog);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!mApiUri.isEmpty() && path.startsWith(mApiUri + "/")) {
            path = path.substring(mApiUri.length());
        }
        int status = 200;
        byte[] answer = null;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Entry entry = find(exchange.getRequestMethod(), path);
            String rest = path.substring(entry.prefix.length());
            List<String> params = rest.isEmpty() ? new ArrayList<String>()
                    : new ArrayList<>(Arrays.asList(rest.substring(1).split("/")));
            ObjectNode tablet = entry.signed ? authenticate(exchange.getRequestHeaders().getFirst("Authorization")) : null;
            Object result;
            synchronized (mData) {
                result = entry.route.handle(new Request(exchange, params, body, tablet));
            }
            if (result == null) {
                status = 204;
            } else if (result instanceof byte[]) {
                answer = (byte[]) result;
            } else if (result instanceof File) {
                answer = Files.readAllBytes(((File) result).toPath());
            } else {
                answer = MAPPER.writeValueAsBytes(result);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Status e) {
            status = e.code;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        synchronized (this) {
            mLog.add(exchange.getRequestMethod() + " " + path + " " + status);
        }
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private Entry find(String method, String path) {
        Entry found = null;
        for (Entry e : mRoutes) {
            if (e.method.equals(method) && (path.equals(e.prefix) || path.startsWith(e.prefix + "/"))
                    && (found == null || e.prefix.length() > found.prefix.length())) {
                found = e;
            }
        }
        if (found == null) {
            throw new Status(404, "no route");
        }
        return found;
    }

    /**
     * Finds the tablet named by the Credentials of the header and checks its Signature:
     * Base64(hash(reverse(secret) + "_" + timestamp + "_" + reverse(code))). 401 otherwise.
     */
    private ObjectNode authenticate(String header) throws Exception {
        if (header == null || !header.startsWith("EEZY-") || header.indexOf(' ') < 0) {
            throw new Status(401, "no authorization");
        }
        String algo = header.substring(5, header.indexOf(' '));
        Map<String, String> values = new HashMap<>();
        for (String pair : header.substring(header.indexOf(' ') + 1).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        ObjectNode tablet = tablet(values.get("Credentials"));
        if (tablet == null) {
            throw new Status(401, "unknown tablet");
        }
        String digest = algo.endsWith("MD5") ? "MD5" : algo.endsWith("SHA1") ? "SHA-1" : algo.endsWith("SHA5") ? "SHA-512" : "SHA-256";
        String hashed = new StringBuilder(tablet.path("secret").asText()).reverse() + "_" + values.get("Timestamp") + "_"
                + new StringBuilder(tablet.path("serialNumber").asText()).reverse();
        String expected = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance(digest).digest(hashed.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(values.get("Signature"))) {
            throw new Status(401, "bad signature");
        }
        return tablet;
    }

    /** The tablet with this serial number, or null. */
    public ObjectNode tablet(String serialNumber) {
        for (JsonNode t : mData.withArray("tablets")) {
            if (t.path("serialNumber").asText().equals(serialNumber)) {
                return (ObjectNode) t;
            }
        }
        return null;
    }

    /** The parameters of the tablet's site (an InitOrUpdateBean in JSON, with server-only "_" keys). */
    public ObjectNode site(ObjectNode tablet) {
        for (JsonNode s : mData.withArray("sites")) {
            if (s.path("coreCompositeBean").path("site").path("id").asLong() == tablet.path("site").asLong()) {
                return (ObjectNode) s;
            }
        }
        throw new Status(404, "no site");
    }

    /** A copy of a node without its server-only keys (those starting with "_" and "secret"). */
    public static JsonNode sendable(JsonNode node) {
        JsonNode copy = node.deepCopy();
        strip(copy);
        return copy;
    }

    private static void strip(JsonNode node) {
        if (node instanceof ObjectNode) {
            List<String> names = new ArrayList<>();
            node.fieldNames().forEachRemaining(names::add);
            for (String name : names) {
                if (name.startsWith("_") || name.equals("secret")) {
                    ((ObjectNode) node).remove(name);
                } else {
                    strip(node.get(name));
                }
            }
        } else if (node instanceof ArrayNode) {
            for (JsonNode child : node) {
                strip(child);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
        start(port, data, "/api");
        System.out.println("Stub server on http://127.0.0.1:" + port + "/api with " + data);
    }
}
