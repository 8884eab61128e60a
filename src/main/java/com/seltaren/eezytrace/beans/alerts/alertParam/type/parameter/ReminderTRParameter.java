/*
 * Holds one record-type identifier that Jackson maps to and from the JSON key type_record_id.
 */
package com.seltaren.eezytrace.beans.alerts.alertParam.type.parameter;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReminderTRParameter {

    @JsonProperty("type_record_id")
    private Long typeRecordId;

    public Long getTypeRecordId() {
        return typeRecordId;
    }

    public void setTypeRecordId(Long typeRecordId) {
        this.typeRecordId = typeRecordId;
    }
}
