package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.seltaren.eezytrace.service.server.bean.data.productTracking.ProductTrackingBeanForm;

import java.util.List;

/**
 * Carries the server ids and the closing of product trackings, for the other tablet's copies.
 */
public class EnvelopIdOnServerProductTrackingBean extends EnvelopBean {

    private List<ProductTrackingBeanForm> recordBeanForms;

    public List<ProductTrackingBeanForm> getRecordBeanForms() {
        return recordBeanForms;
    }

    public void setRecordBeanForms(List<ProductTrackingBeanForm> recordBeanForms) {
        this.recordBeanForms = recordBeanForms;
    }
}
