/*
 * Chooses and builds the alert provider for an AlertParam from its code type. The notification
 * message JSON is parsed once, before the switch, and handed to whichever provider is built. The
 * reminder type also parses the parameters JSON into a ReminderTRParameter. A parse failure
 * becomes a PlatformException with IO_ERROR. A null param, a null code type or an unknown code
 * type gives null, so callers must check the result.
 */
package com.seltaren.eezytrace.beans.alerts.alertParam;

import com.seltaren.eezytrace.beans.Factory;
import com.seltaren.eezytrace.beans.alerts.alertParam.provider.ParameterizedMessageAlertParamProvider;
import com.seltaren.eezytrace.beans.alerts.alertParam.provider.ReminderTRAlertParamProvider;
import com.seltaren.eezytrace.beans.alerts.alertParam.provider.TypeAlertParamProvider;
import com.seltaren.eezytrace.beans.alerts.alertParam.type.notificationMessage.DefaultNotificationMessage;
import com.seltaren.eezytrace.beans.alerts.alertParam.type.parameter.ReminderTRParameter;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class AlertParamTypeFactory extends Factory<TypeAlertParamProvider, AlertParam> {
    /*
    * Get the provider matching the type of alertParam (AlertParam.codeType)
    * Return null if the type is unknown
    * */
    @Override
    public TypeAlertParamProvider getInstanceWithCode(AlertParam alertParam) throws PlatformException {
        TypeAlertParamProvider typeAlertParamProvider = null;
        DefaultNotificationMessage defaultNotificationMessage;

        // Both checks are needed because a switch on a null String throws NullPointerException.
        if (alertParam != null && alertParam.getCodeType() != null) {

            // The message is parsed even when the code type is unknown, so malformed JSON throws
            // here before the method could return null.
            try {
                // For each alertParam, the NotificationMessage is the same
                defaultNotificationMessage = new ObjectMapper().readValue(alertParam.getNotificationMessage(), DefaultNotificationMessage.class);
            } catch (IOException e) {
                throw new PlatformException(CodeException.IO_ERROR, "Error during read JSON notificationMessage : AlertParam." ,e);
            }

            // Cases match the ALERT_TYPE constants of the providers; with no default branch, any
            // other value leaves the provider null.
            switch (alertParam.getCodeType()) {
                case ParameterizedMessageAlertParamProvider.ALERT_TYPE:
                    typeAlertParamProvider = new ParameterizedMessageAlertParamProvider(defaultNotificationMessage);
                    break;
                case ReminderTRAlertParamProvider.ALERT_TYPE:
                    // Read in JSON the parameters of the AlertParam
                    ReminderTRParameter parameter;
                    try {
                        // Only the reminder type reads parameters; its typeRecordId is later used
                        // to look up the TypeRecord.
                        parameter = new ObjectMapper().readValue(alertParam.getParameters(), ReminderTRParameter.class);
                    } catch (IOException e) {
                        throw new PlatformException(CodeException.IO_ERROR, "Error during read JSON parameter (alertParam) : ReminderTypeRecord." ,e);
                    }
                    typeAlertParamProvider = new ReminderTRAlertParamProvider(defaultNotificationMessage, parameter);
                    break;
            }
        }

        return typeAlertParamProvider;
    }
}
