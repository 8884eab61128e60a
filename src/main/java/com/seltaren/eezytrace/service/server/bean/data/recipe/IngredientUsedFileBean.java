/*
 * Converts a used ingredient's file link to and from a bean that holds only the file's server id.
 * fill() reads that id after the base fill, and update() resolves it back to a file entity through
 * FileDAO after the base update, then returns the updated entity.
 */
package com.seltaren.eezytrace.service.server.bean.data.recipe;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.models.recipe.IngredientUsedFile;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

public class IngredientUsedFileBean extends AbstractDataBean<IngredientUsedFile>{

    /**
     * Server id of the linked file, not a local id.
     */
    private Long file;

    // ----------------------------------------------------------------
    // [CONSTRUCTOR(S)]
    // ----------------------------------------------------------------

    public IngredientUsedFileBean(IngredientUsedFile entity) throws PlatformException {

        super(entity);

    }

    // ----------------------------------------------------------------
    // [METHOD(S)]
    // ----------------------------------------------------------------

    @Override
    public void fill(IngredientUsedFile ingredientUsedFile) throws PlatformException {

        super.fill(ingredientUsedFile);

        // getFile() is dereferenced without a check, so the entity must already have a file.
        this.file = ingredientUsedFile.getFile().getIdOnServer();

    }

    @Override
    public IngredientUsedFile update(IngredientUsedFile ingredientUsedFile) throws PlatformException {

        ingredientUsedFile = super.update(ingredientUsedFile);

        // Unlike the guarded lookups in IngredientUsedBean, this lookup always runs, so the file
        // is reassigned from the stored id on every update.
        ingredientUsedFile.setFile(FileDAO.getInstance().findByIdOnServer(this.file));

        return ingredientUsedFile;

    }

    @Override
    protected IngredientUsedFile newInstance() throws PlatformException {
        return new IngredientUsedFile();
    }

    // ----------------------------------------------------------------
    // [ACCESSOR(S)]
    // ----------------------------------------------------------------

    public Long getFile() {
        return file;
    }

    public void setFile(Long file) {
        this.file = file;
    }
}
