/*
 * Moves a sites group's name, description, client id and optional parent group id between the
 * entity and the bean. update resolves the client through ClientDAO. It resolves the parent group
 * through SitesGroupingDAO only when the bean holds a parent id.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.core.SitesGroupingDAO;
import com.seltaren.eezytrace.models.core.SitesGrouping;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class SiteGroupingBean extends AbstractAuditedBean<SitesGrouping> {

    /* Name of the sites group */
    private String name;

    /* Description of the sites group */
    private String description;

    /* Id of the client */
    private Long client;

    /* Id of a sites group (if exists) */
    private Long father;

    /**
     * active is inherited. Setting it here gives every new bean an active default before any fill
     * or setter runs.
     */
    public SiteGroupingBean() {
        this.active = true;
    }

    @Override
    public void fill(SitesGrouping grouping) throws PlatformException {
        super.fill( grouping );
        this.name = grouping.getName();
        this.description = grouping.getDescription();
        // The client is read without a null check, so every group passed to fill must have one.
        this.client = grouping.getClient().getId();

        // Without a parent group the father field is left unassigned, which is null on a new bean.
        if ( grouping.getFather() != null ) {
            this.father = grouping.getFather().getId();
        }
    }

    @Override
    public SitesGrouping update(SitesGrouping entity) throws PlatformException {
        SitesGrouping result = super.update( entity );
        result.setName( name );
        result.setDescription( description );
        result.setClient( ClientDAO.getInstance().findById( client ) );

        // A null father id keeps the entity's current parent group instead of clearing it.
        if ( father != null ) {
            result.setFather( SitesGroupingDAO.getInstance().findById( father ) );
        }

        return result;
    }

    @Override
    protected SitesGrouping newInstance() throws PlatformException {
        return new SitesGrouping();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getClient() {
        return client;
    }

    public void setClient(Long client) {
        this.client = client;
    }

    public Long getFather() {
        return father;
    }

    public void setFather(Long father) {
        this.father = father;
    }
}
