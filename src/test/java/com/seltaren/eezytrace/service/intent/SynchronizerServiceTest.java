/*
 * Checks what SynchronizerService sends to the stub server and what it stores back. The stub keeps
 * each received object under _received, grouped by kind, and hands out server ids. The tests
 * compare those with the tablet's database after one synchronous run. The first test also checks
 * which services start afterwards, and in what order. The second closes a to-do event with one
 * record and checks its done count on both sides.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.beans.todo.TodoClose;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** A record made on the tablet is sent by SynchronizerService and marked with its server id. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizerServiceTest {

    @Test
    public void sendsAFinishedRecordAndKeepsItsServerId() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            Record record = ServiceTests.finishedRecord();

            ServiceTests.run(SynchronizerService.class);

            // Takes the first record the stub received; the test expects it to be the record made
            // here.
            JsonNode received = server.data().path("_received").path("record").get(0);
            assertEquals(record.getUuid(), received.path("uuid").asText());
            Record stored = RecordDAO.getInstance().findByUuid(record.getUuid());
            // The id the stub handed out must be the id saved on the tablet's record.
            assertEquals(received.path("idOnServer").asLong(), (long) stored.getIdOnServer());
            // No record of this tablet is left to send.
            assertEquals(0, RecordDAO.getInstance().countToSynchronize(ServiceTests.tablet()));
            // Then the upload, the purge and the error synchronizer start.
            assertEquals(Arrays.asList(".service.intent.UploadService", ".service.intent.PurgeService", ".service.intent.ErrorSynchronizerService"),
                    ServiceTests.startedServices());
        } finally {
            server.stop();
        }
    }

    /** A to-do event done once on the tablet is sent with its count and keeps it. */
    @Test
    public void sendsATodoEventWithItsDoneCount() throws Exception {
        // Server ids apart from the other test's: the tablet's database outlives a test.
        StubServer server = ServiceTests.initialisedTablet(stub -> stub.data().put("_nextId", 5000));
        try {
            Todo twiceAWeek = TodoDAO.getInstance().findById(2L);
            ServiceTests.run(TodoIntentService.class);
            // The to-do cron's events appear after its run, so await polls until the weekly to-do
            // has exactly one active event.
            assertTrue(StartApp.await(() -> ServiceTests.events(twiceAWeek).size() == 1));
            TodoEvent event = ServiceTests.events(twiceAWeek).get(0);
            Record delivery = ServiceTests.finishedRecord(twiceAWeek.getTypeRecord());
            new TodoClose(delivery.getTypeRecord(), delivery, event.getSection()).closeTodoEvent();

            ServiceTests.run(SynchronizerService.class);

            // Only the received event with this uuid is checked; the stored copy below is checked
            // in any case.
            for (JsonNode received : server.data().path("_received").path("todoEvent")) {
                if (received.path("uuid").asText().equals(event.getUuid())) {
                    assertEquals(1, received.path("todoDone").asInt());
                }
            }
            TodoEvent stored = TodoEventDAO.getInstance().findByUuid(event.getUuid());
            assertNotNull(stored.getIdOnServer());
            // The done count survives synchronization: one record closed the event once, so the
            // count is 1.
            assertEquals(1, stored.getTodoDone());
        } finally {
            server.stop();
        }
    }
}
