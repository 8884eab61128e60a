package com.seltaren.eezytrace.helper;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This final class is responsible for calendar helpers.
 */
public final class CalendarHelper {

    /**
     * Method responsible for get the start date from the session.
     *
     * @param calendar the WorkCalendar information.
     * @return start date from the session.
     */
    public static Date getStartDateFromSession(final WorkCalendar calendar) throws PlatformException {
        Date date;
        Calendar calendarDate = GregorianCalendar.getInstance();
        WorkCalendar workCalendar = calendar;
        // A null argument falls back to the calendar in the session, which is the section's
        // calendar if set, otherwise the site's.
        if (workCalendar == null) {
            workCalendar = CalendarHelper.getWorkCalendarFromSession();
        }
        if (workCalendar != null) {
            calendarDate = TimeHelper.setCalendarWithoutTime(calendarDate);
            Integer startTime = workCalendar.getStartTime();
            if (startTime != null) {
                // The start time is counted in minutes after today's midnight. For example, 450
                // gives 07:30 today.
                calendarDate.add(Calendar.MINUTE, startTime);
            }
        } else {
            // With no calendar at all, the start is today at midnight.
            calendarDate = TimeHelper.setCalendarWithoutTime(calendarDate);
        }
        date = calendarDate.getTime();

        return date;
    }

    /**
     * Method responsible to get work Calendar from the Session.
     *
     * @return work Calendar information.
     */
    public static WorkCalendar getWorkCalendarFromSession() {
        WorkCalendar calendar = null;
        Site site = SessionApplication.getInstance().getSite();
        // Without a site the result is null, even if the section has its own calendar.
        if (site != null) {
            calendar = site.getCalendar();
            Section section = SessionApplication.getInstance().getSection();
            // The section calendar overrides the site calendar only when it is set.
            if (section != null && section.getCalendar() != null) {
                calendar = section.getCalendar();
            }
        }
        return calendar;
    }
}
