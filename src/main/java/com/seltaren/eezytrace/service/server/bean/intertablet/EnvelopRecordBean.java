/*
 * Envelope holding whole records for another tablet.
 */
package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Carries whole records to insert on the other tablet.
 */
public class EnvelopRecordBean extends EnvelopBean {

    private List<RecordInterTabletBean> listRecordBean;

    public List<RecordInterTabletBean> getListRecordBean() {
        return listRecordBean;
    }

    /**
     * Maps this setter to the JSON key "listRecordBean". From its name alone, Jackson would bind
     * it to "recordBean" instead.
     */
    @JsonProperty("listRecordBean")
    public void setRecordBean(List<RecordInterTabletBean> listRecordBean) {
        this.listRecordBean = listRecordBean;
    }
}
