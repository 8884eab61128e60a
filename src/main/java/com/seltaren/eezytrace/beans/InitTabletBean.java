package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.models.core.Tablet;

/**
 * Only the serial number comes from the Tablet.
 */
public class InitTabletBean extends AbstractBean<Tablet> {

    private String mSerialNumber;

    private String mSecret;

    /**
     * mSecret is not touched by fill and has to be set through setSecret.
     */
    @Override
    public void fill(Tablet entity) {
        this.mSerialNumber = entity.getSerialNumber();
    }

    /**
     * @return the mSerialNumber
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * @param mSerialNumber
     *            the mSerialNumber to set
     */
    public void setSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    /**
     * @return the mSecret
     */
    public String getSecret() {
        return mSecret;
    }

    /**
     * @param mSecret the mSecret to set
     */
    public void setSecret(String mSecret) {
        this.mSecret = mSecret;
    }
}
