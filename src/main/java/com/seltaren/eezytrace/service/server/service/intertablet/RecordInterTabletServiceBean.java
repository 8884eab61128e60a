/*
 * Handles records made on another tablet through two entry points that share the record DAOs. The
 * inherited saveInTransaction() runs save(), which builds a record model tree from the other
 * tablet's answer and writes each node with create-or-update, parents before children. The static
 * saveInterTabletSynchronizedInTransaction runs in its own transaction. For a record this tablet
 * already holds, it copies the server ids from a form onto the stored record, its controls, its NC
 * and its anomaly sheets, each looked up by uuid.
 */
package com.seltaren.eezytrace.service.server.service.intertablet;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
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
import com.seltaren.eezytrace.service.server.bean.data.record.AnomalySheetForm;
import com.seltaren.eezytrace.service.server.bean.data.record.ControlForm;
import com.seltaren.eezytrace.service.server.bean.data.record.RecordForm;
import com.seltaren.eezytrace.service.server.bean.intertablet.RecordInterTabletBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Stores on this tablet a record made on another tablet of the site, and the server ids that the
 * other tablet's records got.
 */
public class RecordInterTabletServiceBean extends AbstractSynchronizeServiceBean<RecordInterTabletBean> {

	public RecordInterTabletServiceBean(RecordInterTabletBean pData) {
		super(pData);
	}

	/**
	 * A record already held (same uuid) is left as it is.
	 */
	@Override
	protected void save() throws PlatformException {
		// The uuid check covers only the top record; saveRecord writes nested response records
		// without it.
		if (this.data != null && RecordDAO.getInstance().findByUuid(data.getUuid()) == null) {
			saveRecord(data.create());
		}
	}

	/**
	 * Saves what the record points to before the record, and what points to the record after it.
	 */
	private void saveRecord(Record record) throws DatabaseException {
		// The files the NC points to are written first, then the NC itself, all before the record
		// that refers to it.
		NCInterne ncInterne = record.getNcInterne();
		if (ncInterne != null) {
			if (ncInterne.getFile1() != null) FileDAO.getInstance().createOrUpdate(ncInterne.getFile1());
			if (ncInterne.getFile2() != null) FileDAO.getInstance().createOrUpdate(ncInterne.getFile2());
			if (ncInterne.getFile3() != null) FileDAO.getInstance().createOrUpdate(ncInterne.getFile3());
			NCInterneDAO.getInstance().createOrUpdate(ncInterne);
		}
		RecordDAO.getInstance().createOrUpdate(record);
		// Controls follow the record they belong to; a null list means no controls.
		if (record.getControls() != null) {
			for (Control control : record.getControls()) {
				ControlDAO.getInstance().createOrUpdate(control);
				if (control.getResponses() != null) {
					for (ControlResponse response : control.getResponses()) {
						if (response.getFile() != null) FileDAO.getInstance().createOrUpdate(response.getFile());
						// A response's linked record is saved through this same method, with all
						// its own controls, NC and sheet, before the response that points to it.
						// For example, record A with control C and response R linking record B is
						// written as A, C, then B in full, then R.
						if (response.getRecordResponse() != null) saveRecord(response.getRecordResponse());
						ControlResponseDAO.getInstance().createOrUpdate(response);
					}
				}
			}
		}
		// The anomaly sheet is written after the record and all its controls.
		if (record.hasAnomalySheet()) {
			AnomalySheetDAO.getInstance().createOrUpdate(record.getAnomalySheet());
		}
		// Corrective actions come last, and only when the record has an NC whose list is non-null.
		if (ncInterne != null && ncInterne.getNcInterneActionCorrectives() != null) {
			for (NCInterneActionCorrectives actionCorrectives : ncInterne.getNcInterneActionCorrectives()) {
				NCInterneActionCorrectiveDAO.getInstance().createOrUpdate(actionCorrectives);
			}
		}
	}

	/**
	 * Gives this tablet's copy of a record, of its controls, of its NC and of its anomaly sheets
	 * the server ids that the other tablet got for them.
	 */
	public static void saveInterTabletSynchronizedInTransaction(final RecordForm recordForm) throws PlatformException {
		// Runs in its own transaction, not through saveInTransaction. A missing record aborts the
		// transaction before any id is written.
		try {
			TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Record record = RecordDAO.getInstance().findByUuid(recordForm.getUuid());
					if (record == null) {
						throw new DatabaseException(CodeException.SYNCHRONIZE_ERROR, "Error during save inter tablet record don't exist uuid=" + recordForm.getUuid());
					}
					// A null server id leaves the record as stored; its controls, NC and sheets
					// are still processed.
					if (recordForm.getIdOnServer() != null) {
						record.setIdOnServer(recordForm.getIdOnServer());
						RecordDAO.getInstance().saveSynchronized(record);
					}
					// The form's control and anomaly sheet lists are iterated directly and must be
					// non-null. Entries whose uuid is not found here, or that carry no server id,
					// are skipped. For example, of two controls where one has an unknown uuid,
					// only the other is updated.
					for (ControlForm controlForm : recordForm.getControls()) {
						Control control = ControlDAO.getInstance().findByUuid(controlForm.getUuid());
						if (control != null && controlForm.getIdOnServer() != null) {
							control.setIdOnServer(controlForm.getIdOnServer());
							ControlDAO.getInstance().saveSynchronized(control);
						}
					}
					if (recordForm.getNcInterne() != null && recordForm.getNcInterne().getIdOnServer() != null) {
						NCInterne ncInterne = NCInterneDAO.getInstance().findByUuid(recordForm.getNcInterne().getUuid());
						if (ncInterne != null) {
							ncInterne.setIdOnServer(recordForm.getNcInterne().getIdOnServer());
							NCInterneDAO.getInstance().saveSynchronized(ncInterne);
						}
					}
					for (AnomalySheetForm anomalySheetForm : recordForm.getAnomalySheet()) {
						AnomalySheet anomalySheet = AnomalySheetDAO.getInstance().findByUuid(anomalySheetForm.getUuid());
						if (anomalySheet != null && anomalySheetForm.getIdOnServer() != null) {
							anomalySheet.setIdOnServer(anomalySheetForm.getIdOnServer());
							AnomalySheetDAO.getInstance().saveSynchronized(anomalySheet);
						}
					}
					return null;
				}
			});
		} catch (SQLException sqle) {
			// Unlike the other transactions here, no PlatformException is unwrapped. Every
			// failure, the missing-record one included, is rethrown under the synchronize error
			// code, with the original in its cause chain.
			throw new DatabaseException(CodeException.SYNCHRONIZE_ERROR, "Error during save inter tablet record", sqle);
		}
	}
}
