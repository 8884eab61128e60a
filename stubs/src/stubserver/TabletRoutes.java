// Part of the stand-in for the tablets' server: connection test, tablet init and parameter update.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Part of the stub server (stand-in for the tablets' server): connection test, tablet init and
 * parameter update. A site's parameters are held as the app's InitOrUpdateBean in JSON; an item
 * may carry "_rev", the site revision in which it last changed (none: 1, the first).
 */
public final class TabletRoutes {

    private TabletRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "/connectiontest", false, r -> "OK".getBytes(StandardCharsets.UTF_8));
        server.route("GET", "/init", true, r -> parameters(server, r.tablet, -1));
        server.route("POST", "/init/successful", true, r -> successful(r, true));
        server.route("GET", "/update", true, r -> parameters(server, r.tablet, Long.parseLong(r.param(0))));
        server.route("POST", "/update/successful", true, r -> successful(r, false));
    }

    /**
     * The parameters of the tablet's site that changed after the given revision (all of them for
     * -1), with the site and the site's tablets; null (204) when nothing changed.
     */
    private static JsonNode parameters(StubServer server, ObjectNode tablet, long revision) {
        ObjectNode site = server.site(tablet);
        ObjectNode answer = StubServer.MAPPER.createObjectNode();
        boolean changed = false;
        for (Iterator<Map.Entry<String, JsonNode>> composites = site.fields(); composites.hasNext(); ) {
            Map.Entry<String, JsonNode> composite = composites.next();
            ObjectNode part = answer.putObject(composite.getKey());
            for (Iterator<Map.Entry<String, JsonNode>> fields = composite.getValue().fields(); fields.hasNext(); ) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getValue().isArray()) {
                    ArrayNode items = part.putArray(field.getKey());
                    for (JsonNode item : field.getValue()) {
                        if (item.path("_rev").asLong(1) > revision) {
                            items.add(StubServer.sendable(item));
                        }
                    }
                    changed |= items.size() > 0;
                } else if (field.getValue().path("_rev").asLong(1) > revision) {
                    part.set(field.getKey(), StubServer.sendable(field.getValue()));
                    changed = true;
                }
            }
        }
        if (!changed) {
            return null;
        }
        ObjectNode core = answer.with("coreCompositeBean");
        core.set("site", StubServer.sendable(site.path("coreCompositeBean").path("site")));
        ArrayNode tablets = core.putArray("tablets");
        for (JsonNode t : server.data().withArray("tablets")) {
            if (revision < 0 ? t.path("site").asLong() == tablet.path("site").asLong() : t == tablet) {
                tablets.add(StubServer.sendable(t));
            }
        }
        return answer;
    }

    /** Records that the tablet now holds the given site revision and returns the tablet. */
    private static JsonNode successful(StubServer.Request r, boolean init) {
        long now = System.currentTimeMillis();
        r.tablet.put("currentRevision", Long.parseLong(r.param(0)));
        r.tablet.put("lastUpdateDate", now);
        if (init) {
            r.tablet.put("initDate", now);
        }
        return StubServer.sendable(r.tablet);
    }
}
