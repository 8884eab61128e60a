/*
 * Maps one concrete use of a recipe ingredient during production. Each row links to its
 * Ingredient, its RecipeProduced and a parent Record, and holds the amounts, unit, batch number
 * and dlc date recorded for that use. The one-argument constructor copies the planned label,
 * quantity, percentage and unit from an Ingredient into this row's own columns, so later changes
 * to the Ingredient do not alter them. Attached files are reached through a foreign collection
 * that ORMLite fills when the row is read.
 */
package com.seltaren.eezytrace.models.recipe;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.record.Record;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = IngredientUsed.TABLE_NAME)
public class IngredientUsed extends AbstractDataEntity {
    public static final String TABLE_NAME = "ingredient_used";

    /**
     * The private column constants can be used only inside this class. INGREDIENT_ID_JOIN_COLUMN,
     * DLC_DATE_COLUMN and the two timestamp columns are public.
     */
    private static final String RECORD_ID_JOIN_COLUMN = "parent_record_id";
    private static final String BATCH_NUMBER_ID_JOIN_COLUMN = "batch_number";
    public static final String INGREDIENT_ID_JOIN_COLUMN = "ingredient_id";
    private static final String RECIPE_PRODUCED_ID_JOIN_COLUMN = "recipe_produced_id";
    private static final String QUANTITY_FINAL_ID_JOIN_COLUMN = "quantity_final";
    public static final String DLC_DATE_COLUMN = "dlc";
    private static final String UNIT_COLUMN = "unit";
    public static final String CREATED_AT_JOIN_COLUMN = "created_at";
    public static final String UPDATED_AT_JOIN_COLUMN = "updated_at";

    /**
     * Non-null. The Ingredient constructor fills it from getLabel, which yields the empty string
     * when the ingredient has neither meal nor feedstock.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String name;

    /**
     * The recipe, ingredient and parentRecord links are all required, indexed and fetched with the
     * row on read. The Ingredient constructor sets only ingredient, so recipe and parentRecord
     * must be assigned before insert.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = RECIPE_PRODUCED_ID_JOIN_COLUMN, index = true)
    private RecipeProduced recipe;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = INGREDIENT_ID_JOIN_COLUMN, index = true)
    private Ingredient ingredient;

    /**
     * A Date here, whereas Ingredient.dlc is an Integer. The constructor does not derive one from
     * the other, so this stays null until set.
     */
    @DatabaseField(columnName = DLC_DATE_COLUMN, dataType = DataType.DATE)
    private Date dlc;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = RECORD_ID_JOIN_COLUMN, index = true)
    private Record parentRecord;

    @DatabaseField(canBeNull = false, dataType = DataType.DOUBLE_OBJ)
    private Double quantity;

    /**
     * Required column that the constructor leaves null, so it must be set before insert. Only
     * quantity is copied from the ingredient.
     */
    @DatabaseField(canBeNull = false, columnName = QUANTITY_FINAL_ID_JOIN_COLUMN, dataType = DataType.DOUBLE_OBJ)
    private Double quantityFinal;

    @DatabaseField(canBeNull = false, dataType = DataType.DOUBLE_OBJ)
    private Double percentage;

    @DatabaseField(columnName = BATCH_NUMBER_ID_JOIN_COLUMN, dataType = DataType.STRING)
    private String batchNumber;

    @DatabaseField(canBeNull = false, columnName = UNIT_COLUMN, dataType = DataType.STRING)
    private String unit;

    /**
     * Plain date columns with no automatic filling. Nothing in this class sets them, so they stay
     * null unless assigned.
     */
    @DatabaseField(columnName = CREATED_AT_JOIN_COLUMN, dataType = DataType.DATE)
    private Date createdAt;

    @DatabaseField(columnName = UPDATED_AT_JOIN_COLUMN, dataType = DataType.DATE)
    private Date updatedAt;

    /**
     * Has no initializer, so it is null on instances built here. ORMLite assigns its own
     * collection, lazily loaded by default, when the row comes from a DAO.
     */
    @ForeignCollectionField
    private Collection<IngredientUsedFile> ingredientsUsedFiles;

    public IngredientUsed() {
    }

    /**
     * Copies label, percentage, quantity and unit from the ingredient; a null ingredient throws
     * NullPointerException at the first call. quantityFinal, recipe and parentRecord remain null
     * and must be set before insert.
     */
    public IngredientUsed(Ingredient ingredient) {
        this.name = ingredient.getLabel();
        this.ingredient = ingredient;
        this.percentage = ingredient.getPercentage();
        this.quantity = ingredient.getQuantity();
        this.unit = ingredient.getUnit();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RecipeProduced getRecipe() {
        return recipe;
    }

    public void setRecipe(RecipeProduced recipe) {
        this.recipe = recipe;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = ingredient;
    }

    public Date getDlc() {
        return dlc;
    }

    public void setDlc(Date dlc) {
        this.dlc = dlc;
    }

    public Record getParentRecord() {
        return parentRecord;
    }

    public void setParentRecord(Record parentRecord) {
        this.parentRecord = parentRecord;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getQuantityFinal() {
        return quantityFinal;
    }

    public void setQuantityFinal(Double quantityFinal) {
        this.quantityFinal = quantityFinal;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Can return null for an instance that was not read through ORMLite.
     */
    public Collection<IngredientUsedFile> getIngredientsUsedFiles() {
        return ingredientsUsedFiles;
    }

    public void setIngredientsUsedFiles(Collection<IngredientUsedFile> ingredientsUsedFiles) {
        this.ingredientsUsedFiles = ingredientsUsedFiles;
    }
}
