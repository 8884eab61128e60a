/*
 * Carries only a zone's section id on top of the audited base fields. fill keeps the section's id
 * when the zone has one. update turns that id back into a Section through SectionDAO and leaves
 * the entity's section alone when the id is null.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.zone;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataBean;

public class ZoneSynchronizeBean extends AbstractAuditedDataBean<Zone> {

	private Long section;

	@Override
	public void fill(Zone entity) throws PlatformException {
		super.fill(entity);
		if(entity.getSection() != null) {
			this.section = entity.getSection().getId();
		}
	}

	@Override
	public Zone update(Zone item) throws PlatformException {
		item = super.update(item);
		if(this.section != null) {
			item.setSection(SectionDAO.getInstance().findById(this.section));
		}
		return item;
	}

	@Override
	protected Zone newInstance() throws PlatformException {
		return new Zone();
	}

	public Long getSection() {
		return section;
	}

	public void setSection(Long section) {
		this.section = section;
	}
}
