/*
 * Carries one used ingredient between its entity and a flat bean, and writes it back. fill()
 * copies the entity's plain values, reduces its parent record and ingredient to their server ids,
 * and wraps each attached file in an IngredientUsedFileBean. update() reverses this: it resolves
 * those ids through the DAOs and merges the file beans into the entity's file list by uuid. Both
 * methods first delegate to AbstractDataBean, and update() modifies and returns the result of the
 * base update.
 */
package com.seltaren.eezytrace.service.server.bean.data.recipe;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.recipe.IngredientDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.recipe.IngredientUsedFile;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IngredientUsedBean extends AbstractDataBean<IngredientUsed>{

    private String name;
    private Date dlc;
    private Double quantity;
    private Double quantityFinal;
    private Double percentage;
    /**
     * Server id of the parent record, not the record itself; stays null when fill() finds no
     * parent.
     */
    private Long parentRecord;
    private String batchNumber;
    /**
     * Server id of the linked ingredient, resolved again through IngredientDAO in update().
     */
    private Long ingredient;
    private String unit;
    /**
     * Rebuilt in full by fill(); update() merges it into the entity's list instead of replacing
     * that list.
     */
    private List<IngredientUsedFileBean> ingredientsUsedFiles;

    // ----------------------------------------------------------------
    // [CONSTRUCTOR(S)]
    // ----------------------------------------------------------------

    public IngredientUsedBean(IngredientUsed entity) throws PlatformException {

        super(entity);

    }

    // ----------------------------------------------------------------
    // [METHOD(S)]
    // ----------------------------------------------------------------

    @Override
    public void fill(IngredientUsed ingredientUsed) throws PlatformException {

        super.fill(ingredientUsed);

        this.name = ingredientUsed.getName();
        this.dlc = ingredientUsed.getDlc();
        this.quantity = ingredientUsed.getQuantity();
        this.quantityFinal = ingredientUsed.getQuantityFinal();
        this.percentage = ingredientUsed.getPercentage();
        this.unit = ingredientUsed.getUnit();

        // A missing parent record or ingredient leaves the field untouched rather than clearing
        // it.
        if(ingredientUsed.getParentRecord() != null){
            this.parentRecord = ingredientUsed.getParentRecord().getIdOnServer();
        }

        if(ingredientUsed.getIngredient() != null){
            this.ingredient = ingredientUsed.getIngredient().getIdOnServer();
        }

        this.batchNumber = ingredientUsed.getBatchNumber();

        // The list is always replaced, so it is empty rather than null when the entity has no
        // files, and beans from an earlier fill are dropped.
        ingredientsUsedFiles = new ArrayList<>();

        if(ingredientUsed.getIngredientsUsedFiles() != null && !ingredientUsed.getIngredientsUsedFiles().isEmpty()){
            for (IngredientUsedFile ingredientFile : ingredientUsed.getIngredientsUsedFiles()) {
                IngredientUsedFileBean ingredientUsedFileBean = new IngredientUsedFileBean(ingredientFile);
                this.ingredientsUsedFiles.add(ingredientUsedFileBean);
            }
        }
    }

    @Override
    public IngredientUsed update(IngredientUsed ingredientUsed) throws PlatformException {

        // The base update's result is the instance that the rest of this method fills and returns.
        ingredientUsed = super.update(ingredientUsed);

        // Plain values are copied even when null, so a null in the bean clears the entity's value.
        ingredientUsed.setName(this.name);
        ingredientUsed.setDlc(this.dlc);
        ingredientUsed.setQuantity(this.quantity);
        ingredientUsed.setQuantityFinal(this.quantityFinal);
        ingredientUsed.setPercentage(this.percentage);
        ingredientUsed.setUnit(this.unit);

        // Reference ids are resolved only when set; a null id keeps the entity's current record or
        // ingredient.
        if(parentRecord != null){
            ingredientUsed.setParentRecord(RecordDAO.getInstance().findByIdOnServer(this.parentRecord));
        }

        if(ingredient != null){
            ingredientUsed.setIngredient(IngredientDAO.getInstance().findByIdOnServer(this.ingredient));
        }

        ingredientUsed.setBatchNumber(this.batchNumber);

        // Each file bean is matched to an existing entity file by uuid. A match is updated in
        // place; otherwise a new file entity is created, linked back and appended. Entity files
        // with no matching bean are kept, and nothing is merged when the entity's file list is
        // null.
        if(this.ingredientsUsedFiles != null && !this.ingredientsUsedFiles.isEmpty()) {
            for (IngredientUsedFileBean ingredientUsedFileBean : this.ingredientsUsedFiles) {
                boolean found = false;
                if(ingredientUsed.getIngredientsUsedFiles() != null){
                    for (IngredientUsedFile ingredientUsedFile : ingredientUsed.getIngredientsUsedFiles()) {
                        // Bean uuids are strings, so the entity's uuid is compared through
                        // toString(); compareTo returning 0 means the two strings are equal.
                        if (ingredientUsedFileBean.getUuid().compareTo(ingredientUsedFile.getUuid().toString()) == 0) {
                            ingredientUsedFileBean.update(ingredientUsedFile);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        IngredientUsedFile ingredientUsedFile = ingredientUsedFileBean.create();
                        // Sets the back-reference so the new file points at its owning ingredient.
                        ingredientUsedFile.setIngredientUsed(ingredientUsed);
                        ingredientUsed.getIngredientsUsedFiles().add(ingredientUsedFile);
                    }
                }
            }
        }

        return ingredientUsed;

    }

    @Override
    protected IngredientUsed newInstance() throws PlatformException {
        // Supplies a blank IngredientUsed of this bean's entity type.
        return new IngredientUsed();
    }

    // ----------------------------------------------------------------
    // [ACCESSOR(S)]
    // ----------------------------------------------------------------

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDlc() {
        return dlc;
    }

    public void setDlc(Date dlc) {
        this.dlc = dlc;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public Double getQuantityFinal() {
        return quantityFinal;
    }

    public void setQuantityFinal(Double quantityFinal) {
        this.quantityFinal = quantityFinal;
    }

    public Long getParentRecord() {
        return parentRecord;
    }

    public void setParentRecord(Long parentRecord) {
        this.parentRecord = parentRecord;
    }

    public Long getIngredient() {
        return ingredient;
    }

    public void setIngredient(Long ingredient) {
        this.ingredient = ingredient;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<IngredientUsedFileBean> getIngredientsUsedFiles() {
        return ingredientsUsedFiles;
    }

    public void setIngredientsUsedFiles(List<IngredientUsedFileBean> ingredientsUsedFiles) {
        this.ingredientsUsedFiles = ingredientsUsedFiles;
    }
}
