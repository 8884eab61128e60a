package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.server.exponentialBackoff.BackOffKey;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * J28 error paths: a refused request (401) backs off the record alone; a dropped connection backs
 * off the whole service, which then sends nothing until its delay has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizerServiceBackOffTest {

    @Test
    public void backsOffTheRecordOnARefusalAndTheServiceWhenTheServerIsGone() throws Exception {
        ExponentialBackOffSingleton backOff = ExponentialBackOffSingleton.getInstance();
        BackOffKey serviceKey = new BackOffKey(BackOffKey.ExponentialBackoffKeyType.SYNCHRONIZE_SERVICE.name(), BackOffKey.ExponentialBackoffKeyType.SYNCHRONIZE_SERVICE);
        StubServer server = ServiceTests.initialisedTablet();
        try {
            Record record = ServiceTests.finishedRecord();
            BackOffKey recordKey = new BackOffKey(record.getUuid(), BackOffKey.ExponentialBackoffKeyType.UPDATE);

            server.tablet("TAB-0001").put("secret", "revoked");
            ServiceTests.run(SynchronizerService.class);
            assertTrue(server.log().contains("POST /synchronize/record 401"));
            assertNotNull(backOff.get(recordKey));
            assertNull(backOff.get(serviceKey));
            assertNull(RecordDAO.getInstance().findByUuid(record.getUuid()).getIdOnServer());

            backOff.remove(recordKey);
            server.stop();
            server = null;
            ServiceTests.run(SynchronizerService.class);
            assertFalse(backOff.canStart(backOff.get(serviceKey)));
            assertNull(backOff.get(recordKey));
        } finally {
            backOff.remove(serviceKey);
            if (server != null) {
                server.stop();
            }
        }
    }
}
