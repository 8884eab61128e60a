/*
 * Builds alert events for the parameterized message type. Each event's message is the stored
 * notification message written to JSON unchanged, and its result is always null. checkConditions
 * first works out the expiry date from the AlertStatus of the param. It then creates one event for
 * the whole tablet when no Section is linked, or one event per linked Section otherwise. Each
 * event is fired at the current time and gets the same message and expiry date.
 */
package com.seltaren.eezytrace.beans.alerts.alertParam.provider;

import android.util.Pair;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.alerts.alertParam.type.notificationMessage.DefaultNotificationMessage;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.alerts.AlertStatusDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ParameterizedMessageAlertParamProvider extends TypeAlertParamProvider<DefaultNotificationMessage> {
    public static final String ALERT_TYPE = "PARAMETERIZED.MESSAGE";

    public ParameterizedMessageAlertParamProvider(DefaultNotificationMessage notificationMessage) {
        super(notificationMessage);
    }

    @Override
    public List<AlertEvent> checkConditions(AlertParam alertParam) throws PlatformException {
        // Stays null when no AlertStatus is found, and createAlertEvent then sets no expiry on the
        // events.
        Date ineligibilityDate = null;
        // Check ineligibility date
        try {
            AlertStatus alertStatus = AlertStatusDAO.getInstance().findByAlertParam(alertParam);

            // On the first run of an instant AlertStatus, the expiry date is set to the next run + 10 days,
            // otherwise it is the next run
            if (alertStatus != null && alertStatus.isInstantly() && alertStatus.getLastRun() == null) {
                // Adding to DAY_OF_YEAR rolls over the end of a month or year, so a next run on
                // day 360 of a 365-day year plus 10 days lands on day 5 of the next year.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(alertStatus.getNextRun());
                calendar.add(Calendar.DAY_OF_YEAR, Constants.INSTANTLY_EXPIRY_ADD_DAY);
                ineligibilityDate = calendar.getTime();
            } else if (alertStatus != null) {
                // For a status that is not instant, or one that has already run, the event expires
                // when the next scheduled run is due.
                ineligibilityDate = alertStatus.getNextRun();
            }
        } catch (DatabaseException e) {
            // A failed status lookup stops the whole check, so no events are returned for this
            // param.
            throw new PlatformException(CodeException.DATABASE_SEARCH, "Error during search AlertStatus by AlertParam", e);
        }


        // Get the reference of the Tablet
        Tablet tablet = SessionApplication.getInstance().getTablet();

        List<AlertEvent> alertEvents = new ArrayList<>();

        // Retrieve all Section concerned by alertParam
        List<Section> sections = SectionDAO.getInstance().findByAlertParam(alertParam);

        // If we don't have specific Section concerned by the AlertParam, the AlertEvent concerns
        // all the people on the Tablet
        if (sections == null || sections.isEmpty()) {
            // A null Section marks an event aimed at the whole tablet.
            AlertEvent alertEvent = createAlertEvent(alertParam, tablet, null, ineligibilityDate);
            alertEvents.add(alertEvent);
        } else {
            // Create an AlertEvent by Section
            for (Section section : sections) {
                // For example, two linked Sections give two events with the same message and
                // expiry that differ in their Section.
                AlertEvent alertEvent = createAlertEvent(alertParam, tablet, section, ineligibilityDate);
                alertEvents.add(alertEvent);
            }
        }

        return alertEvents;
    }

    /*
    * Generate the message alert event
    * */
    @Override
    protected String generateAlertEventMessage(List<Pair> results) throws PlatformException {
        String jsonMessageBody;
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            // The message is serialized as it is: results is ignored and no placeholder is
            // replaced, unlike in the reminder provider.
            jsonMessageBody = objectMapper.writeValueAsString(mNotificationMessage);
        } catch (JsonProcessingException e) {
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during generate JSON from DefaultNotificationMessage.", e);
        }

        return jsonMessageBody;
    }

    @Override
    protected void replaceAlertEventMessageBody(String valueToReplace, String newValue) {
        // Nothing to replace for a parameterized message
    }

    /*
   * Generate the result of the AlertEvent
   * */
    @Override
    protected String generateAlertEventResult(List<Pair> results) throws PlatformException {
        // Always null for a ParameterizedMessageAlertType
        return null;
    }

    /**
     * Passing null to generateAlertEventMessage is fine because this class ignores results, and
     * the result argument given to AlertEvent is always null.
     */
    private AlertEvent createAlertEvent(AlertParam alertParam, Tablet tablet, Section section, Date ineligibilityDate) throws PlatformException {
        // Generate alertEventMessage
        String alertEventMessage = this.generateAlertEventMessage(null);

        // Get current date
        Date fireDate = TimeHelper.getCurrentDate();

        AlertEvent alertEvent = new AlertEvent(alertParam, fireDate, tablet, section, alertEventMessage, null);

        // Keeps the event's own expiry when no AlertStatus was found, instead of setting it to
        // null.
        if (ineligibilityDate != null) {
            alertEvent.setExpiryDate(ineligibilityDate);
        }

        return alertEvent;
    }
}
