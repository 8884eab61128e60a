package com.seltaren.eezytrace.models.record;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** An anomaly reason present on an anomaly sheet. */
@DatabaseTable(tableName = AnomalySheetReason.TABLE_NAME)
public class AnomalySheetReason extends AbstractDataEntity {

    /** Name of the database table. */
    public static final String TABLE_NAME = "anomaly_sheet_reason";

    /** Name of the "anomaly sheet" field. */
    public static final String ANOMALY_SHEET_ID_FIELD_NAME = "anomaly_sheet_id";

    /** Name of the "anomaly reason" field. */
    public static final String ANOMALY_REASON_ID_FIELD_NAME = "anomaly_reason_id";

    /** Related anomaly sheet. */
    @DatabaseField(columnName = ANOMALY_SHEET_ID_FIELD_NAME, foreign = true,
        canBeNull = false, uniqueCombo = true, indexName = "anomaly_sheet_reason_sheet_idx")
    private AnomalySheet anomalySheet;

    /** Related anomaly reason. */
    @DatabaseField(columnName = ANOMALY_REASON_ID_FIELD_NAME, foreign = true,
        canBeNull = false, uniqueCombo = true, indexName = "anomaly_sheet_reason_reason_idx")
    private AnomalyReason anomalyReason;

    /** Constructor. */
    public AnomalySheetReason() {
    }

    /**
     * Constructor.
     * 
     * @param sheet  the sheet
     * @param reason  the reason
     */
    public AnomalySheetReason(AnomalySheet sheet, AnomalyReason reason) {
        // Both sheet and reason must be non-null before saving. The pair is a unique combination,
        // so storing a second row for the same sheet and reason fails.
        this();
        this.anomalySheet = sheet;
        this.anomalyReason = reason;
    }

    /**
     * Gets the anomaly sheet.
     * 
     * @return anomalySheet
     */
    public AnomalySheet getAnomalySheet() {
        // Not auto-refreshed, so after a query only the sheet's id is set.
        return anomalySheet;
    }

    /**
     * Gets the anomaly reason.
     * 
     * @return anomalyReason
     */
    public AnomalyReason getAnomalyReason() {
        // Not auto-refreshed either, so only the reason's id is set after a query.
        return anomalyReason;
    }

    /**
     * Sets the anomaly sheet.
     * 
     * @param anomalySheet  the anomaly sheet
     */
    public void setAnomalySheet(AnomalySheet anomalySheet) {
        // A stored row moved to another sheet must still respect the unique sheet and reason pair.
        this.anomalySheet = anomalySheet;
    }

    /**
     * Sets the anomaly reason.
     * 
     * @param anomalyReason  the anomaly reason
     */
    public void setAnomalyReason(AnomalyReason anomalyReason) {
        this.anomalyReason = anomalyReason;
    }
}
