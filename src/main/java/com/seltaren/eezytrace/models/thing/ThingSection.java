/*
 * Maps a row of thing_section linking a Thing to a Section. Both columns are NOT NULL and indexed,
 * and each linked object is refreshed one level deep on read.
 */
package com.seltaren.eezytrace.models.thing;

import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making a Thing available in a Section.
 */
@DatabaseTable(tableName = ThingSection.TABLE_NAME)
public class ThingSection extends AbstractAuditedDataEntity {

    public static final String TABLE_NAME = "thing_section";
    public static final String THING_ID_COLUMN = "thing_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * A Thing loaded through this row has its own foreign fields filled with ids only, because
     * maxForeignAutoRefreshLevel is 1.
     */
    @DatabaseField(canBeNull = false, columnName = THING_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Thing thing;

    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Section section;

    public Thing getThing() {
        return thing;
    }

    public void setThing(Thing thing) {
        this.thing = thing;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
