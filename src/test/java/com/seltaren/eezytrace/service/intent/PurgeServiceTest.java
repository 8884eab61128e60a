/*
 * Checks that PurgeService deletes a record only when it is both old and already on the server.
 * Three records are saved with their creation dates moved back by some days and with or without a
 * server id. The service then runs once, and each record is looked up by uuid. Only the record
 * that is 40 days old and has a server id is expected to be gone.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.StubServer;

/** PurgeService removes the old records that the server holds, and only those. */
@RunWith(RobolectricTestRunner.class)
public class PurgeServiceTest {

    @Test
    public void purgesOldSynchronizedRecords() throws Exception {
        // Each test starts its own stub server, so the finally block stops it whatever the
        // assertions do.
        StubServer server = ServiceTests.initialisedTablet();
        try {
            // This is the only record expected to be purged; each of the other two breaks one
            // condition, having no server id or being one day old.
            Record oldSent = record(40, 7001L);
            Record oldNotSent = record(40, null);
            Record recentSent = record(1, 7002L);

            ServiceTests.run(PurgeService.class);

            assertNull(RecordDAO.getInstance().findByUuid(oldSent.getUuid()));
            assertNotNull(RecordDAO.getInstance().findByUuid(oldNotSent.getUuid()));
            assertNotNull(RecordDAO.getInstance().findByUuid(recentSent.getUuid()));
        } finally {
            server.stop();
        }
    }

    /**
     * Takes a finished record that is already saved, moves its creation date back, sets its server
     * id, then saves it a second time with these values.
     */
    private static Record record(int daysAgo, Long idOnServer) throws Exception {
        Record record = ServiceTests.finishedRecord();
        Calendar created = Calendar.getInstance();
        // Calendar day arithmetic: a daysAgo of 40 gives the current time of day 40 days earlier,
        // and month boundaries are crossed as needed.
        created.add(Calendar.DAY_OF_MONTH, -daysAgo);
        record.setCreationDate(created.getTime());
        record.setIdOnServer(idOnServer);
        RecordDAO.getInstance().createOrUpdate(record);
        return record;
    }
}
