/*
 * Value holder that pairs a record with a conformity level and an audited data component entity.
 * The fields are assigned only by the constructor, without null checks, and are exposed through
 * getters with no setters.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.record.Record;

public class MultiRecordConformityLevelActionCorrective {

    private Record mRecord;

    private EnumConformityLevel mConformityLevel;

    private AbstractAuditedDataComponentEntity mEntity;

    /**
     * Stores the references as given, so later changes to the record or entity show through the
     * getters.
     */
    public MultiRecordConformityLevelActionCorrective(Record record, EnumConformityLevel level,
            AbstractAuditedDataComponentEntity entity) {
        mRecord = record;
        mConformityLevel = level;
        mEntity = entity;
    }

    /**
     * @return the mRecord
     */
    public Record getRecord() {
        return mRecord;
    }

    /**
     * @return the mConformityLevel
     */
    public EnumConformityLevel getConformityLevel() {
        return mConformityLevel;
    }

    /**
     * @return the mEntity
     */
    public AbstractAuditedDataComponentEntity getEntity() {
        return mEntity;
    }
}
