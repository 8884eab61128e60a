package com.seltaren.eezytrace.beans.alerts.alertParam.provider;

import android.util.Pair;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertParam;

import java.util.List;

/**
 * Base class for one alert type. T is the notification message, held per instance and serialized
 * into the message of each AlertEvent.
 */
public abstract class TypeAlertParamProvider<T> {
    protected T mNotificationMessage;

    TypeAlertParamProvider(T notificationMessage) {
        this.mNotificationMessage = notificationMessage;
    }

    /*
    * Check the condition define in the AlertParam, and create a new AlertEvent with the specific
    * message contains in AlertParam
    * */
    public abstract List<AlertEvent> checkConditions(AlertParam alertParam) throws PlatformException;

    /**
     * results holds key/value Pairs describing the event. A type may ignore them and may receive
     * null.
     */
    protected abstract String generateAlertEventMessage(List<android.util.Pair> results) throws PlatformException;

    /*
    * Replace the string argument 'valueToReplace' in the mNotificationMessage.Body
    * with the string argument 'newValue'
    * */
    protected abstract void replaceAlertEventMessageBody(String valueToReplace, String newValue);

    protected abstract String generateAlertEventResult(List<android.util.Pair> results) throws PlatformException;
}
