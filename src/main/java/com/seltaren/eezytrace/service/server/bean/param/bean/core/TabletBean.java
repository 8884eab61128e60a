/*
 * Carries a tablet's revision, site id, serial number, four dates and HMAC key between the Tablet
 * entity and the bean. fill copies these after the parent's fill and reduces the site to its id.
 * update copies them back after the parent's update and looks the site up again through SiteDAO.
 * Every field is copied in both directions without conditions, so a null in the bean becomes a
 * null in the entity.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

public class TabletBean extends AbstractAuditedBean<Tablet> {

    /* Revision of the tablet */
    private long currentRevision;

    /* Id of the site */
    private Long site;

    /* Serial number of the tablet */
    private String serialNumber;

    /* Creation date */
    private Date creationDate;

    /* Initialization date */
    private Date initDate;

    /* Last update date */
    private Date lastUpdateDate;

    /* Last synchronization date */
    private Date lastSynchronizationDate;

    /* Hmac key of the tablet */
    private String hmac;

    @Override
    public void fill(Tablet tablet) throws PlatformException {
        super.fill( tablet );
        this.serialNumber = tablet.getSerialNumber();
        // currentRevision is a primitive long, so it is 0 on a new bean and can never hold null.
        this.currentRevision = tablet.getCurrentRevision();
        // The site is dereferenced without a check, so the tablet must have one.
        this.site = tablet.getSite().getId();
        this.creationDate = tablet.getCreationDate();
        this.initDate = tablet.getInitDate();
        this.lastUpdateDate = tablet.getLastUpdateDate();
        this.lastSynchronizationDate = tablet.getLastSynchronizationDate();
        // The HMAC key is copied along with the other fields in both fill and update.
        this.hmac = tablet.getHmac();
    }

    @Override
    public Tablet update(Tablet entity) throws PlatformException {
        Tablet result = super.update(entity);
        // A revision that was never filled or set goes into the entity as 0.
        result.setCurrentRevision( currentRevision );
        // The site is looked up by id on every update, even when it has not changed.
        result.setSite( SiteDAO.getInstance().findById( site ) );
        result.setSerialNumber( serialNumber );
        result.setCreationDate( creationDate );
        result.setInitDate( initDate );
        result.setLastUpdateDate( lastUpdateDate );
        result.setLastSynchronizationDate( lastSynchronizationDate );
        result.setHmac( hmac );
        return result;
    }

    @Override
    protected Tablet newInstance() throws PlatformException {
        return new Tablet();
    }

    public long getCurrentRevision() {
        return currentRevision;
    }

    public void setCurrentRevision(long currentRevision) {
        this.currentRevision = currentRevision;
    }

    public Long getSite() {
        return site;
    }

    public void setSite(Long site) {
        this.site = site;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getInitDate() {
        return initDate;
    }

    public void setInitDate(Date initDate) {
        this.initDate = initDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public Date getLastSynchronizationDate() {
        return lastSynchronizationDate;
    }

    public void setLastSynchronizationDate(Date lastSynchronizationDate) {
        this.lastSynchronizationDate = lastSynchronizationDate;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }
}
