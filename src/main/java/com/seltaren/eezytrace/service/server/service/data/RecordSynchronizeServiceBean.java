/*
 * Persists a Record received as a RecordBean together with everything attached to it. save
 * converts the bean with create, hands the tree to saveRecord, then calls
 * TabletSynchroDataTabletDAO.isToSynchronized with the bean's uuid once. saveRecord walks
 * controls, their responses, response files, nested records, the anomaly sheet and the internal
 * NC. It saves each parent before its children.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataTabletDAO;
import com.seltaren.eezytrace.database.dao.record.AnomalySheetDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.server.bean.data.record.RecordBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

public class RecordSynchronizeServiceBean extends AbstractSynchronizeServiceBean<RecordBean> {

	public RecordSynchronizeServiceBean(RecordBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		if (this.data != null) {
			Record record = data.create();
			saveRecord(record);
			
			// Runs only after the whole tree has been saved without an exception. Nested records
			// reached through responses never get their own call here.
			TabletSynchroDataTabletDAO.getInstance().isToSynchronized(data.getUuid(), true, null);
		}
	}
	
	/**
	 * Saves one record and its dependents depth-first, calling itself for each response that
	 * carries a record. A nested record is therefore fully saved, with its own controls, sheet and
	 * NC, before the next response of the outer control.
	 */
	private void saveRecord(Record record) throws DatabaseException{
		RecordDAO.getInstance().saveSynchronized(record);
		Collection<Control> controls = record.getControls();
		if (controls != null && !controls.isEmpty()) {
			for (Control tControl : controls) {
				ControlDAO.getInstance().saveSynchronized(tControl);
				Collection<ControlResponse> responses = tControl.getResponses();
				if (responses != null && !responses.isEmpty()) {
					// For a control with responses A holding a file and B holding a record R2, the
					// order is A, A's file, B, then R2 and all of R2's children.
					for (ControlResponse response : responses) {
						ControlResponseDAO.getInstance().saveSynchronized(response);
						
						if(response.getFile() != null) {
							FileDAO.getInstance().saveSynchronized(response.getFile());
						}
						
						if(response.getRecordResponse() != null) {
							saveRecord(response.getRecordResponse());
						}
					}
				}
			}
		}
		// The anomaly sheet is gated by hasAnomalySheet rather than a null check, and is saved
		// only after all controls and nested records.
		if (record.hasAnomalySheet()) {
			AnomalySheet sheet = record.getAnomalySheet();
			AnomalySheetDAO.getInstance().saveSynchronized(sheet);
		}
		
		if(record.getNcInterne() != null) {
			NCInterne ncInterne = record.getNcInterne();
			NCInterneDAO.getInstance().saveSynchronized(ncInterne);
			
			for(NCInterneActionCorrectives actionCorrectives : ncInterne.getNcInterneActionCorrectives()) {
				NCInterneActionCorrectiveDAO.getInstance().saveSynchronized(actionCorrectives);
			}
			
			// Up to three attachment files are saved after the NC and its corrective actions, each
			// only when present.
			if(ncInterne.getFile1() != null) {
				FileDAO.getInstance().saveSynchronized(ncInterne.getFile1());
			}
			if(ncInterne.getFile2() != null) {
				FileDAO.getInstance().saveSynchronized(ncInterne.getFile2());
			}
			if(ncInterne.getFile3() != null) {
				FileDAO.getInstance().saveSynchronized(ncInterne.getFile3());
			}
		}
	}
}
