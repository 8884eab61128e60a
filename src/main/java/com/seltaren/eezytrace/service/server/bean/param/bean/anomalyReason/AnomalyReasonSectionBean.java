/*
 * Transfers an AnomalyReasonSection link as the IDs of its section and anomaly reason. fill reads
 * both IDs after the base fill. update runs the base update and then sets the anomaly reason and
 * section, fetched by ID through loadById on their DAO singletons.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.anomalyReason;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReasonSection;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class AnomalyReasonSectionBean extends AbstractAuditedBean<AnomalyReasonSection> {
	
    private Long section;
    private Long anomalyReason;
	
    @Override
    public void fill(AnomalyReasonSection anomaly) throws PlatformException {
    	super.fill(anomaly);
    	// Neither link is null-checked, so the entity passed in must have both a section and an
    	// anomaly reason.
    	this.section      = anomaly.getSection().getId();
    	this.anomalyReason = anomaly.getAnomalyReason().getId();
	}
	
    @Override
    public AnomalyReasonSection update(AnomalyReasonSection entity) throws PlatformException {
    	entity = super.update(entity);    	 
    	    	

    	// Both IDs are looked up on every call, so update expects section and anomalyReason to
    	// have been set first, either by fill or by the setters.
    	entity.setAnomalyReason(AnomalyReasonDAO.getInstance().loadById(this.anomalyReason));
    	entity.setSection(SectionDAO.getInstance().loadById(this.section));
	   	
	    return entity;
	}
	
	@Override
    protected AnomalyReasonSection newInstance() throws PlatformException {
	    return new AnomalyReasonSection();
	}
	
	public Long getSection() {
		return section;
	}

	public void setSection(Long section) {
		this.section = section;
	}

	public Long getAnomalyReason() {
		return anomalyReason;
	}

	public void setAnomalyReason(Long anomalyReason) {
		this.anomalyReason = anomalyReason;
	}	
}
