/*
 * Carries an alert status as plain values: the ids of its alert parameter, site and optional
 * tablet, plus last and next run dates. fill extracts them from an entity. update resolves the ids
 * back through DAO singletons onto that entity, after the base class sets the server id.
 */
package com.seltaren.eezytrace.service.server.bean.data.alerts;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

public class AlertStatusBean extends AbstractDataBean<AlertStatus>
{
    private Long alertParam;
    private Long site;
    private Long tablet;
    private Date lastRun;
    private Date nextRun;

    @Override
    public void fill(AlertStatus entity) throws PlatformException
    {
        super.fill(entity);

        // The alert parameter and site are dereferenced without a check, so the entity must have
        // both or a NullPointerException is thrown.
        alertParam = entity.getAlertParam().getId();
        // Run dates only overwrite when present, so a reused bean keeps its earlier dates.
        if (entity.getLastRun() != null) lastRun = entity.getLastRun();
        if (entity.getNextRun() != null) nextRun = entity.getNextRun();
        site = entity.getSite().getId();
        if (entity.getTablet() != null) tablet = entity.getTablet().getId();
    }

    @Override
    public AlertStatus update(AlertStatus entity) throws PlatformException
    {
        AlertStatus entity1 = super.update(entity);

        // Always resolved, while the tablet is set only when known.
        entity1.setAlertParam(AlertParamDAO.getInstance().findById(alertParam));
        // A null run date leaves the entity's current date in place instead of clearing it.
        if (lastRun != null) entity1.setLastRun(lastRun);
        if (nextRun != null) entity1.setNextRun(nextRun);
        entity1.setSite(SiteDAO.getInstance().findById(site));
        if (tablet != null) entity1.setTablet(TabletDAO.getInstance().findById(tablet));

        return entity1;
    }


    @Override
    protected AlertStatus newInstance() throws PlatformException
    {
        // Blank status for create to populate.
        return new AlertStatus();
    }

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

    public Long getTablet()
    {
        return tablet;
    }

    public void setTablet(Long tablet)
    {
        this.tablet = tablet;
    }

    public Date getLastRun()
    {
        return lastRun;
    }

    public void setLastRun(Date lastRun)
    {
        this.lastRun = lastRun;
    }

    public Date getNextRun()
    {
        return nextRun;
    }

    public void setNextRun(Date nextRun)
    {
        this.nextRun = nextRun;
    }
}
