/*
 * Carries a user's link to an alert event as plain values: the event's server id, ids for site,
 * section, tablet and user, and an acknowledge date. fill copies them from an entity, and update
 * resolves each id back through its DAO singleton onto the entity passed in. create in the base
 * class hands update a blank entity from newInstance.
 */
package com.seltaren.eezytrace.service.server.bean.data.alerts;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

public class AlertEventUserBean extends AbstractDataBean<AlertEventUser>
{
    private Long alertEvent;
    private Long site;
    private Long section;
    private Long tablet;
    private Long user;
    private Date acknowledgeDate;

    @Override
    public void fill(AlertEventUser entity) throws PlatformException
    {
        super.fill(entity);

        AlertEvent alertEvent = entity.getAlertEvent();
        // Stores the event's idOnServer, whereas the other references below store getId. update
        // passes this value straight to AlertEventDAO.findById.
        if (alertEvent != null) this.alertEvent = alertEvent.getIdOnServer();

        Site site = entity.getSite();
        // Each reference is taken only when present, so a missing one keeps the field's earlier
        // value.
        if (site != null) this.site = site.getId();

        Section section = entity.getSection();
        if (section != null) this.section = section.getId();

        Tablet tablet = entity.getTablet();
        if (tablet != null) this.tablet = tablet.getId();

        User user = entity.getUser();
        if (user != null) this.user = user.getId();

        // Copied even when null.
        this.acknowledgeDate = entity.getAcknowledgeDate();
    }

    @Override
    public AlertEventUser update(AlertEventUser entity) throws PlatformException
    {
        // The return value is ignored because the base update modifies and returns the same
        // entity.
        super.update(entity);

        // Only the event and section are guarded by a null check. Site, tablet and user are passed
        // to their lookups whatever their value, and the date always overwrites.
        if (alertEvent != null) entity.setAlertEvent(AlertEventDAO.getInstance().findById(alertEvent));
        entity.setSite(SiteDAO.getInstance().findById(site));
        if (section != null) entity.setSection(SectionDAO.getInstance().findById(section));
        entity.setTablet(TabletDAO.getInstance().findById(tablet));
        entity.setUser(UserDAO.getInstance().findById(user));
        entity.setAcknowledgeDate(acknowledgeDate);

        return entity;
    }

    @Override
    protected AlertEventUser newInstance() throws PlatformException
    {
        // Blank entity that create populates through update.
        return new AlertEventUser();
    }

    public Long getAlertEvent()
    {
        return alertEvent;
    }

    public void setAlertEvent(Long alertEvent)
    {
        this.alertEvent = alertEvent;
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

    public Long getUser()
    {
        return user;
    }

    public void setUser(Long user)
    {
        this.user = user;
    }

    public Date getAcknowledgeDate()
    {
        return acknowledgeDate;
    }

    public void setAcknowledgeDate(Date acknowledgeDate)
    {
        this.acknowledgeDate = acknowledgeDate;
    }
}
