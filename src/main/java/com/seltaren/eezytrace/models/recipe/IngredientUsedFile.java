/*
 * Maps a row of ingredient_used_file that attaches a File to an IngredientUsed. Both links are
 * required, and on read only the File is loaded whole.
 */
package com.seltaren.eezytrace.models.recipe;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.File;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * File (photo) attached to an ingredient used in a production.
 */
@DatabaseTable(tableName = IngredientUsedFile.TABLE_NAME)
public class IngredientUsedFile extends AbstractDataEntity {

    public static final String TABLE_NAME = "ingredient_used_file";
    public static final String INGREDIENT_USED_ID_COLUMN = "ingredient_used_id";
    public static final String FILE_ID_COLUMN = "file_id";

    /**
     * Neither indexed nor auto-refreshed: a loaded row holds an IngredientUsed with only its id
     * set.
     */
    @DatabaseField(canBeNull = false, columnName = INGREDIENT_USED_ID_COLUMN, foreign = true)
    private IngredientUsed ingredientUsed;

    /**
     * Refreshed one level deep on read, so the File's own fields are ready while its foreign
     * objects carry ids only.
     */
    @DatabaseField(canBeNull = false, columnName = FILE_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private File file;

    public void setIngredientUsed(IngredientUsed ingredientUsed) {
        this.ingredientUsed = ingredientUsed;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
