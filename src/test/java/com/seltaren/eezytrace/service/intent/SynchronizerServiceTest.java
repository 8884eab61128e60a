package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** J28: a record made on the tablet is sent by SynchronizerService and marked with its server id. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizerServiceTest {

    @Test
    public void sendsAFinishedRecordAndKeepsItsServerId() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            Record record = ServiceTests.finishedRecord();

            ServiceTests.run(SynchronizerService.class);

            JsonNode received = server.data().path("_received").path("record").get(0);
            assertEquals(record.getUuid(), received.path("uuid").asText());
            Record stored = RecordDAO.getInstance().findByUuid(record.getUuid());
            assertEquals(received.path("idOnServer").asLong(), (long) stored.getIdOnServer());
            assertEquals(0, RecordDAO.getInstance().countToSynchronize(ServiceTests.tablet()));
            // Then the upload, the purge and the error synchronizer start.
            assertEquals(Arrays.asList(".service.intent.UploadService", ".service.intent.PurgeService", ".service.intent.ErrorSynchronizerService"),
                    ServiceTests.startedServices());
        } finally {
            server.stop();
        }
    }
}
