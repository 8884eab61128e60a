/*
 * Drives SynchronizerService through its failure paths against the stub server and reads the
 * shared ExponentialBackOffSingleton to see what was backed off. The first test makes the tablet's
 * requests refused, then stops the server, and checks which key gets a back-off each time. The
 * service key is removed in finally because the singleton outlives the test. The second test runs
 * the handler on a thread of its own, so a run that never ends fails the test instead of hanging
 * it.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.beans.todo.TodoClose;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.service.server.exponentialBackoff.BackOffKey;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Error paths: a refused request (401) backs off the record alone; a dropped connection backs
 * off the whole service, which then sends nothing until its delay has passed. A to-do event that
 * waits for a refused record does not hold the run.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizerServiceBackOffTest {

    @Test
    public void backsOffTheRecordOnARefusalAndTheServiceWhenTheServerIsGone() throws Exception {
        ExponentialBackOffSingleton backOff = ExponentialBackOffSingleton.getInstance();
        // The service-wide key uses its type's name as its id, while a record's key uses the
        // record's uuid with the UPDATE type.
        BackOffKey serviceKey = new BackOffKey(BackOffKey.ExponentialBackoffKeyType.SYNCHRONIZE_SERVICE.name(), BackOffKey.ExponentialBackoffKeyType.SYNCHRONIZE_SERVICE);
        StubServer server = ServiceTests.initialisedTablet();
        try {
            Record record = ServiceTests.finishedRecord();
            BackOffKey recordKey = new BackOffKey(record.getUuid(), BackOffKey.ExponentialBackoffKeyType.UPDATE);

            // Changing the tablet's secret on the stub makes the record's POST come back with 401.
            server.tablet("TAB-0001").put("secret", "revoked");
            ServiceTests.run(SynchronizerService.class);
            assertTrue(server.log().contains("POST /synchronize/record 401"));
            assertNotNull(backOff.get(recordKey));
            // A refusal backs off the record only; the service key stays absent.
            assertNull(backOff.get(serviceKey));
            assertNull(RecordDAO.getInstance().findByUuid(record.getUuid()).getIdOnServer());

            // The record's back-off is dropped so the second run is free to try again, and the
            // failure then comes from the missing server rather than from the record's delay.
            backOff.remove(recordKey);
            server.stop();
            // Set to null so finally does not stop the server a second time.
            server = null;
            ServiceTests.run(SynchronizerService.class);
            // With the server gone, the service key holds a delay that has not passed yet, and the
            // record is not backed off again.
            assertFalse(backOff.canStart(backOff.get(serviceKey)));
            assertNull(backOff.get(recordKey));
        } finally {
            backOff.remove(serviceKey);
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void endsItsRunWhenAToDoEventWaitsForARefusedRecord() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            Todo twiceAWeek = TodoDAO.getInstance().findById(2L);
            ServiceTests.run(TodoIntentService.class);
            assertTrue(StartApp.await(() -> !ServiceTests.events(twiceAWeek).isEmpty()));
            TodoEvent event = ServiceTests.events(twiceAWeek).get(0);
            // Closing the event with a finished record of the to-do's type and then synchronizing
            // puts the event on the server, which gives it a server id.
            new TodoClose(twiceAWeek.getTypeRecord(), ServiceTests.finishedRecord(twiceAWeek.getTypeRecord()), event.getSection()).closeTodoEvent();
            ServiceTests.run(SynchronizerService.class);
            assertNotNull(TodoEventDAO.getInstance().findByUuid(event.getUuid()).getIdOnServer());

            // A second record on the event is refused, so the event waits for it.
            new TodoClose(twiceAWeek.getTypeRecord(), ServiceTests.finishedRecord(twiceAWeek.getTypeRecord()), event.getSection()).closeTodoEvent();
            server.tablet("TAB-0001").put("secret", "revoked");
            // create().get() gives the service without handling an intent; onHandleIntent is then
            // called directly on a daemon thread.
            SynchronizerService service = Robolectric.buildIntentService(SynchronizerService.class, new Intent()).create().get();
            Thread run = new Thread(() -> service.onHandleIntent(new Intent()));
            run.setDaemon(true);
            run.start();
            // Up to 60 s is allowed. A thread still alive after that means the run kept waiting on
            // the refused record, and because it is a daemon it does not keep the JVM from
            // exiting.
            run.join(60000);
            assertFalse(run.isAlive());
        } finally {
            server.stop();
        }
    }
}
