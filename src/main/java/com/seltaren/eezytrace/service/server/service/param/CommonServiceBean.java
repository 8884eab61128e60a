/*
 * Upserts seven kinds of shared reference data from the incoming composite bean, in a fixed order:
 * corrective actions, frequences, processes, control states, record states, response types and
 * zone types. For each bean, save() looks up the stored entity. It builds a new one with create()
 * when none exists, or applies the bean to the stored one with update(), then writes it through
 * the matching DAO's createOrUpdate. Every kind is matched on the bean's id except frequences,
 * which are matched on a server-side id.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.common.TypeResponseDAO;
import com.seltaren.eezytrace.database.dao.common.TypeZoneDAO;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.common.TypeZone;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.ActionCorrectiveBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.ControlStateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.FrequenceBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.ProcessusBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.RecordStateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.TypeResponseBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.TypeZoneBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.CommonCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class CommonServiceBean extends AbstractParamServiceBean<CommonCompositeBean> {
	
	public CommonServiceBean(CommonCompositeBean bean, InitOrUpdateBean initOrUpdate){
		super(bean, initOrUpdate);
	}
	
	@Override
	public void save() throws PlatformException {
		// One scratch variable per entity kind. Each is overwritten by the lookup at the top of
		// its loop, so the initial null is never used.
		ActionCorrective action = null;
		Frequence frequence = null;
		Processus processus = null;
		ControlState controlState = null;
		RecordState recordState = null;
		TypeResponse typeResponse = null;
		TypeZone typeZone = null;
		
		// A null composite skips every list. Within it, a null or empty list skips only that kind.
		if(data != null){
			if(data.getActionCorrectives() != null && !data.getActionCorrectives().isEmpty()){
				for(ActionCorrectiveBean actionCorrectiveBean : data.getActionCorrectives()){
					// No stored action with this id yields null, which sends the bean to create()
					// instead of update().
					action = ActionCorrectiveDAO.getInstance().findById(actionCorrectiveBean.getId());
					if(action == null){
						action = actionCorrectiveBean.create();
					}
					else{
						action = actionCorrectiveBean.update(action);
					}
					
					ActionCorrectiveDAO.getInstance().createOrUpdate(action);
				}
			}
			if(data.getFrequences() != null && !data.getFrequences().isEmpty()){
				for(FrequenceBean frequenceBean : data.getFrequences()){
					// Unlike the other six kinds, frequences are found with findByIdOnServer using
					// getIdOnServer, so a stored frequence is reused when its server-side id
					// matches the bean's.
					frequence = FrequenceDAO.getInstance().findByIdOnServer(frequenceBean.getIdOnServer());
					if(frequence == null){
						frequence = frequenceBean.create();
					}
					else{
						frequence = frequenceBean.update(frequence);
					}
					
					// The entity written is the one create or update returned, whichever branch
					// ran.
					FrequenceDAO.getInstance().createOrUpdate(frequence);
				}
			}
			if(data.getProcessus() != null && !data.getProcessus().isEmpty()){
				for(ProcessusBean processusBean : data.getProcessus()){
					processus = ProcessusDAO.getInstance().findById(processusBean.getId());
					if(processus == null){
						processus = processusBean.create();
					}
					else{
						processus = processusBean.update(processus);
					}
					
					ProcessusDAO.getInstance().createOrUpdate(processus);
				}
			}
			if(data.getControlStates() != null && !data.getControlStates().isEmpty()){
				for(ControlStateBean controlStateBean : data.getControlStates()){
					// Same upsert as above. Two beans with the same id both reach this DAO, and
					// the later one is applied on top of the earlier.
					controlState = ControlStateDAO.getInstance().findById(controlStateBean.getId());
					if(controlState == null){
						controlState = controlStateBean.create();
					}
					else{
						controlState = controlStateBean.update(controlState);
					}
					
					ControlStateDAO.getInstance().createOrUpdate(controlState);
				}
			}
			if(data.getRecordStates() != null && !data.getRecordStates().isEmpty()){
				for(RecordStateBean recordStateBean : data.getRecordStates()){
					recordState = RecordStateDAO.getInstance().findById(recordStateBean.getId());
					if(recordState == null){
						recordState = recordStateBean.create();
					}
					else{
						recordState = recordStateBean.update(recordState);
					}
					
					RecordStateDAO.getInstance().createOrUpdate(recordState);
				}
			}
			if(data.getTypeResponses() != null && !data.getTypeResponses().isEmpty()){
				for(TypeResponseBean typeResponseBean : data.getTypeResponses()){
					typeResponse = TypeResponseDAO.getInstance().findById(typeResponseBean.getId());
					if(typeResponse == null){
						typeResponse = typeResponseBean.create();
					}
					else{
						typeResponse = typeResponseBean.update(typeResponse);
					}
					
					TypeResponseDAO.getInstance().createOrUpdate(typeResponse);
				}
			}
			// Zone types are the last kind processed, so they are written only after all six lists
			// above have been handled.
			if(data.getTypeZones() != null && !data.getTypeZones().isEmpty()){
				for(TypeZoneBean typeZoneBean : data.getTypeZones()){
					typeZone = TypeZoneDAO.getInstance().findById(typeZoneBean.getId());
					if(typeZone == null){
						typeZone = typeZoneBean.create();
					}
					else{
						typeZone = typeZoneBean.update(typeZone);
					}
					
					TypeZoneDAO.getInstance().createOrUpdate(typeZone);
				}
			}
		}
	}

}
