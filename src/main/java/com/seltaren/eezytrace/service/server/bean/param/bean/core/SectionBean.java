/*
 * Holds a section's label, description, site id and optional calendar id, and converts between
 * those ids and the linked entities. fill reduces the site and the calendar to ids. update looks
 * them up again through SiteDAO and WorkCalendarDAO. The calendar is optional in both directions,
 * while the site is always read and looked up.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.calendar.WorkCalendarDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class SectionBean extends AbstractAuditedBean<Section> {

    /* Label of the section */
    private String label;

    /* Description of the section */
    private String description;

    /* Site where is the section */
    private Long site;

    /* Id of the calendar used for the section */
    private Long calendar;

    @Override
    public void fill(Section section) throws PlatformException {
        super.fill(section);
        this.label = section.getLabel();
        this.description = section.getDescription();
        // getSite is dereferenced without a check, so a section without a site makes fill throw a
        // NullPointerException.
        this.site = section.getSite().getId();
        // An absent calendar is stored as null explicitly, so a bean filled twice does not keep an
        // id from an earlier section.
        if (section.getCalendar() != null) {
            this.calendar = section.getCalendar().getId();
        } else {
            this.calendar = null;
        }
    }

    @Override
    public Section update(Section entity) throws PlatformException {
        Section result = super.update(entity);
        result.setLabel( label );
        result.setDescription( description );
        result.setSite( SiteDAO.getInstance().findById( site ) );
        // A null calendar id clears the entity's calendar instead of keeping the old one, so the
        // bean's state alone decides this link.
        if ( calendar != null ) {
            result.setCalendar( WorkCalendarDAO.getInstance().findById( calendar ) );
        } else {
            result.setCalendar( null );
        }
        return result;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getSite() {
        return site;
    }

    public void setSite(Long site) {
        this.site = site;
    }

    public Long getCalendar() {
        return calendar;
    }

    public void setCalendar(Long calendar) {
        this.calendar = calendar;
    }

    @Override
    protected Section newInstance() throws PlatformException {
        return new Section();
    }
}
