package com.seltaren.eezytrace.database.dao.recipe;

import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.recipe.IngredientUsedFile;

/**
 * DAO of the files attached to used ingredients; synchronized by uuid.
 */
public class IngredientUsedFileDAO extends BaseDataDao<IngredientUsedFile> {

    private static IngredientUsedFileDAO mDao;

    private IngredientUsedFileDAO() {
    }

    public static IngredientUsedFileDAO getInstance() {
        if (mDao == null) {
            mDao = new IngredientUsedFileDAO();
        }
        return mDao;
    }
}
