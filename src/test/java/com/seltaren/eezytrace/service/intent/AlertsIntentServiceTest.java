/*
 * Drives the alert services end to end against a StubServer that initialises the tablet. In the
 * first test the to-do service runs before the alerts service, and the test waits for to-do 3 to
 * get a last run. It then checks and acknowledges the popup that the alerts service raises. The
 * second test edits the server's first alert parameter before initialisation and reads the alarm
 * the service sets; each test stops the server in a finally block.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventUserDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.seltaren.eezytrace.models.core.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/**
 * Once the day's to-dos are made, the alerts cron checks the server's hourly reminder on
 * "Delivery check"; its event lights the bell of the Kitchen section and pops up for the manager
 * who is logged in there, and the manager's acknowledgement is kept to be sent to the server. A
 * monthly reminder re-arms the cron about a month ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsIntentServiceTest {

    @Test
    public void remindsTheManagerWhileDeliveryChecksRemainAndKeepsTheAcknowledgement() throws Exception {
        // The stub server serves the tablet's data for the whole test and is stopped in finally
        // even when an assertion fails.
        StubServer server = ServiceTests.initialisedTablet();
        try {
            Section kitchen = SectionDAO.getInstance().findById(1L);
            User manager = UserDAO.getInstance().findById(1L);
            // Section and login are set before the services run, so the alert can be matched to
            // this manager in this section.
            SessionApplication.getInstance().setSection(kitchen);
            SessionApplication.getInstance().login((IEezyEntity) manager);
            ServiceTests.run(TodoIntentService.class);
            // The result comes later, so await polls until to-do 3 has a last run; an exception
            // while reading counts as not yet.
            assertTrue(StartApp.await(() -> {
                try {
                    return TodoStatusDAO.getInstance().findByTodo(TodoDAO.getInstance().findById(3L)).getLastRun() != null;
                } catch (Exception e) {
                    return false;
                }
            }));

            ServiceTests.run(AlertsIntentService.class);

            // The popup is also waited for before the checks below read it.
            assertTrue(StartApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            // One event in the section and one for this manager, both still without an
            // acknowledgement row.
            assertEquals(1, AlertHelper.countBySectionWithoutAlertEventUser(kitchen));
            List<AlertEvent> events = AlertHelper.findByProfileWithoutAlertEventUser(manager, kitchen);
            assertEquals(1, events.size());
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Delivery check", shadowOf(popup).getTitle().toString());
            assertEquals("3 delivery checks to do", shadowOf(popup).getMessage().toString());

            // Pressing the positive button acknowledges; idling the main looper runs the work the
            // click posted before the checks.
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AlertHelper.findByProfileWithoutAlertEventUser(manager, kitchen).isEmpty());
            AlertEventUser acknowledgement = AlertEventUserDAO.getInstance().findByAlertEventAndUser(events.get(0), manager);
            assertNotNull(acknowledgement);
            // A null server id marks the acknowledgement as stored on the tablet and not yet sent.
            assertNull(acknowledgement.getIdOnServer());
        } finally {
            server.stop();
        }
    }

    @Test
    public void rearmsItselfWhenTheNextAlertIsAMonthAway() throws Exception {
        // Today's day of month at hour 0 is a moment already reached today, so the next monthly
        // run falls about a month later.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The first alert parameter of tablet TAB-0001's site is rewritten before the tablet is
        // initialised from it.
        StubServer server = ServiceTests.initialisedTablet(s -> ((ObjectNode) s.site(s.tablet("TAB-0001"))
                .path("alertsCompositeBean").path("alertParams").get(0))
                .put("frequency", "MONTHLY").put("dayNumberOfMonth", today).put("hour", 0));
        try {
            long start = System.currentTimeMillis();
            ServiceTests.run(AlertsIntentService.class);

            // The alarm must be over 24 days ahead, 24 × 24 × 3600 × 1000 = 2,073,600,000 ms, so a
            // next run a day or a week away would fail; the long literal makes the product a long.
            assertTrue(ServiceTests.alarmAt(AlertsIntentService.class) - start > 24L * 24 * 3600 * 1000);
        } finally {
            server.stop();
        }
    }
}
