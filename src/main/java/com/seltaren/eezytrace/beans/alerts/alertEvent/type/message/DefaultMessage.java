package com.seltaren.eezytrace.beans.alerts.alertEvent.type.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON message of an AlertEvent: a title and an HTML body.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultMessage {

    private String title;

    private String body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
