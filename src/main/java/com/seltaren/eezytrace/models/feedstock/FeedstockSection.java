/*
 * Maps one row of the feedstock_section table, linking a Feedstock to a Section, together with the
 * audit columns it inherits. When a row is read, ORMLite loads both linked objects one level deep.
 */
package com.seltaren.eezytrace.models.feedstock;

import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making a Feedstock available in a Section.
 */
@DatabaseTable(tableName = FeedstockSection.TABLE_NAME)
public class FeedstockSection extends AbstractAuditedDataEntity {

    public static final String TABLE_NAME = "feedstock_section";
    public static final String FEEDSTOCK_ID_COLUMN = "feedstock_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * Stored as the feedstock's id, NOT NULL and indexed for lookups by feedstock. Auto-refresh
     * fills in the whole Feedstock on read, but at depth 1 that Feedstock's own foreign objects
     * hold only their ids.
     */
    @DatabaseField(canBeNull = false, columnName = FEEDSTOCK_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Feedstock feedstock;

    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Section section;

    public Feedstock getFeedstock() {
        return feedstock;
    }

    public void setFeedstock(Feedstock feedstock) {
        this.feedstock = feedstock;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
