package com.seltaren.eezytrace.models.record;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A signaling sheet.
 * This sheet summarizes the anomalies signaled.
 * 
 */
@DatabaseTable(tableName = AnomalySheet.TABLE_NAME)
public class AnomalySheet extends AbstractDataEntity {

    /** Name of the database table. */
    public static final String TABLE_NAME = "anomaly_sheet";

    /** Name of the "recordid" field. */
    public static final String RECORD_ID_FIELD_NAME = "record_id";

    /** Name of the database colum for creation date. */
    public static final String CREATION_DATE_COLUMN = "creationDate";

    /** Name of the "creationdate" field. */
    public static final String CREATION_DATE_FIELD_NAME = "creationDate";

    /** Name of the database colum for end date. */
    public static final String END_DATE_COLUMN = "endDate";

    /** Name of the "endDate" field. */
    public static final String END_DATE_FIELD_NAME = "endDate";

    /** Name of the "otherReason" field. */
    public static final String OTHER_REASON_FIELD_NAME = "otherReason";

    /** Name of the "toRecover" field. */
    public static final String TO_RECOVER_FIELD_NAME = "toRecover";

    /** Creation date of the sheet. */
    @DatabaseField(columnName = CREATION_DATE_COLUMN, dataType = DataType.DATE, canBeNull = false)
    protected Date creationDate = new GregorianCalendar().getTime();

    /** End date of the sheet. */
    @DatabaseField(columnName = END_DATE_COLUMN, dataType = DataType.DATE)
    protected Date endDate;

    /** Reasons signaled for this sheet. */
    private List<AnomalyReason> anomalyReasons = new ArrayList<>();

    /** Anomaly sheet's reasons. */
    @ForeignCollectionField(orderColumnName = "idOnTablet")
    private Collection<AnomalySheetReason> anomalySheetReasons;

    /** Does the anomaly need to be corrected before being able to continue the record. */
    @DatabaseField(columnName = TO_RECOVER_FIELD_NAME, dataType = DataType.BOOLEAN_OBJ, canBeNull = true)
    private Boolean toRecover;

    /**
     * Sets if the anomaly needs to be corrected before being able to continue the record.
     * 
     * @param isToRecover
     *            true if the anomaly needs to be corrected, otherwise false
     */
    public void setToRecover(Boolean isToRecover) {
        // null is accepted and stored, since the column is nullable.
        this.toRecover = isToRecover;
    }

    /**
     * Tells if the anomaly needs to be corrected before being able to continue the record.
     * 
     * @return true if the anomaly needs to be corrected, otherwise false
     */
    public Boolean isToRecover() {
        // May return null. Unboxing the result straight into a boolean then throws
        // NullPointerException.
        return this.toRecover;
    }

    /** Observation on the anomaly sheet. */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String observation;

    /**
     * Gets the anomaly's observation (free form).
     * 
     * @return the anomaly's observation (free form)
     */
    public String getObservation() {
        return this.observation;
    }

    /**
     * Sets the anomaly's observation (free form).
     * 
     * @param observation
     *            the anomaly's observation (free form)
     */
    public void setObservation(String observation) {
        this.observation = observation;
    }

    /** Other reason not present in the reason list. */
    @DatabaseField(columnName = OTHER_REASON_FIELD_NAME, dataType = DataType.LONG_STRING)
    private String otherReason;

    /**
     * Gets the anomaly's reason signaled not present in the reasons list.
     * 
     * @return the anomaly's reason signaled not present in the reasons list
     */
    public String getOtherReason() {
        return this.otherReason;
    }

    /**
     * Sets the anomaly's reason signaled not present in the reasons list.
     * 
     * @param otherReason
     *            the anomaly's reason signaled not present in the reasons list
     */
    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    /** Record at the origin of the anomaly sheet. */
    @JsonIgnore
    @DatabaseField(columnName = RECORD_ID_FIELD_NAME, foreign = true, canBeNull = false, indexName = "anomaly_sheet_record_idx")
    private Record record;

    /**
     * Gets the anomaly sheet's record.
     * 
     * @return record
     */
    public Record getRecord() {
        return record;
    }

    /**
     * Sets the anomaly sheet's record.
     * 
     * @param record
     */
    public void setRecord(Record record) {
        // Must be set before the sheet is saved, as the column refuses null. The record is left
        // out of JSON and is not auto-refreshed, so a loaded sheet holds only the record's id.
        this.record = record;
    }

    /**
     * Gets the creation date.
     * 
     * @return creationDate
     */
    public Date getCreationDate() {
        // Defaults to the moment the object was built. A loaded sheet carries the stored date
        // instead.
        return creationDate;
    }

    /**
     * Gets the end date.
     * 
     * @return endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Sets the end date.
     * 
     * @param endDate
     *            the end date
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Sets the creation date.
     * 
     * @param creationDate
     *            the creation date
     */
    public void setCreationDate(Date creationDate) {
        // Passing null makes the next save fail, since the column refuses null.
        this.creationDate = creationDate;
    }

    /**
     * Gets the anomaly sheet's reasons.
     * 
     * @return reasons
     */
    public Collection<AnomalySheetReason> getAnomalySheetReasons() {
        // Ordered by idOnTablet and filled by ORMLite on load. It is null on a sheet built in code
        // until it is set.
        return this.anomalySheetReasons;
    }

    /**
     * Sets the reasons of the anomaly sheet.
     * 
     * @param anomalySheetReasons
     *            the anomaly sheet reasons
     */
    public void setAnomalySheetReasons(Collection<AnomalySheetReason> anomalySheetReasons) {
        this.anomalySheetReasons = anomalySheetReasons;
    }

    /**
     * Gets the reasons added to the anomaly sheet.
     * 
     * @return the reasons linked to the anomaly sheet.
     */
    public List<AnomalyReason> getReasons() {
        // Returns the live in-memory list fed by addReason. This list has no database column, so
        // it is not saved with the sheet and is empty on a loaded one. getAnomalyReasons asks the
        // DAO instead.
        return anomalyReasons;
    }

    /**
     * Gets the anomaly reasons associated to the anomaly sheet.
     * 
     * @return the anomaly reasons
     * @throws DatabaseException
     *             throws in case of database error
     */
    public List<AnomalyReason> getAnomalyReasons() throws DatabaseException {
        // Runs a DAO lookup on every call and never reads the in-memory list kept by addReason.
        return AnomalyReasonDAO.getInstance().getReasons(this);
    }

    /**
     * Adds an anomaly reason to the anomaly sheet.
     * 
     * @param reason
     *            the reason to add
     */
    public void addReason(AnomalyReason reason) {
        // Equality follows AnomalyReason.equals. A reason already present is skipped, so the list
        // holds no duplicates, in line with the unique sheet and reason pair of
        // AnomalySheetReason.
        if (!anomalyReasons.contains(reason)) {
            anomalyReasons.add(reason);
        }
    }

    /**
     * Adds a list of reasons to the anomaly sheet.
     * 
     * @param reasons
     *            the reasons
     */
    public void addAllReasons(List<AnomalyReason> reasons) {
        // A null list throws NullPointerException. Repeated entries are added once.
        for (AnomalyReason anomalyReason : reasons) {
            this.addReason(anomalyReason);
        }
    }

    /**
     * Removes a reason from the anomaly sheet.
     * 
     * @param reason
     *            the reason to be removed
     */
    public void removeReason(AnomalyReason reason) {
        // Removes the first equal entry. A reason that is not present is ignored.
        anomalyReasons.remove(reason);
    }
}
