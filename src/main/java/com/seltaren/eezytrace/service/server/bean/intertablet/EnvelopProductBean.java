package com.seltaren.eezytrace.service.server.bean.intertablet;

import java.util.List;

/**
 * Carries whole product trackings to insert on the other tablet.
 */
public class EnvelopProductBean extends EnvelopBean {

    private List<ProductTrackingInterTabletBean> productBean;

    public List<ProductTrackingInterTabletBean> getProductBean() {
        return productBean;
    }

    public void setProductBean(List<ProductTrackingInterTabletBean> productBean) {
        this.productBean = productBean;
    }
}
