/*
 * Lookup key pairing a type-record id with an optional joined-object id; the one-argument
 * constructor leaves the joined id null, as used for type-record-level keys.
 */
package com.seltaren.eezytrace.beans.todo;

public class TodoEventJoined {

    private Long mTypeRecordId;
    private Long mJoinedId;

    public Long getTypeRecordId() {
        return mTypeRecordId;
    }

    public void setTypeRecordId(Long mTypeRecordId) {
        this.mTypeRecordId = mTypeRecordId;
    }

    public Long getJoinedId() {
        return mJoinedId;
    }

    public void setJoinedId(Long mJoinedId) {
        this.mJoinedId = mJoinedId;
    }

    public TodoEventJoined(Long typeRecordId, Long joinedId) {
        this.mTypeRecordId = typeRecordId;
        this.mJoinedId = joinedId;
    }

    public TodoEventJoined(Long typeRecordId) {
        this.mTypeRecordId = typeRecordId;
    }
}
