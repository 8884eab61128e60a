package com.seltaren.eezytrace.beans.alerts.alertParam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;
import com.seltaren.eezytrace.beans.alerts.alertParam.provider.TypeAlertParamProvider;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileDAO;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.service.TabletService;
import com.seltaren.eezytrace.service.todo.TodoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * The alert condition check: the server's reminder on "Delivery check" (section Kitchen, notified
 * profiles Manager and Cook) holds while to-dos of that record type remain, and its event tells
 * how many.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertParamTypeFactoryTest {

    @Test
    public void reminderHoldsWhileToDosOfItsRecordTypeRemain() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            // Initialising the tablet against the stub server fills the local store that the DAO
            // lookups below read; the tablet then becomes the session's.
            Tablet tablet = new TabletService(RuntimeEnvironment.getApplication()).initTablet("TAB-0001", "s3cret-0001");
            SessionApplication.getInstance().setTablet(tablet);
            AlertParam reminder = AlertParamDAO.getInstance().findById(1L);
            Todo twiceAWeek = TodoDAO.getInstance().findById(2L);
            long now = System.currentTimeMillis();
            // The window runs from 3600000 ms (one hour) before now to one hour after, so the
            // check falls inside it. The 2 passed here reappears in the message body and is
            // matched by setTodoDone(2) below.
            TodoEvent todoEvent = new TodoEvent(twiceAWeek, twiceAWeek.getTypeRecord(), SectionDAO.getInstance().findById(1L),
                    new Date(now - 3600000), new Date(now + 3600000), 2, tablet);
            TodoEventDAO.getInstance().createOrUpdate(todoEvent);
            // Links the event to profile 1 for the tablet site's client.
            TodoEventProfileDAO.getInstance().createOrUpdate(
                    new TodoEventProfile(todoEvent, tablet.getSite().getClient(), ProfileDAO.getInstance().findById(1L)));
            TodoService.invalidateAll();

            List<AlertEvent> events = check(reminder);
            assertEquals(1, events.size());
            // The event is raised for section 1, the section given to the to-do event.
            assertEquals(Long.valueOf(1L), events.get(0).getSection().getId());
            // The message is JSON read back into DefaultMessage: the title is the record type's
            // name and the body counts the remaining checks.
            DefaultMessage message = new ObjectMapper().readValue(events.get(0).getMessage(), DefaultMessage.class);
            assertEquals("Delivery check", message.getTitle());
            assertEquals("2 delivery checks to do", message.getBody());

            // Once done equals the 2 expected, nothing remains, so the condition no longer holds.
            todoEvent.setTodoDone(2);
            TodoEventDAO.getInstance().createOrUpdate(todoEvent);
            TodoService.invalidateAll();
            assertTrue(check(reminder).isEmpty());
        } finally {
            server.stop();
        }
    }

    private static List<AlertEvent> check(AlertParam alertParam) throws Exception {
        // The factory picks the provider from the parameter's code. checkConditions returns the
        // alert events to raise, which must be empty when the condition does not hold.
        TypeAlertParamProvider provider = new AlertParamTypeFactory().getInstanceWithCode(alertParam);
        return provider.checkConditions(alertParam);
    }
}
