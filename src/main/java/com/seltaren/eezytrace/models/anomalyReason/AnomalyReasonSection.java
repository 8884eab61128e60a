/*
 * Maps an ORMLite table row that links one AnomalyReason to one Section, so a reason can appear in
 * several sections and a section can hold several reasons. Both links are stored as id columns and
 * loaded back as full objects.
 */
package com.seltaren.eezytrace.models.anomalyReason;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making an AnomalyReason available in a Section.
 */
@DatabaseTable(tableName = AnomalyReasonSection.TABLE_NAME)
public class AnomalyReasonSection extends AbstractAuditedEntity {

    /**
     * The column names are public so queries can filter on them, e.g. every row whose section_id
     * equals the current section.
     */
    public static final String TABLE_NAME = "anomaly_reason_section";
    public static final String ANOMALY_REASON_ID_COLUMN = "anomaly_reason_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * This is a NOT NULL foreign key with its own named index. foreignAutoRefresh makes ORMLite
     * read the AnomalyReason row when this row is loaded, so its fields are filled and not only
     * its id.
     */
    @DatabaseField(canBeNull = false, columnName = ANOMALY_REASON_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            indexName = "anomaly_reason_section_anomaly_reason_id_idx")
    private AnomalyReason anomalyReason;

    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            indexName = "anomaly_reason_section_section_id_idx")
    private Section section;

    public AnomalyReason getAnomalyReason() {
        return anomalyReason;
    }

    public void setAnomalyReason(AnomalyReason anomalyReason) {
        this.anomalyReason = anomalyReason;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
