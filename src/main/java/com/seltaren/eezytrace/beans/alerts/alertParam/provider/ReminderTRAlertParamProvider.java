package com.seltaren.eezytrace.beans.alerts.alertParam.provider;

import android.util.Pair;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.result.ReminderTRResult;
import com.seltaren.eezytrace.beans.alerts.alertParam.type.notificationMessage.DefaultNotificationMessage;
import com.seltaren.eezytrace.beans.alerts.alertParam.type.parameter.ReminderTRParameter;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.alerts.AlertStatusDAO;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.todo.TodoService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReminderTRAlertParamProvider extends TypeAlertParamWithParameterProvider<DefaultNotificationMessage, ReminderTRParameter> {
    public static final String ALERT_TYPE = "REMINDER.TYPE.RECORD";

    public ReminderTRAlertParamProvider(DefaultNotificationMessage notificationMessage, ReminderTRParameter parameters) {
        super(notificationMessage, parameters);
    }

    @Override
    public List<AlertEvent> checkConditions(AlertParam alertParam) throws PlatformException {
        SectionDAO.getInstance().findByAlertParam(alertParam);
        // Retrieve all Section concerned by alertParam
        List<Section> sections = SectionDAO.getInstance().findByAlertParam(alertParam);

        // Get TypeRecord concerned by parameter of in AlertParam
        Long typeRecordId = mParameters.getTypeRecordId();
        // An unknown TypeRecord ends with code 120 instead of an empty list.
        TypeRecord typeRecord = TypeRecordDAO.getInstance().findById(typeRecordId);

        List<Profile> profiles = null;

        if (typeRecord == null) {
            throw new PlatformException(CodeException.OBJECT_NULL, "typeRecordId cannot is null for an AlertParam Type : ReminderTypeRecord");
        }

        if (alertParam.getAlertNotifications() != null && !alertParam.getAlertNotifications().isEmpty()) {
            profiles = ProfileDAO.getInstance().findByAlertNotifications(alertParam.getAlertNotifications());
        }

        List<AlertEvent> alertEvents = new ArrayList<>();

        // Get the reference of the Tablet
        Tablet tablet = SessionApplication.getInstance().getTablet();

        // Same expiry rule as the parameterized provider. On the first instant run the expiry is
        // the next run plus 10 days, e.g. a next run on the 1st expires on the 11th.
        Date ineligibilityDate = null;

        // Check ineligibility date
        try {
            AlertStatus alertStatus = AlertStatusDAO.getInstance().findByAlertParam(alertParam);

            // On the first run of an instant AlertStatus, the expiry date is set to the next run + 10 days,
            // otherwise it is the next run
            if (alertStatus != null && alertStatus.isInstantly() && alertStatus.getLastRun() == null) {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(alertStatus.getNextRun());
                calendar.add(Calendar.DAY_OF_YEAR, Constants.INSTANTLY_EXPIRY_ADD_DAY);
                ineligibilityDate = calendar.getTime();
            } else if (alertStatus != null) {
                ineligibilityDate = alertStatus.getNextRun();
            }
        } catch (DatabaseException e) {
            throw new PlatformException(CodeException.DATABASE_SEARCH, "Error during search AlertStatus by AlertParam", e);
        }

        // If we don't have specific Section concerned by the AlertParam, the AlertEvent concerns
        // all the people on the Tablet
        if (sections == null || sections.isEmpty()) {
            // Without Sections, a single count is made with a null Section, so at most one event
            // results.
            if (profiles != null && !profiles.isEmpty()) {
                // Get the number of pending todos for a type record
                long todoRemaining = TodoService.getInstance().countRemainingTodoList(typeRecord, profiles, null);

                // Only if pending todo(s), we create an AlertEvent
                if (todoRemaining > 0) {
                    AlertEvent alertEvent = createAlertEvent(typeRecord, todoRemaining, alertParam, tablet, null, ineligibilityDate);
                    alertEvents.add(alertEvent);
                }
            }
        } else {
            // If Profiles...
            if (profiles != null && !profiles.isEmpty()) {
                // Create an AlertEvent by Section
                for (Section section : sections) {
                    // Get the number of pending todos for a type record
                    long todoRemaining = TodoService.getInstance().countRemainingTodoList(typeRecord, profiles, section);

                    // Only if pending todo(s), we create an AlertEvent
                    if (todoRemaining > 0) {
                        // Create an AlertEvent
                        AlertEvent alertEvent = createAlertEvent(typeRecord, todoRemaining, alertParam, tablet, section, ineligibilityDate);
                        alertEvents.add(alertEvent);
                    }
                }
            }
        }

        // Never null. An empty list means nothing is pending or no profile is notified.
        return alertEvents;
    }


    @Override
    protected String generateAlertEventMessage(List<android.util.Pair> results) throws PlatformException {
        String jsonMessageBody;
        String originalBody = mNotificationMessage.getBody();

        // Browse to check if we must replace a specific part...
        if (results != null && !results.isEmpty()) {
            for (android.util.Pair key : results) {
                if (key.first.equals(ReminderTRResult.TODO_REMAINING)) {
                    replaceAlertEventMessageBody(ReminderTRResult.TODO_REMAINING, key.second.toString());
                }
            }
        }

        ObjectMapper objectMapper = new ObjectMapper();

        try {
            jsonMessageBody = objectMapper.writeValueAsString(mNotificationMessage);
        } catch (JsonProcessingException e) {
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during generate JSON from DefaultNotificationMessage.", e);
        } finally {
            mNotificationMessage.setBody(originalBody);
        }

        return jsonMessageBody;
    }

    /*
    * Replace the string argument 'valueToReplace' in the mNotificationMessage.Body
    * with the string argument 'newValue'
    * */
    @Override
    protected void replaceAlertEventMessageBody(String valueToReplace, String newValue) {
        // Check if the body contains a special string to replace for an AlertEvent
        valueToReplace = "##" + valueToReplace + "##";
        if (mNotificationMessage.getBody().toLowerCase().contains(valueToReplace)) {
            mNotificationMessage.setBody(mNotificationMessage.getBody().replaceAll("(?i)" + Pattern.quote(valueToReplace), Matcher.quoteReplacement(newValue)));
        }
    }

    /*
    * Generate the result of the AlertEvent
    * */
    @Override
    protected String generateAlertEventResult(List<android.util.Pair> results) throws PlatformException {
        ReminderTRResult reminderTypeRecordResult = new ReminderTRResult();

        // Browse the result to check if concerns our event
        if (results != null && !results.isEmpty()) {
            // Values for these keys must be Long, or the cast throws ClassCastException. Other
            // keys are ignored, and a missing key leaves 0 for the count or null for the id.
            for (android.util.Pair result : results) {
                if (result.first.equals(ReminderTRResult.TODO_REMAINING)) {
                    reminderTypeRecordResult.setTodoRemaining((Long) result.second);
                } else if (result.first.equals(ReminderTRResult.TYPE_RECORD_ID)) {
                    reminderTypeRecordResult.setTypeRecordId((Long) result.second);
                }
            }
        }

        String jsonResult;
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            jsonResult = objectMapper.writeValueAsString(reminderTypeRecordResult);
        } catch (JsonProcessingException e) {
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during generate JSON from AlertEventResultReminderTypeRecord.", e);
        }

        return jsonResult;
    }

    /*
    * Create an AlertEvent
    * */
    private AlertEvent createAlertEvent(TypeRecord typeRecord, long countRemainingTodo, AlertParam alertParam, Tablet tablet, Section section, Date ineligibilityDate) throws PlatformException {
        // Generate alertEventResult
        List<android.util.Pair> results = new ArrayList<>();
        // Get AlertEventResult with Pair of the 'ReminderTypeRecordResult'
        Pair<String, Long> countRemainingTodoPair = new Pair<>(ReminderTRResult.TODO_REMAINING, countRemainingTodo);
        results.add(countRemainingTodoPair);
        // Both keys are needed for a complete result JSON, while the message uses only the count.
        Pair<String, Long> typeRecordIdPair = new Pair<>(ReminderTRResult.TYPE_RECORD_ID, typeRecord.getId());
        results.add(typeRecordIdPair);

        // Generate alertEventMessage and alertEventResult
        String alertEventMessage = this.generateAlertEventMessage(results);
        // The message and the result are built from the same Pair list.
        String alertEventResult = this.generateAlertEventResult(results);

        // Get current date
        Date fireDate = TimeHelper.getCurrentDate();

        // Create an AlertEvent
        AlertEvent alertEvent = new AlertEvent(alertParam, fireDate, tablet, section, alertEventMessage, alertEventResult);

        if (ineligibilityDate != null) {
            alertEvent.setExpiryDate(ineligibilityDate);
        }

        return alertEvent;
    }
}
