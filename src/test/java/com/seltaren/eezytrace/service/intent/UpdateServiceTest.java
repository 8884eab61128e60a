/*
 * Edits the stub server's core data for the tablet's site, runs UpdateService once and checks what
 * reached the tablet's database. Each test raises the site's revision and tags the changed object
 * with the same _rev value. The first test also checks that the stub logged the success call for
 * revision 2 and that DownloadService is the only service started afterwards. The second test
 * checks that an incoming file of another tablet sits beside a file made here without changing it.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.models.core.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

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
            // Only the section with id 1 is renamed.
            for (JsonNode section : core.withArray("sections")) {
                if (section.path("id").asLong() == 1) {
                    ((ObjectNode) section).put("label", "Main kitchen").put("_rev", 2);
                }
            }

            ServiceTests.run(UpdateService.class);

            assertEquals("Main kitchen", SectionDAO.getInstance().findById(1L).getLabel());
            // The tablet reports revision 2 as applied to the stub.
            assertTrue(server.log().contains("POST /update/successful/2 200"));
            // initialisedTablet already drained the started services, so only the ones started by
            // this update are listed.
            assertEquals(Collections.singletonList(".service.intent.DownloadService"), ServiceTests.startedServices());
        } finally {
            server.stop();
        }
    }

    /** A file of the other tablet comes with the update beside the photo taken here, which it leaves as it is. */
    @Test
    public void bringsAFileOfTheOtherTabletBesideTheOnesMadeHere() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            // A photo made on this tablet, saved before the update runs.
            File photo = new File();
            photo.setTablet(ServiceTests.tablet());
            photo.setName("photo.jpg");
            photo.setMimeType("image/jpeg");
            photo.setType(EnumTypeFile.CONTROL_RESPONSE_PHOTO);
            photo.setHash("1a2b");
            FileDAO.getInstance().createOrUpdate(photo);
            // The next revision of the site: the session's tablet outlives a test.
            long revision = SessionApplication.getInstance().getTablet().getCurrentRevision() + 1;
            ObjectNode core = server.site(server.tablet("TAB-0001")).with("coreCompositeBean");
            ((ObjectNode) core.path("site")).put("revision", revision);
            String uuid = UUID.randomUUID().toString();
            // The incoming file's idOnServer equals the photo's id on the tablet, but the file
            // belongs to tablet 2. The ids match while the tablets differ, and the photo must keep
            // its name.
            core.withArray("files").addObject().put("uuid", uuid).put("idOnServer", (long) photo.getIdOnTablet())
                    .put("name", "signature.png").put("mimeType", "image/png").put("type", "CONTROL_RESPONSE_SIGNATURE")
                    .put("hash", "3c4d").put("tablet", 2).put("_rev", revision);

            ServiceTests.run(UpdateService.class);

            // Both files are looked up by uuid: the local photo is unchanged and the incoming file
            // is stored.
            assertEquals("photo.jpg", FileDAO.getInstance().findByUuid(photo.getUuid()).getName());
            assertEquals("signature.png", FileDAO.getInstance().findByUuid(uuid).getName());
        } finally {
            server.stop();
        }
    }
}
