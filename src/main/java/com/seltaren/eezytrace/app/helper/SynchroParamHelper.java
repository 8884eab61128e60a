/*
 * Records a sync parameter for the first entity linked to a control response that has no server id
 * yet. createBy checks the response's linked entities in a fixed order and picks the first one
 * that is present and has a null server id. It stores that entity's local id, its type and the
 * control's record through the DAO's createOrUpdate. At most one parameter is written per call.
 */
package com.seltaren.eezytrace.app.helper;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

public final class SynchroParamHelper {
	
	/**
	 *  Create SynchroParameter for the first not yet synchronized entity of the response
	 *  (control element, meals, residual, thing, element, feedstock, zone or supplier)
	 *  before synchronize control
	 *  
	 * @param controlResponse the control response to check
	 * @return the result of the create or update, false if no entity needs a synchro param
	 * @throws DatabaseException
	 */
	public static boolean createBy(ControlResponse controlResponse) throws DatabaseException {
		AbstractAuditedDataComponentEntity xEntity = null;
		SynchroParam.EnumSynchroParamType enumParamType = null;
		
		// Order matters because the first match wins: if both the control element and the supplier
		// lack a server id, only the control element is recorded. A null entity is skipped rather
		// than matched.
		if (controlResponse.getControlElement() !=null && controlResponse.getControlElement().getIdOnServer() == null) {
			xEntity = controlResponse.getControlElement();
			enumParamType = SynchroParam.EnumSynchroParamType.CONTROL_ELEMENT;
		} else if (controlResponse.getMeals() !=null && controlResponse.getMeals().getIdOnServer()==null) {
			xEntity = controlResponse.getMeals();
			enumParamType = SynchroParam.EnumSynchroParamType.MEALS;
		} else if (controlResponse.getResidual() !=null && controlResponse.getResidual().getIdOnServer()==null) {
			xEntity = controlResponse.getResidual();
			enumParamType = SynchroParam.EnumSynchroParamType.RESIDUAL;
		} else if (controlResponse.getThing() !=null && controlResponse.getThing().getIdOnServer()==null) {
			xEntity = controlResponse.getThing();
			enumParamType = SynchroParam.EnumSynchroParamType.THING;
		} else if (controlResponse.getElement() !=null && controlResponse.getElement().getIdOnServer()==null) {
			xEntity = controlResponse.getElement();
			enumParamType = SynchroParam.EnumSynchroParamType.ELEMENT;
		} else if (controlResponse.getFeedstock() !=null && controlResponse.getFeedstock().getIdOnServer()==null) {
			xEntity = controlResponse.getFeedstock();
			enumParamType = SynchroParam.EnumSynchroParamType.FEEDSTOCK;
		} else if (controlResponse.getZone() !=null && controlResponse.getZone().getIdOnServer() == null) {
			xEntity = controlResponse.getZone();
			enumParamType = SynchroParam.EnumSynchroParamType.ZONE;
		} else if (controlResponse.getSupplier() !=null && controlResponse.getSupplier().getIdOnServer() == null) {
			xEntity = controlResponse.getSupplier();
			enumParamType = SynchroParam.EnumSynchroParamType.SUPPLIER;
		}
		
		
		// xEntity stays null when every entity is absent or already has a server id; then no DAO
		// call is made and false is returned.
		if (xEntity != null) {
			// This is reached only when an entity was found, and it requires getControl() to be
			// non-null or it throws a NullPointerException.
			Record record = controlResponse.getControl().getRecord();
			
			SynchroParam synchroParam = new SynchroParam();
			// The local id is stored because the server id is known to be null at this point.
			synchroParam.setParamId(xEntity.getId());
			synchroParam.setParamType(enumParamType);
			synchroParam.setRecord(record);
			
			// The DAO's boolean is returned as is, and a DatabaseException propagates to the
			// caller.
			return SynchroParamDAO.getInstance().createOrUpdate(synchroParam);
		} else {
			return false;
		}
	}
}
