/*
 * Upserts anomaly reason reference data from the incoming composite bean: type anomaly reasons
 * first, then anomaly reasons, then anomaly reason sections. Each bean is matched to a stored
 * entity by its id. A missing entity is built with the bean's create(), and an existing one is
 * changed with update(). The result is then written through that type's DAO. Null data or a null
 * or empty list means that part is skipped, with no error.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonSectionDAO;
import com.seltaren.eezytrace.database.dao.common.TypeAnomalyReasonDAO;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReasonSection;
import com.seltaren.eezytrace.models.common.TypeAnomalyReason;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.anomalyReason.AnomalyReasonBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.anomalyReason.AnomalyReasonSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.TypeAnomalyReasonBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.AnomalyReasonCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class AnomalyReasonServiceBean extends AbstractParamServiceBean<AnomalyReasonCompositeBean> {

	public AnomalyReasonServiceBean(AnomalyReasonCompositeBean bean, InitOrUpdateBean initOrUpdate) {
		super(bean, initOrUpdate);
	}

	@Override
	public void save() throws PlatformException {
		// Scratch variables reused per bean; each is overwritten by the lookup at the start of
		// every iteration.
		AnomalyReason anomalyReason = null;
		TypeAnomalyReason typeAnomalyReason = null;
		AnomalyReasonSection anomalyReasonSection = null;
		if(data != null){
			
			if(data.getTypeAnomalyReasons() != null && !data.getTypeAnomalyReasons().isEmpty()){
				for(TypeAnomalyReasonBean typeAnomalyReasonBean : data.getTypeAnomalyReasons()){
					// The lookup uses the bean's id, so a second bean with the same id updates the
					// row the first one wrote rather than creating another.
					typeAnomalyReason = TypeAnomalyReasonDAO.getInstance().findById(typeAnomalyReasonBean.getId());
					if(typeAnomalyReason == null){
						typeAnomalyReason = typeAnomalyReasonBean.create();
					}
					else{
						typeAnomalyReason = typeAnomalyReasonBean.update(typeAnomalyReason);
					}
					TypeAnomalyReasonDAO.getInstance().createOrUpdate(typeAnomalyReason);
				}
			}
			
			if(data.getAnomalyReasons() != null && !data.getAnomalyReasons().isEmpty()){
				for(AnomalyReasonBean anomalyReasonBean : data.getAnomalyReasons()){
					anomalyReason = AnomalyReasonDAO.getInstance().findById(anomalyReasonBean.getId());
					if(anomalyReason == null){
						anomalyReason = anomalyReasonBean.create();
					}else{
						// update receives the stored entity and its return value replaces it
						// before being saved.
						anomalyReason = anomalyReasonBean.update(anomalyReason);
					}
					AnomalyReasonDAO.getInstance().createOrUpdate(anomalyReason);
				}
			}
			
			if(data.getAnomalyReasonSections() != null && !data.getAnomalyReasonSections().isEmpty()){
				for(AnomalyReasonSectionBean anomalyReasonSectionBean : data.getAnomalyReasonSections()){
					anomalyReasonSection = AnomalyReasonSectionDAO.getInstance().findById(anomalyReasonSectionBean.getId());
					if(anomalyReasonSection == null){
						anomalyReasonSection = anomalyReasonSectionBean.create();
					}
					else{
						anomalyReasonSection = anomalyReasonSectionBean.update(anomalyReasonSection);
					}
					// Each section is written right after it is built, one DAO call per bean, in
					// list order.
					AnomalyReasonSectionDAO.getInstance().createOrUpdate(anomalyReasonSection);
				}
			}
		}
	}

}
