/*
 * Runs the to-do cron and checks the events it creates and the alarm it sets, all worked out from
 * the current date. Period starts are midnight of today, of the first day of the week and of the
 * first day of the month. The cron's results are read only after StartApp.await has seen the to-do
 * statuses updated. Helpers build expected dates from a day plus days and minutes, read a status's
 * last and next run, and turn alarm times into seconds so they can be compared with the next run.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.todo.TodoClose;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.helper.TodoHelper;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.seltaren.eezytrace.service.todo.TodoEventBean;
import com.seltaren.eezytrace.service.todo.TodoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * The to-do cron turns the todos that the server sent (twice a day on two sections, twice a
 * week, monthly; the site works every day but Sunday, 00:00 to 23:59) into the events of their
 * current period, then reschedules itself at the earliest next run; a record of a to-do's type
 * counts as done on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoIntentServiceTest {

    @Test
    public void generatesTheEventsOfTheCurrentPeriodsAndReschedulesItself() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            Todo twiceADay = TodoDAO.getInstance().findById(1L);
            Todo twiceAWeek = TodoDAO.getInstance().findById(2L);
            Todo monthly = TodoDAO.getInstance().findById(3L);
            Calendar today = Calendar.getInstance();
            // Sunday is the site's day off, so no daily events are expected on that day.
            boolean dayOff = today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;

            ServiceTests.run(TodoIntentService.class);

            // Waits until each to-do that should run has a last run and the to-do alarm equals the
            // earliest next run, both taken to the second.
            assertTrue(StartApp.await(() -> ran(twiceAWeek) && ran(monthly) && (dayOff || ran(twiceADay))
                    && todoAlarm() == nextRun()));
            // today is cut to midnight only after the wait; that midnight is the start of the
            // daily period.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            List<TodoEvent> daily = TodoEventDAO.getInstance().findByTodoAndTodoEventActive(twiceADay);
            // A working day gives two events, one for each section of the twice-a-day to-do.
            assertEquals(dayOff ? 0 : 2, daily.size());
            for (TodoEvent event : daily) {
                // at(today, 0, 1439) is 23:59 today, and the stored end is expected 1 ms before
                // it, at 23:58:59.999.
                assertEvent(event, 2, today.getTime(), at(today, 0, 23 * 60 + 59));
            }

            Calendar week = (Calendar) today.clone();
            // Moves to the first day of the week in the default locale; since today is already
            // midnight, this is the start of the week.
            week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
            List<TodoEvent> weekly = TodoEventDAO.getInstance().findByTodoAndTodoEventActive(twiceAWeek);
            assertEquals(1, weekly.size());
            // The weekly event expects 2 records and runs to 23:59 on the sixth day after the
            // week's start.
            assertEvent(weekly.get(0), 2, week.getTime(), at(week, 6, 23 * 60 + 59));
            // The next run is midnight seven days after the week's start, the start of the next
            // week.
            assertEquals(at(week, 7, 0), TodoStatusDAO.getInstance().findByTodo(twiceAWeek).getNextRun());

            Calendar month = (Calendar) today.clone();
            // The monthly period starts at midnight on the 1st of the month.
            month.set(Calendar.DAY_OF_MONTH, 1);
            List<TodoEvent> monthlyEvents = TodoEventDAO.getInstance().findByTodoAndTodoEventActive(monthly);
            assertEquals(1, monthlyEvents.size());
            assertEquals(1, monthlyEvents.get(0).getTodoExpected());
            assertEquals(month.getTime(), monthlyEvents.get(0).getStartDate());

            Record delivery = ServiceTests.finishedRecord(twiceAWeek.getTypeRecord());
            new TodoClose(delivery.getTypeRecord(), delivery, weekly.get(0).getSection()).closeTodoEvent();
            // A finished record of the weekly to-do's type, closed on the event's section, brings
            // the event's done count to 1.
            assertEquals(1, TodoEventDAO.getInstance().findByUuid(weekly.get(0).getUuid()).getTodoDone());
        } finally {
            server.stop();
        }
    }

    @Test
    public void reschedulesItselfWhenTheNextRunIsMoreThanAMonthAway() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        Calendar from = Calendar.getInstance();
        // from is 60 days ahead and the status's next run is 40 days after that, so the next run
        // is more than a month past the search date.
        from.add(Calendar.DAY_OF_MONTH, 60); // after the next runs of the other tests' todos
        Calendar later = (Calendar) from.clone();
        later.add(Calendar.DAY_OF_MONTH, 40);
        TodoStatus monthly = new TodoStatus(TodoDAO.getInstance().findById(3L), null, later.getTime(), ServiceTests.tablet());
        try {
            TodoStatusDAO.getInstance().createOrUpdate(monthly);

            TodoHelper.searchFirstNextRunAndRestartCron(from.getTime());

            // The alarm is expected Integer.MAX_VALUE ms from now, that is 2147483.647 s or about
            // 24.9 days. It is compared in seconds with 60 s of slack.
            assertEquals((System.currentTimeMillis() + Integer.MAX_VALUE) / 1000.0, todoAlarm(), 60);
        } finally {
            TodoStatusDAO.getInstance().delete(monthly); // the DAOs outlive the test
            server.stop();
        }
    }

    /** A to-do of the cook on the manager's weekly frequency is done while the manager's list is held. */
    @Test
    public void closingAnEventOfAnotherProfileLeavesTheShownListAsItIs() throws Exception {
        // Before initialisation, the stub's site gets to-do 4, for type record 3 on frequency 2,
        // linked to site 1, section 1 and profile 2, and type record 3 is given to profile 2.
        StubServer server = ServiceTests.initialisedTablet(stub -> {
            ObjectNode site = stub.site(stub.tablet("TAB-0001"));
            ObjectNode todos = site.with("todoCompositeBean");
            todos.withArray("todos").addObject().put("id", 4).put("active", true).put("codeType", "TODO_TYPE_RECORD").put("frequence", 2).put("typeRecord", 3);
            todos.withArray("todoSites").addObject().put("id", 5).put("active", true).put("todo", 4).put("site", 1);
            todos.withArray("todoSections").addObject().put("id", 5).put("active", true).put("todo", 4).put("section", 1);
            todos.withArray("todoProfiles").addObject().put("id", 5).put("active", true).put("todo", 4).put("profile", 2);
            site.with("typeRecordCompositeBean").withArray("typeRecordProfiles").addObject().put("id", 5).put("active", true).put("typeRecord", 3).put("profile", 2);
        });
        try {
            Todo twiceAWeek = TodoDAO.getInstance().findById(2L);
            Todo cooks = TodoDAO.getInstance().findById(4L);
            ServiceTests.run(TodoIntentService.class);
            // Both the weekly to-do and the added one must have run before the list is read.
            assertTrue(StartApp.await(() -> ran(twiceAWeek) && ran(cooks)));
            SessionApplication session = SessionApplication.getInstance();
            // Logs in user 1 and picks the weekly to-do's process and section 1, which decide the
            // list read below.
            session.login((IEezyEntity) UserDAO.getInstance().findById(1L));
            session.setProcessus(twiceAWeek.getTypeRecord().getProcessus());
            session.setSection(SectionDAO.getInstance().findById(1L));
            // The remaining events are grouped by frequency id; the list under the weekly to-do's
            // frequency is kept as the one shown.
            List<TodoEventBean> shown = TodoService.getInstance().getRemainingTodoEvent(session.getProcessus(), session.getProfile())
                    .get(twiceAWeek.getFrequence().getId()).getTodoEventBeans();
            assertEquals(1, shown.size());

            Record record = ServiceTests.finishedRecord(cooks.getTypeRecord());
            new TodoClose(record.getTypeRecord(), record, session.getSection()).closeTodoEvent();

            // The same list object must still hold one entry after the other profile's event is
            // closed.
            assertEquals(1, shown.size());
        } finally {
            server.stop();
        }
    }

    /**
     * Start and end are compared as exact Dates, so they must match to the millisecond; the end is
     * expected 1 ms before endMinute.
     */
    private static void assertEvent(TodoEvent event, int expected, Date start, Date endMinute) {
        assertEquals(expected, event.getTodoExpected());
        assertEquals(start, event.getStartDate());
        assertEquals(new Date(endMinute.getTime() - 1), event.getEndDate());
    }

    /**
     * Adds days, then minutes, to a copy so the given Calendar is left unchanged; at(week, 6,
     * 1439) is 23:59 on the seventh day of the week.
     */
    private static Date at(Calendar day, int plusDays, int minutes) {
        Calendar calendar = (Calendar) day.clone();
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * A to-do counts as run once its status exists with a last run; a lookup error counts as not
     * yet, so await keeps polling.
     */
    private static boolean ran(Todo todo) {
        try {
            TodoStatus status = TodoStatusDAO.getInstance().findByTodo(todo);
            return status != null && status.getLastRun() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The earliest next run of the todos, to the second. */
    private static long nextRun() {
        try {
            return TodoStatusDAO.getInstance().getNextTodoStatus(new Date()).getNextRun().getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    /** When the alarm that starts TodoIntentService goes off, to the second. */
    private static long todoAlarm() {
        // Rounded to the nearest second; this is 0 when no alarm for the service is scheduled.
        return Math.round(ServiceTests.alarmAt(TodoIntentService.class) / 1000.0);
    }
}
