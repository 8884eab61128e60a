package com.seltaren.eezytrace.helper;

import com.seltaren.eezytrace.beans.AlertBean;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertType;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

import java.util.ArrayList;
import java.util.List;

/**
 * This final class is responsible for alert helper functions.
 */
public final class AlertHelper {

    /**
     * Component used to logging.
     */
    private static final Logger mLogger = Logger.getLogger(AlertHelper.class);

    /**
     * Method responsible for return list from the alert in the database.
     *
     * @param user the User information.
     * @param section the Section information.
     * @return List AlertEvent information.
     */
    public static List<AlertEvent> findByProfileWithoutAlertEventUser(final User user, final Section section) {
        // On DatabaseException this returns null if the first query failed, or only the
        // parameterized-message list if the second one failed.
        List<AlertEvent> alertEvents = null;
        try {
            // Both alert types are merged into one list. Parameterized messages come first,
            // followed by reminder records.
            alertEvents = AlertEventDAO.getInstance().findByProfileWithoutAlertEventUser(user, section,
                    EnumAlertType.PARAMETERIZED_MESSAGE);
            alertEvents.addAll(AlertEventDAO.getInstance().findByProfileWithoutAlertEventUser(user, section,
                    EnumAlertType.REMINDER_TYPE_RECORD));
        } catch (DatabaseException e) {
            mLogger.error("Error during search all alertEvent by profile without alertEventUser.", new
                    PlatformException(24,
                    "Error during search all alertEvent by profile without alertEventUser", e));
        }
        return alertEvents;
    }

    /**
     * Method responsible for counts the number of alert in the database.
     *
     * @param section the Section information.
     * @return number of unsigned alert.
     */
    public static long countBySectionWithoutAlertEventUser(final Section section) {
        // Stays 0 if the first query throws, so a database error reads the same as "no alerts".
        long alertEvents = 0;
        try {
            alertEvents = AlertEventDAO.getInstance()
                    .countBySectionWithoutAlertEventUser(section, EnumAlertType.PARAMETERIZED_MESSAGE);
            // The reminder count is queried only when no parameterized message was found. A
            // non-zero result can therefore be the parameterized count alone, and only the zero
            // versus non-zero answer covers both types.
            if (alertEvents == 0) {
                alertEvents = alertEvents + AlertEventDAO.getInstance()
                        .countBySectionWithoutAlertEventUser(section, EnumAlertType.REMINDER_TYPE_RECORD);
            }
        } catch (DatabaseException e) {
            mLogger.error("Error during search AlertEvent by Section without alertEventUser", e);
        }
        return alertEvents;
    }

    /**
     * Method responsible for counts the number of unsigned alert.
     *
     * @param user the User information.
     * @param section the Section information.
     * @param isOptimized indicate if is optimized validation.
     * @return number of alerts.
     */
    public static long countByProfileWithoutAlertEventUser(final User user, final Section section,
                                                            final boolean isOptimized) {
        // Stays 0 if the first query throws. If the second query throws, only the parameterized
        // count is returned.
        long alertEvents = 0;
        try {
            alertEvents = AlertEventDAO.getInstance()
                    .countByProfileWithoutAlertEventUser(user, section, EnumAlertType.PARAMETERIZED_MESSAGE);
            // In optimized mode the reminder query is skipped once the first count is non-zero.
            // The result then only tells whether any alert exists. In non-optimized mode both
            // counts are always added.
            if (isOptimized && alertEvents == 0) {
                alertEvents = alertEvents + AlertEventDAO.getInstance()
                        .countByProfileWithoutAlertEventUser(user, section, EnumAlertType.REMINDER_TYPE_RECORD);
            } else if (!isOptimized) {
                alertEvents = alertEvents + AlertEventDAO.getInstance()
                        .countByProfileWithoutAlertEventUser(user, section, EnumAlertType.REMINDER_TYPE_RECORD);
            }
        } catch (DatabaseException e) {
            mLogger.error("Error during search AlertEvent by Section without alertEventUser", e);
        }
        return alertEvents;
    }

    /**
     * Method responsible for counts the number of alert to another profile.
     *
     * @param user the User information.
     * @param section the Section information.
     * @param isOptimized indicate if is optimized validation.
     * @return number of as alert to another profile.
     */
    public static long countByOtherProfile(final User user, final Section section, boolean isOptimized) {
        // Stays 0 if the first query throws.
        long alertEvents = 0;
        try {
            alertEvents = AlertEventDAO.getInstance().countByOtherProfile(
                    user, EnumAlertType.PARAMETERIZED_MESSAGE);
            // Same rule as countByProfileWithoutAlertEventUser. Optimized mode stops at the first
            // non-zero count, and otherwise both types are added.
            if (isOptimized && alertEvents == 0) {
                alertEvents = alertEvents + AlertEventDAO.getInstance().countByOtherProfile(
                        user, EnumAlertType.REMINDER_TYPE_RECORD);
            } else if (!isOptimized) {
                alertEvents = alertEvents + AlertEventDAO.getInstance().countByOtherProfile(
                        user, EnumAlertType.REMINDER_TYPE_RECORD);
            }
        } catch (DatabaseException e) {
            mLogger.error("Error during search AlertEvent by Section without alertEventUser", e);
        }
        return alertEvents;
    }

    /**
     * Method responsible for populate the list to show in the alert screen.
     *
     * @param user the User information.
     * @param section the Section information.
     * @param conditions the Query Conditions.
     * @return List AlertEvent information.
     */
    public static List<AlertEvent> findByProfile(final User user, final Section section,
                                                                 final QueryCondition conditions) {

        // This empty list is returned only if the first query throws. Otherwise it is replaced by
        // the DAO result.
        List<AlertEvent> alertEvents = new ArrayList<>();
        try {
            alertEvents = AlertEventDAO.getInstance().findByProfile(
                    user, section, EnumAlertType.PARAMETERIZED_MESSAGE, conditions);
            // Reminder records are appended after the parameterized messages, and the same
            // conditions apply to both queries.
            alertEvents.addAll(AlertEventDAO.getInstance().findByProfile(
                    user, section, EnumAlertType.REMINDER_TYPE_RECORD, conditions));
        } catch (PlatformException e) {
            mLogger.error("Error during populate list alerts", e);
        }
        return alertEvents;
    }

    /**
     * Method responsible for counts the number of alerts of the profile.
     *
     * @param user the User information.
     * @param section the Section information.
     * @return number of alerts.
     */
    public static long countByProfile(final User user, final Section section) {
        // Unlike the counts above, both types are always added here. If the second query throws,
        // the first count alone is returned.
        long alertEvents = 0;
        try {
            alertEvents = AlertEventDAO.getInstance().countByProfile(user, section,
                    EnumAlertType.PARAMETERIZED_MESSAGE);
            alertEvents = alertEvents + AlertEventDAO.getInstance().countByProfile(user, section,
                    EnumAlertType.REMINDER_TYPE_RECORD);
        } catch (PlatformException e) {
            mLogger.error("Error during populate list alerts", e);
        }
        return alertEvents;
    }

    /**
     * Method responsible for return bean from the entity model.
     *
     * @param alertEvent the AlertEvent model information.
     * @param user the user information.
     * @return AlertBean data bean object.
     */
    public static AlertBean toAlertBeanFromAlertEvent(final AlertEvent alertEvent, final User user)
            throws PlatformException {
        // A null alert event gives a null bean, not an empty one.
        AlertBean bean = null;
        if (alertEvent != null) {
            bean = new AlertBean();
            bean.fill(alertEvent, user);
        }
        return bean;
    }

}
