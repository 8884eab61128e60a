/*
 * Fills the view data for a non-conformity record. After the base fill it records whether the
 * record has an internal NC and keeps that NC's treatment state. It then marks the record minor
 * when its state id maps to FAILURE_MINOR_TO_VALIDATE. A PlatformException from the state lookup
 * is logged and leaves isNCMinor unchanged, which is false on a new bean.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Record;

public class RecordNCBean extends AbstractRecordBean {
	
	private final static Logger mLogger =  Logger.getLogger(RecordNCBean.class);

	private boolean isNCMinor;
	private boolean ncInterne = false;
	private EnumTreatmentState ncInterneState;
	
	@Override
	public void fill(Record pRecord) {
        long begin = System.currentTimeMillis();
		super.fill(pRecord);

		//Nc interne
		if(pRecord.getNcInterne() != null) {
			// ncInterne is only ever switched on here. Without an internal NC it keeps its prior
			// value, which is false on a fresh bean.
			ncInterne = true;
			ncInterneState = pRecord.getNcInterne().getTreatmentState();
		}
		//Record State
		try {
            isNCMinor = isNCMinor(pRecord);
        } catch (PlatformException e) {
            mLogger.error("error in get State Record", e);
        }
        mLogger.info("RecordNCBean fill record " + pRecord.getIdOnTablet() + " on category " + pRecord.getTypeRecord().getCategory() + " in " + (System.currentTimeMillis() - begin) + " milliseconds.");
	}

	private boolean isNCMinor(Record pRecord) throws PlatformException {
		// Compares enum constants by reference after mapping the record's state id. getState may
		// throw the PlatformException that fill catches.
		return EnumRecordState.FAILURE_MINOR_TO_VALIDATE == EnumRecordState.getState(pRecord.getState().getId());
	}

	public boolean isNCMinor() {
		return isNCMinor;
	}

	public boolean isNcInterne() {
		return ncInterne;
	}

	public void setNcInterne(boolean ncInterne) {
		this.ncInterne = ncInterne;
	}

    public EnumTreatmentState getNcInterneState() {
        return ncInterneState;
    }

    public void setNcInterneState(EnumTreatmentState ncInterneState) {
        this.ncInterneState = ncInterneState;
    }
}
