package com.seltaren.eezytrace.beans.alerts.alertParam.provider;

/*
* Provider for an AlertParam which also carries parameters of type <V>,
* read from the JSON of the AlertParam
* */

public abstract class TypeAlertParamWithParameterProvider<T, V> extends TypeAlertParamProvider<T> {
    // Parameters (define with the value of 'alertParam.parameter' in JSON)
    protected V mParameters;

    /**
     * Package-private like the base constructor, so only providers in this package can extend it.
     */
    TypeAlertParamWithParameterProvider(T notificationMessage, V parameters) {
        super(notificationMessage);
        this.mParameters = parameters;
    }
}
