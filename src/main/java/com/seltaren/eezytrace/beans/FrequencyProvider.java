/*
 * Base for schedule calculators that need a daily working window. The constructor reads the
 * session site's calendar and every active section's calendar, and caches a start and end date for
 * the site and for each section that has its own calendar. Subclasses supply the default window
 * when the site has no calendar, plus the rules for start, end and next run. They read the cache
 * through getStartCalendar and getEndCalendar, which fall back to the site dates for sections not
 * in the cache, and through isWorkingDay. Dates are computed once at construction from the current
 * time and are not refreshed later.
 */
package com.seltaren.eezytrace.beans;

import android.util.ArrayMap;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.calendar.WorkingDay;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public abstract class FrequencyProvider {

    /**
     * Null when there is no session site or the site has no calendar. In that case site dates come
     * from initCalendarByDefault.
     */
    protected WorkCalendar mWorkCalendarSite;

    /** Work calendars by section id. */
    protected Map<Long, WorkCalendar> mWorkCalendarBySectionIds;

    private Date mStartDateSite;

    private Date mEndDateSite;

    /**
     * Holds only sections that have a non-null calendar. Any other section id is answered from the
     * site dates.
     */
    private Map<Long, Date> mStartDateBySectionIds;

    private Map<Long, Date> mEndDateBySectionIds;

    public FrequencyProvider() throws PlatformException {
        mWorkCalendarBySectionIds = new ArrayMap<>();
        mStartDateBySectionIds = new ArrayMap<>();
        mEndDateBySectionIds = new ArrayMap<>();
        // Without a session site everything below is skipped, so the maps stay empty and the site
        // dates stay null.
        Site site = SessionApplication.getInstance().getSite();
        if (site != null) {
            mWorkCalendarSite = site.getCalendar();
            mStartDateSite = getDateWithWorkCalendarSite(true);
            mEndDateSite = getDateWithWorkCalendarSite(false);
            // section
            List<Section> sections = SectionDAO.getInstance().findAllActive();
            if (sections != null && !sections.isEmpty()) {
                for (Section section : sections) {
                    if (section.getCalendar() != null) {
                        Long idSection = section.getId();
                        // The calendar must be stored before the dates are computed.
                        // getDateWithWorkCalendarSection looks it up in this map and would
                        // otherwise fall back to the site calendar.
                        mWorkCalendarBySectionIds.put(idSection, section.getCalendar());
                        mStartDateBySectionIds.put(idSection, getDateWithWorkCalendarSection(section, true));
                        mEndDateBySectionIds.put(idSection, getDateWithWorkCalendarSection(section, false));
                    }
                }
            }
        }
    }

    /**
     * Called from this base constructor, before subclass field initializers run, so
     * implementations must not depend on subclass instance state.
     */
    public abstract Calendar initCalendarByDefault(Calendar calendar, boolean isStartDate);

    public abstract Date getStartDate(Section section);

    public abstract Date getEndDate(Section section);

    public abstract Date getNextRunDate(final Section section);

    protected Calendar getStartCalendar(Section section) {
        Calendar calendar = GregorianCalendar.getInstance();
        if (section != null && section.getId() != null) {
            if (mStartDateBySectionIds.containsKey(section.getId())) {
                Date date = mStartDateBySectionIds.get(section.getId());
                calendar.setTime(date);
            } else {
                calendar.setTime(mStartDateSite);
            }
        } else {
            calendar.setTime(mStartDateSite);
        }
        return calendar;
    }

    protected Calendar getEndCalendar(Section section) {
        Calendar calendar = GregorianCalendar.getInstance();
        if (section != null && section.getId() != null) {
            if (mEndDateBySectionIds.containsKey(section.getId())) {
                Date date = mEndDateBySectionIds.get(section.getId());
                calendar.setTime(date);
            } else {
                calendar.setTime(mEndDateSite);
            }
        } else {
            calendar.setTime(mEndDateSite);
        }
        return calendar;
    }

    public abstract boolean isReadyToCalculate(final Section section);

    /**
     * Defaults to true when no active calendar applies. With an active calendar the default
     * becomes false, and the day is matched by Calendar.DAY_OF_WEEK (Sunday=1 to Saturday=7)
     * against each working day's dow, so days not listed count as non-working. A section with an
     * id but no cached calendar returns true without consulting the site calendar. The site
     * calendar is used only when the section or its id is null.
     */
    protected boolean isWorkingDay(Calendar calendar, Section section) {
        boolean isWorkingDay = true;
        // With no calendar given, the cached start date of the section (or site) is checked.
        if (calendar == null) {
            calendar = getStartCalendar(section);
        }
        if (section != null && section.getId() != null) {
            WorkCalendar workCalendarSection = mWorkCalendarBySectionIds.get(section.getId());
            if (workCalendarSection != null && workCalendarSection.isActive()) {
                isWorkingDay = false;
                int currentDow = calendar.get(Calendar.DAY_OF_WEEK);
                for (WorkingDay workingDay : workCalendarSection.getWorkingDays()) {
                    if (workingDay.getDow().shortValue() == currentDow) {
                        isWorkingDay = workingDay.isActive();
                        break;
                    }
                }
            }
        } else {
            if (mWorkCalendarSite != null && mWorkCalendarSite.isActive()) {
                isWorkingDay = false;
                int currentDow = calendar.get(Calendar.DAY_OF_WEEK);
                for (WorkingDay workingDay : mWorkCalendarSite.getWorkingDays()) {
                    if (workingDay.getDow().shortValue() == currentDow) {
                        isWorkingDay = workingDay.isActive();
                        break;
                    }
                }
            }
        }
        return isWorkingDay;
    }

    /**
     * The base is the current calendar passed through TimeHelper.setCalendarWithoutTime, and the
     * start or end offset is added in minutes. For the end date, an overnight window also moves
     * one day forward. Example: start 1320 and end 360 give an end 360 minutes after the next
     * day's base.
     */
    private Date getDateWithWorkCalendarSite(boolean isStartDate) throws PlatformException {
        Calendar calendar = GregorianCalendar.getInstance();
        if (mWorkCalendarSite != null) {
            calendar = TimeHelper.setCalendarWithoutTime(calendar);
            if (isStartDate) {
                Integer startTime = mWorkCalendarSite.getStartTime();
                if (startTime != null) {
                    calendar.add(Calendar.MINUTE, startTime);
                }
            } else {
                Integer endTime = mWorkCalendarSite.getEndTime();
                if (endTime != null) {
                    calendar.add(Calendar.MINUTE, endTime);
                }
                calendar = addFrequencyForEndDateWithCalendar(calendar, mWorkCalendarSite.getStartTime(), endTime);
            }
        } else {
            // No site calendar, so the subclass decides the default start or end.
            calendar = initCalendarByDefault(calendar, isStartDate);
        }
        return calendar.getTime();
    }

    private Date getDateWithWorkCalendarSection(Section section, boolean isStartDate) throws PlatformException {
        Date date = null;
        // Falls back to the site computation when no section calendars are cached or the section
        // has no id.
        if (mWorkCalendarBySectionIds == null || mWorkCalendarBySectionIds.isEmpty() || section == null
                || section.getId() == null) {
            date = getDateWithWorkCalendarSite(isStartDate);
        } else {
            if (mWorkCalendarBySectionIds.containsKey(section.getId())) {
                WorkCalendar workCalendarSection = mWorkCalendarBySectionIds.get(section.getId());
                Calendar calendar = GregorianCalendar.getInstance();
                calendar = TimeHelper.setCalendarWithoutTime(calendar);
                if (isStartDate) {
                    Integer startTime = workCalendarSection.getStartTime();
                    if (startTime != null) {
                        calendar.add(Calendar.MINUTE, startTime);
                    }
                } else {
                    Integer endTime = workCalendarSection.getEndTime();
                    if (endTime != null) {
                        calendar.add(Calendar.MINUTE, endTime);
                    }
                    calendar = addFrequencyForEndDateWithCalendar(calendar, workCalendarSection.getStartTime(),
                            endTime);
                }
                date = calendar.getTime();
            } else {
                date = getDateWithWorkCalendarSite(isStartDate);
            }
        }
        return date;
    }

    /**
     * Adds one day only when both times are set and start is greater than end, for example 1320
     * against 360. Equal times or a missing time leave the calendar unchanged.
     */
    private Calendar addFrequencyForEndDateWithCalendar(Calendar calendar, Integer startTime, Integer endTime) {
        if (calendar != null && startTime != null && endTime != null) {
            if (startTime > endTime) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return calendar;
    }

    /**
     * Mutates and returns the given calendar. Any time after the base produced by
     * TimeHelper.setCalendarWithoutTime moves the date back one day, while a time exactly on that
     * base stays put. A cached overnight end one day ahead is thereby pulled back to the current
     * day.
     */
    protected Calendar ajustEndDateIfWorkCalendar(Calendar calendar) {
        Calendar calendarMidNight = (Calendar) calendar.clone();
        calendarMidNight = TimeHelper.setCalendarWithoutTime(calendarMidNight);
        if (calendar.after(calendarMidNight)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar;
    }
}
