/*
 * Converts a ResidualSection to flat ids and back. fill copies the parent's audited fields, then
 * reduces the section and residual links to their ids. update lets the parent rebuild the entity,
 * then reattaches both links by looking the ids up through their DAOs. The two id fields are the
 * only state added here, so fill or the setters must set them before update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.residual;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataBean;

public class ResidualSectionBean extends AbstractAuditedDataBean<ResidualSection> {
    /**
     * Section id, resolved in update with SectionDAO.findById; the residual id instead goes
     * through loadByIdOnServer.
     */
    private Long section;
    private Integer residual;

    @Override
    public void fill(ResidualSection obj) throws PlatformException {
	super.fill(obj);
	// Both links are read without a null check, so fill needs an entity that already has a section
	// and a residual.
	section = obj.getSection().getId();
	residual = obj.getResidual().getId();
    }

    @Override
    public ResidualSection update(ResidualSection obj) throws PlatformException {
	ResidualSection object = super.update(obj);

	object.setSection(SectionDAO.getInstance().findById(section));
	object.setResidual(ResidualDAO.getInstance().loadByIdOnServer(residual));

	return object;
    }

    @Override
    protected ResidualSection newInstance() throws PlatformException {
	return new ResidualSection();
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
     * @return the residual
     */
    public Integer getResidual() {
	return residual;
    }

    /**
     * @param residual
     *            the residual to set
     */
    public void setResidual(Integer residual) {
	this.residual = residual;
    }

}
