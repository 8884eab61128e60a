/*
 * Carries a SiteType's id and label. create makes a new SiteType with the bean's id and passes it
 * to update. update sets only the label, so on its own it never changes the id. Beans compare and
 * hash by id only.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.SiteType;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;

public class SiteTypeBean extends AbstractBean<SiteType> {

    /* Id of the site type */
    private Integer id;

    /* Label of the site type */
    private String label;

    @Override
    public void fill(SiteType siteType) {
        this.id = siteType.getId();
        this.label = siteType.getLabel();
    }

    @Override
    public SiteType create() throws PlatformException {
        SiteType siteType = new SiteType();
        // The id is set here because update copies only the label.
        siteType.setId( id );
        return update( siteType );
    }

    @Override
    public SiteType update(SiteType entity) throws PlatformException {
        entity.setLabel( label );
        return entity;
    }

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        boolean  equal = true;
        if ( this != o ) {
            if ( o == null || getClass() != o.getClass() ) {
                equal = false;
            }
            else {
                SiteTypeBean siteBean = (SiteTypeBean) o;

                // Two beans are equal when they are of the same class and have equal ids, or both
                // ids are null; labels are ignored.
                if ( id != null ? !id.equals( siteBean.id ) : siteBean.id != null ) equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching equals.
        return id != null ? id.hashCode() : 0;
    }
}
