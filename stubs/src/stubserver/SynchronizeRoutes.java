// Part of the stand-in for the tablets' server: the synchronize, upload and download endpoints of the background services.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stub server (stand-in for the tablets' server): what the background services send
 * and fetch. POST /synchronize/{kind} stores the item under "_received"/{kind} (replacing the one
 * with the same uuid or id), gives it and its nested items their idOnServer, stamps the time as the
 * tablet's lastSynchronizationDate and returns it. POST
 * /file/upload/{id} keeps the uploaded file under "_uploads". GET /icon/{id},
 * /printer/template/{id} and /ged/document/{uuid} answer the file that the site's icon, printer
 * template or document holds in "_content" (Base64), 404 when it holds none.
 */
public final class SynchronizeRoutes {

    /** Items that carry a uuid are made on the tablet: they get an idOnServer. */
    private static final List<String> DATA_KINDS = Arrays.asList("file", "record", "productTracking", "recipeProduced",
            "attendance", "alertEvent", "alertEventUser", "alertStatus", "todoStatus", "todoEvent", "eezyError");
    /** Parameters made on the tablet: each item with a local id gets an idOnServer. */
    private static final List<String> PARAM_KINDS = Arrays.asList("feedstock", "meals", "residual", "thing", "element",
            "supplier", "controlElement", "zone");

    private SynchronizeRoutes() {
    }

    static void register(StubServer server) {
        for (String kind : DATA_KINDS) {
            server.route("POST", "/synchronize/" + kind, true, r -> store(server, kind, r, "uuid"));
        }
        for (String kind : PARAM_KINDS) {
            server.route("POST", "/synchronize/" + kind, true, r -> store(server, kind, r, "id"));
        }
        server.route("POST", "/synchronize/alert/acknowledge", true, r -> store(server, "alert", r, null));
        server.route("POST", "/file/upload", true, r -> upload(server, r));
        server.route("GET", "/icon", true, r -> content(server.site(r.tablet).path("coreCompositeBean").path("icons"), "id", r.param(0)));
        server.route("GET", "/printer/template", true,
                r -> content(server.site(r.tablet).path("printerCompositeBean").path("printerTemplates"), "id", r.param(0)));
        server.route("GET", "/ged/document", true, r -> content(server.site(r.tablet).path("gedCompositeBean").path("nodes"), "uuid", r.param(0)));
    }

    private static JsonNode store(StubServer server, String kind, StubServer.Request r, String key) throws Exception {
        JsonNode item = r.json();
        if (!item.isObject()) {
            throw new StubServer.Status(400, "not an object");
        }
        if (key != null) {
            giveIds(server.data(), item, key);
        }
        ArrayNode received = server.data().with("_received").withArray(kind);
        String itemKey = item.path("uuid").asText(item.path("id").asText());
        for (Iterator<JsonNode> it = received.iterator(); it.hasNext(); ) {
            JsonNode old = it.next();
            if (!itemKey.isEmpty() && itemKey.equals(old.path("uuid").asText(old.path("id").asText()))) {
                it.remove();
            }
        }
        received.add(item);
        r.tablet.put("lastSynchronizationDate", System.currentTimeMillis());
        return item;
    }

    /** Gives an idOnServer to the item and to each nested object that has the key and none yet. */
    private static void giveIds(ObjectNode data, JsonNode node, String key) {
        if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            if (object.has(key) && !object.hasNonNull("idOnServer")) {
                long next = data.path("_nextId").asLong(1000);
                data.put("_nextId", next + 1);
                object.put("idOnServer", next);
            }
            for (Iterator<Map.Entry<String, JsonNode>> fields = object.fields(); fields.hasNext(); ) {
                giveIds(data, fields.next().getValue(), key);
            }
        } else if (node.isArray()) {
            for (JsonNode child : node) {
                giveIds(data, child, key);
            }
        }
    }

    /** Keeps the bytes of the part named "UploadedFile" of a multipart body, for the file's id. */
    private static JsonNode upload(StubServer server, StubServer.Request r) {
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            throw new StubServer.Status(400, "not multipart");
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"UploadedFile\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                server.data().with("_uploads").put(r.param(0), Base64.getEncoder().encodeToString(bytes));
                return null;
            }
        }
        throw new StubServer.Status(400, "no UploadedFile part");
    }

    private static byte[] content(JsonNode items, String key, String value) {
        for (JsonNode item : items) {
            if (item.path(key).asText().equals(value) && item.has("_content")) {
                return Base64.getDecoder().decode(item.path("_content").asText());
            }
        }
        throw new StubServer.Status(404, "no such file");
    }
}
