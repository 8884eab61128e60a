package com.seltaren.eezytrace.beans.alerts.alertEvent.type.result;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON result of a reminder AlertEvent. The constants serve both as the JSON keys and as the Pair
 * keys the reminder provider matches on.
 */
public class ReminderTRResult {
    public static final String TODO_REMAINING = "todo_remaining";
    public static final String TYPE_RECORD_ID = "type_record_id";

    @JsonProperty(TODO_REMAINING)
    private long todoRemaining;

    @JsonProperty(TYPE_RECORD_ID)
    private Long typeRecordId;

    public long getTodoRemaining() {
        return todoRemaining;
    }

    public void setTodoRemaining(long todoRemaining) {
        this.todoRemaining = todoRemaining;
    }

    public Long getTypeRecordId() {
        return typeRecordId;
    }

    public void setTypeRecordId(Long typeRecordId) {
        this.typeRecordId = typeRecordId;
    }
}
