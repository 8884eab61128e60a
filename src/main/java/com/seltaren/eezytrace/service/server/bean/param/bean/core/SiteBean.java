/*
 * Carries a site's name, code, description and revision, plus the ids of its client, type, group,
 * parent site and calendar. update turns each id back into an entity through the matching DAO
 * singleton. fill reads the client and type unconditionally and the other three links only when
 * they are present. The optional links behave differently on update: a null calendar id clears the
 * entity's calendar, while a null group or father id leaves the entity's existing link in place.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.calendar.WorkCalendarDAO;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.SiteTypeDAO;
import com.seltaren.eezytrace.database.dao.core.SitesGroupingDAO;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class SiteBean extends AbstractAuditedBean<Site> {

    /* Name of the site */
    private String name;

    /* Code of the site */
    private String code;

    /* Description of the site */
    private String description;

    /* Latest revision of the site */
    private Long revision;

    /* Id of the client */
    private Long client;

    /* Id of the type of the site */
    private Integer type;

    /* Id of the sites group of the site */
    private Long group;

    /* Id of the site that is father of the site */
    private Long father;

    /* Id of the calendar used for the site */
    private Long calendar;

    @Override
    public void fill(Site site) throws PlatformException {
        super.fill(site);
        this.name = site.getName();
        this.code = site.getCode();
        this.description = site.getDescription();
        this.revision = site.getRevision();
        // Client and type are dereferenced without checks, so the site must have both.
        this.client = site.getClient().getId();
        this.type = site.getType().getId();
        // When the site has no group or father, the matching field is not assigned and keeps the
        // bean's earlier value, which is null on a new bean.
        if (site.getGroup() != null) {
            this.group = site.getGroup().getId();
        }
        if (site.getFather() != null) {
            this.father = site.getFather().getId();
        }
        // Unlike group and father, a missing calendar is written as null explicitly.
        if (site.getCalendar() != null) {
            this.calendar = site.getCalendar().getId();
        } else {
            this.calendar = null;
        }
    }

    @Override
    public Site update(Site entity) throws PlatformException {
        Site result = super.update(entity);
        result.setName( name );
        result.setCode( code );
        result.setDescription( description );
        result.setRevision( revision );
        result.setClient( ClientDAO.getInstance().findById( client ) );
        // type is an Integer id, unlike the Long ids of the other links, and is passed to
        // SiteTypeDAO in that form.
        result.setType( SiteTypeDAO.getInstance().findById( type ) );
        // With a null group id the entity keeps its current group; only a non-null id replaces it.
        // The same holds for father below.
        if ( group != null ) {
            result.setGroup( SitesGroupingDAO.getInstance().findById( group ) );
        }
        if ( father != null ) {
            // father is resolved through SiteDAO, so it refers to another Site record.
            result.setFather( SiteDAO.getInstance().findById( father ) );
        }
        // A null calendar id removes the calendar from the entity.
        if ( calendar != null ) {
            result.setCalendar( WorkCalendarDAO.getInstance().findById( calendar ) );
        } else {
            result.setCalendar( null );
        }
        return result;
    }

    @Override
    protected Site newInstance() throws PlatformException {
        return new Site();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getRevision() {
        return revision;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    public Long getClient() {
        return client;
    }

    public void setClient(Long client) {
        this.client = client;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getGroup() {
        return group;
    }

    public void setGroup(Long group) {
        this.group = group;
    }

    public Long getFather() {
        return father;
    }

    public void setFather(Long father) {
        this.father = father;
    }

    public Long getCalendar() {
        return calendar;
    }

    public void setCalendar(Long calendar) {
        this.calendar = calendar;
    }
}
