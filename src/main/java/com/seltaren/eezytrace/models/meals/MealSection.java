/*
 * Maps a row of meals_section linking one Meals to one Section. Both columns are NOT NULL and
 * indexed, and each linked object is loaded whole on read.
 */
package com.seltaren.eezytrace.models.meals;

import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making a Meals available in a Section.
 */
@DatabaseTable(tableName = MealSection.TABLE_NAME)
public class MealSection extends AbstractAuditedDataEntity {

    public static final String TABLE_NAME = "meals_section";
    public static final String MEALS_ID_COLUMN = "meals_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * At depth 1 the loaded Meals has its own foreign fields holding ids only, which keeps a read
     * from running a chain of queries.
     */
    @DatabaseField(canBeNull = false, columnName = MEALS_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Meals meals;

    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Section section;

    public Meals getMeals() {
        return meals;
    }

    public void setMeals(Meals meals) {
        this.meals = meals;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
