/*
 * Checks the to-do frequency providers that TypeFrequencyFactory builds from a frequence code.
 * Each test runs on a freshly initialised database, with a session tablet whose site gets a work
 * calendar open from 06:00 to 22:00. Each test sets up the calendar and asks a provider for its
 * expected count, its readiness, its period start and end, and its next run date. These are
 * compared with dates built from today's midnight. Every period must end one millisecond before
 * 22:00 on its last day.
 */
package com.seltaren.eezytrace.beans.todo.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.enums.EnumFrequence;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.calendar.WorkingDay;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The frequency rules of the to-dos, through the factory: each family's period, next run and
 * expected count, on a site whose work calendar runs from 06:00 to 22:00.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeFrequencyFactoryTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from SUNDAY (1) to SATURDAY
     * (7).
     */
    private static final EnumFrequence[] WEEKDAYS = {EnumFrequence.DIMANCHE, EnumFrequence.LUNDI,
            EnumFrequence.MARDI, EnumFrequence.MERCREDI, EnumFrequence.JEUDI, EnumFrequence.VENDREDI,
            EnumFrequence.SAMEDI};

    private Site site;
    private Calendar today;

    @Before
    public void setUp() throws Exception {
        // The DatabaseManager singleton is cleared by reflection before init, so each test gets a
        // database built for its own application rather than one left by an earlier test.
        Field instance = DatabaseManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        site = new Site();
        Tablet tablet = new Tablet();
        tablet.setSite(site);
        SessionApplication.getInstance().setTablet(tablet);
        // today is cut to midnight so that the dates built by at() compare exactly with the
        // providers' results.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
    }

    @Test
    public void nTimesADayRunsOverTheWorkingDayAndStartsTheNextDayOnANonWorkingOne() throws Exception {
        workCalendar(0);
        // TRIQUOTIDIEN expects 3. On a worked day its period runs from today 06:00 to one
        // millisecond before 22:00, and its next run is tomorrow at 06:00.
        TodoFrequencyProvider triDaily = provider(EnumFrequence.TRIQUOTIDIEN);
        assertEquals(3, triDaily.getTodoExpected());
        assertTrue(triDaily.isReadyToCalculate(null));
        assertEquals(at(today, 0, 6), triDaily.getStartDate(null));
        assertEquals(lastMilli(at(today, 0, 22)), triDaily.getEndDate(null));
        assertEquals(at(today, 1, 6), triDaily.getNextRunDate(null));

        // When today is the non-working day, the provider is not ready to calculate and its start
        // moves to tomorrow at 06:00.
        workCalendar(today.get(Calendar.DAY_OF_WEEK));
        TodoFrequencyProvider closedDay = provider(EnumFrequence.DECAQUOTIDIEN);
        assertEquals(10, closedDay.getTodoExpected());
        assertFalse(closedDay.isReadyToCalculate(null));
        assertEquals(at(today, 1, 6), closedDay.getStartDate(null));

        // Without a calendar, the period is the whole day, from midnight to one millisecond before
        // the next midnight.
        site.setCalendar(null);
        TodoFrequencyProvider noCalendar = provider(EnumFrequence.BIQUOTIDIEN);
        assertEquals(at(today, 0, 0), noCalendar.getStartDate(null));
        assertEquals(lastMilli(at(today, 1, 0)), noCalendar.getEndDate(null));
    }

    @Test
    public void weekdayRunsFromItsDayToTheEndOfTheWeekWhenTheDayIsWorked() throws Exception {
        // For example, a Wednesday has DAY_OF_WEEK 4 and maps to index 3.
        EnumFrequence todayCode = WEEKDAYS[today.get(Calendar.DAY_OF_WEEK) - 1];
        workCalendar(0);
        TodoFrequencyProvider weekday = provider(todayCode);
        assertEquals(1, weekday.getTodoExpected());
        assertTrue(weekday.isReadyToCalculate(null));
        assertEquals(at(today, 0, 6), weekday.getStartDate(null));
        // A weekday code runs from today 06:00 to one millisecond before 22:00 on the week's
        // seventh day, and next runs at the same time a week later.
        assertEquals(lastMilli(at(weekStart(), 6, 22)), weekday.getEndDate(null));
        assertEquals(at(today, 7, 6), weekday.getNextRunDate(null));

        workCalendar(today.get(Calendar.DAY_OF_WEEK));
        assertFalse(provider(todayCode).isReadyToCalculate(null));
    }

    @Test
    public void nTimesAWeekRunsOverTheWholeWeek() throws Exception {
        workCalendar(0);
        TodoFrequencyProvider quadriWeekly = provider(EnumFrequence.QUADRIHEBDOMADAIRE);
        assertEquals(4, quadriWeekly.getTodoExpected());
        assertTrue(quadriWeekly.isReadyToCalculate(null));
        // The week starts on the calendar's first day of the week, as weekStart computes. The next
        // run is the following week's first day at 06:00.
        assertEquals(at(weekStart(), 0, 6), quadriWeekly.getStartDate(null));
        assertEquals(lastMilli(at(weekStart(), 6, 22)), quadriWeekly.getEndDate(null));
        assertEquals(at(weekStart(), 7, 6), quadriWeekly.getNextRunDate(null));
    }

    @Test
    public void monthlyQuarterlyAndYearlyRunOverTheirWholePeriod() throws Exception {
        workCalendar(0);
        // month is the first of this month. Stepping one day back from nextMonth gives the month's
        // last day, whose 22:00 less a millisecond ends the period.
        Calendar month = (Calendar) today.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar nextMonth = (Calendar) month.clone();
        nextMonth.add(Calendar.MONTH, 1);
        TodoFrequencyProvider triMonthly = provider(EnumFrequence.TRIMENSUEL);
        assertEquals(3, triMonthly.getTodoExpected());
        assertEquals(at(month, 0, 6), triMonthly.getStartDate(null));
        assertEquals(lastMilli(at(nextMonth, -1, 22)), triMonthly.getEndDate(null));
        assertEquals(at(nextMonth, 0, 6), triMonthly.getNextRunDate(null));
        assertEquals(2, provider(EnumFrequence.BIMENSUEL).getTodoExpected());

        Calendar quarter = (Calendar) month.clone();
        // Integer division snaps the month to the first of its quarter: MAY is 4, and 4 / 3 * 3 =
        // 3, which is APRIL.
        quarter.set(Calendar.MONTH, month.get(Calendar.MONTH) / 3 * 3);
        assertEquals(at(quarter, 0, 6), provider(EnumFrequence.TRIMESTRIEL).getStartDate(null));

        Calendar year = (Calendar) month.clone();
        // year is 1 January. The ten-times-a-year code runs from that day's 06:00 to 31 December
        // 22:00 less a millisecond, and next runs on the following 1 January.
        year.set(Calendar.MONTH, Calendar.JANUARY);
        Calendar nextYear = (Calendar) year.clone();
        nextYear.add(Calendar.YEAR, 1);
        TodoFrequencyProvider tenTimes = provider(EnumFrequence.DIX_FOIS_PAR_AN);
        assertEquals(10, tenTimes.getTodoExpected());
        assertTrue(tenTimes.isReadyToCalculate(null));
        assertEquals(at(year, 0, 6), tenTimes.getStartDate(null));
        assertEquals(lastMilli(at(nextYear, -1, 22)), tenTimes.getEndDate(null));
        assertEquals(at(nextYear, 0, 6), tenTimes.getNextRunDate(null));
    }

    /** The site's calendar: 06:00 to 22:00, every day worked but the given one (0: none). */
    private void workCalendar(int nonWorkingDay) {
        WorkCalendar calendar = new WorkCalendar();
        calendar.setActive(true);
        calendar.setStartTime(6 * 60);
        calendar.setEndTime(22 * 60);
        List<WorkingDay> days = new ArrayList<>();
        // dow covers Calendar.SUNDAY to SATURDAY, 1 to 7, so passing 0 leaves every day active.
        for (short dow = Calendar.SUNDAY; dow <= Calendar.SATURDAY; dow++) {
            WorkingDay day = new WorkingDay();
            day.setDow(dow);
            day.setActive(dow != nonWorkingDay);
            days.add(day);
        }
        calendar.setWorkingDays(days);
        site.setCalendar(calendar);
    }

    private static TodoFrequencyProvider provider(EnumFrequence code) throws Exception {
        // Only active and code are set; the factory picks the provider by the name of the enum
        // constant.
        Frequence frequence = new Frequence();
        frequence.setActive(true);
        frequence.setCode(code.name());
        return new TypeFrequencyFactory().getInstanceWithCode(frequence);
    }

    private Calendar weekStart() {
        Calendar weekStart = (Calendar) today.clone();
        // Setting DAY_OF_WEEK to the first day of the week moves to that day within the current
        // week, using the calendar's locale.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        return weekStart;
    }

    /**
     * plusDays can be -1 to step back to a month's or year's last day. Minutes and smaller fields
     * stay at zero because every input is cloned from the truncated today.
     */
    private static Date at(Calendar day, int plusDays, int hour) {
        Calendar calendar = (Calendar) day.clone();
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    private static Date lastMilli(Date date) {
        return new Date(date.getTime() - 1);
    }
}
