package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.seltaren.eezytrace.service.server.bean.data.record.RecordForm;

import java.util.List;

/**
 * Carries the server ids that records got, for the other tablet's copies.
 */
public class EnvelopIdOnServerRecordBean extends EnvelopBean {

    private List<RecordForm> recordForms;

    public List<RecordForm> getRecordForms() {
        return recordForms;
    }

    public void setRecordForms(List<RecordForm> recordForms) {
        this.recordForms = recordForms;
    }
}
