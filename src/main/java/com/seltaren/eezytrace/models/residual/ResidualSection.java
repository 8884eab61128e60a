/*
 * Maps a row of residual_section linking a Residual to a Section, with both links NOT NULL and
 * indexed and the audit columns inherited from the base class.
 */
package com.seltaren.eezytrace.models.residual;

import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making a Residual available in a Section.
 */
@DatabaseTable(tableName = ResidualSection.TABLE_NAME)
public class ResidualSection extends AbstractAuditedDataEntity {

    public static final String TABLE_NAME = "residual_section";
    public static final String RESIDUAL_ID_COLUMN = "residual_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * When a row is read, ORMLite queries the whole Residual. Depth 1 stops there, so the
     * Residual's own foreign objects carry ids only and must be refreshed separately if needed.
     */
    @DatabaseField(canBeNull = false, columnName = RESIDUAL_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Residual residual;

    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Section section;

    public Residual getResidual() {
        return residual;
    }

    public void setResidual(Residual residual) {
        this.residual = residual;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
