package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.StubServer;

/** The update brings a parameter changed on the server, then the download starts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void bringsASectionRenamedOnTheServer() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            ObjectNode core = server.site(server.tablet("TAB-0001")).with("coreCompositeBean");
            ((ObjectNode) core.path("site")).put("revision", 2);
            for (JsonNode section : core.withArray("sections")) {
                if (section.path("id").asLong() == 1) {
                    ((ObjectNode) section).put("label", "Main kitchen").put("_rev", 2);
                }
            }

            ServiceTests.run(UpdateService.class);

            assertEquals("Main kitchen", SectionDAO.getInstance().findById(1L).getLabel());
            assertTrue(server.log().contains("POST /update/successful/2 200"));
            assertEquals(Collections.singletonList(".service.intent.DownloadService"), ServiceTests.startedServices());
        } finally {
            server.stop();
        }
    }
}
