/*
 * Converts a ThingSection to flat ids and back. fill copies the parent's audited fields, then
 * stores the ids of the linked section and thing. update lets the parent rebuild the entity, then
 * reattaches both links from those ids through SectionDAO and ThingDAO. The two id fields must be
 * set, by fill or the setters, before update runs.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.thing;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataBean;

public class ThingSectionBean extends AbstractAuditedDataBean<ThingSection> {
    private Long section;
    private Integer thing;

    @Override
    public void fill(ThingSection obj) throws PlatformException {
	super.fill(obj);
	// Neither link is null-checked, so fill needs an entity with both a section and a thing.
	section = obj.getSection().getId();
	thing = obj.getThing().getId();
    }

    @Override
    public ThingSection update(ThingSection obj) throws PlatformException {
	ThingSection object = super.update(obj);

	// The section is found with findById, while the thing id is treated as a server id through
	// loadByIdOnServer.
	object.setSection(SectionDAO.getInstance().findById(section));
	object.setThing(ThingDAO.getInstance().loadByIdOnServer(thing));

	return object;
    }

    @Override
    protected ThingSection newInstance() throws PlatformException {
	return new ThingSection();
    }

    /**
     * @return the section
     */
    public Long getSection() {
	return section;
    }

    /**
     * @param section
     *            the section to set
     */
    public void setSection(Long section) {
	this.section = section;
    }

    /**
     * @return the thing
     */
    public Integer getThing() {
	return thing;
    }

    /**
     * @param thing
     *            the thing to set
     */
    public void setThing(Integer thing) {
	this.thing = thing;
    }

}
