/*
 * Carries an alert event as plain values: the ids of its alert parameter, site, section and
 * tablet, an active flag, creation and expiry dates, and result and message text. fill reads them
 * from an entity. update resolves each id back through its DAO singleton and copies the scalars,
 * on top of the server id set by the base class. create in the base class combines newInstance
 * with update to build a new event.
 */
package com.seltaren.eezytrace.service.server.bean.data.alerts;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

public class AlertEventBean extends AbstractDataBean<AlertEvent>
{
    private Long alertParam;
    private Long site;
    private Long section;
    private Long tablet;
    /**
     * Primitive flag, so a bean that was never filled reads as inactive and update writes false.
     */
    private boolean active;
    private Date creationDate;
    private String result;
    private String message;
    private Date expiryDate;

    @Override
    public void fill(AlertEvent entity) throws PlatformException
    {
        super.fill(entity);

        // Each reference is stored as its id only when present, and an absent one keeps whatever
        // the field already held.
        AlertParam alertParam = entity.getAlertParam();
        if (alertParam != null) this.alertParam = alertParam.getId();

        Site site = entity.getSite();
        if (site != null) this.site = site.getId();

        Section section = entity.getSection();
        if (section != null) this.section = section.getId();

        Tablet tablet = entity.getTablet();
        if (tablet != null) this.tablet = tablet.getId();

        // Scalars are copied even when null.
        this.active = entity.isActive();
        this.creationDate = entity.getCreationDate();
        this.result = entity.getResult();
        this.message = entity.getMessage();
        this.expiryDate = entity.getExpiryDate();
    }

    @Override
    public AlertEvent update(AlertEvent alertEvent) throws PlatformException
    {
        // The base update sets idOnServer and returns the same object.
        AlertEvent alertEvent1 = super.update(alertEvent);

        // The alert parameter and section are only replaced when their id is set. Site and tablet
        // are always passed to their lookup, so the entity gets whatever findById returns for the
        // stored value, including a null id.
        if (alertParam != null) alertEvent1.setAlertParam(AlertParamDAO.getInstance().findById(alertParam));
        alertEvent1.setSite(SiteDAO.getInstance().findById(site));
        if (section != null) alertEvent1.setSection(SectionDAO.getInstance().findById(section));
        alertEvent1.setTablet(TabletDAO.getInstance().findById(tablet));
        alertEvent1.setActive(active);
        // Dates, result and message overwrite the entity's values, including with null.
        alertEvent1.setCreationDate(creationDate);
        alertEvent1.setResult(result);
        alertEvent1.setMessage(message);
        alertEvent1.setExpiryDate(expiryDate);

        return alertEvent1;
    }

    @Override
    protected AlertEvent newInstance() throws PlatformException
    {
        // Blank event that create fills through update.
        return new AlertEvent();
    }

    /**
     * Id of the alert parameter, resolved through AlertParamDAO in update.
     */
    public Long getAlertParam()
    {
        return alertParam;
    }

    public void setAlertParam(Long alertParam)
    {
        this.alertParam = alertParam;
    }

    public Long getSite()
    {
        return site;
    }

    public void setSite(Long site)
    {
        this.site = site;
    }

    public Long getSection()
    {
        return section;
    }

    public void setSection(Long section)
    {
        this.section = section;
    }

    public Long getTablet()
    {
        return tablet;
    }

    public void setTablet(Long tablet)
    {
        this.tablet = tablet;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Date getExpiryDate()
    {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate)
    {
        this.expiryDate = expiryDate;
    }
}
