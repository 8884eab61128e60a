/*
 * Maps a row of recipe_section linking a Recipe to a Section. Both columns are NOT NULL and
 * indexed, so lookups from either side can use an index.
 */
package com.seltaren.eezytrace.models.recipe;

import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making a Recipe available in a Section.
 */
@DatabaseTable(tableName = RecipeSection.TABLE_NAME)
public class RecipeSection extends AbstractAuditedDataEntity {

    public static final String TABLE_NAME = "recipe_section";
    public static final String RECIPE_ID_COLUMN = "recipe_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * Auto-refresh loads the whole Recipe when the row is read, but at depth 1 the Recipe's own
     * foreign fields hold only ids, so reading one join row costs one query per link.
     */
    @DatabaseField(canBeNull = false, columnName = RECIPE_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Recipe recipe;

    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Section section;

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
