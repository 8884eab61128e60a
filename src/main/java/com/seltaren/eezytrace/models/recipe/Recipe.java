/*
 * Maps a recipe for one meal: bar code, recipe time, preservation temperature, conditioning, dlc,
 * free-text infos, unit and an ordered collection of sections. On a new instance the sections
 * start as an empty list. ORMLite replaces that list with its own collection when the recipe is
 * read from a DAO.
 */
package com.seltaren.eezytrace.models.recipe;

import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.meals.Meals;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = Recipe.TABLE_NAME)
public class Recipe extends AbstractAuditedDataComponentEntity {

    public static final String TABLE_NAME = "recipe";
    public static final String MEALS_ID_JOIN_COLUMN = "meals_id";
    public static final String RECIPE_TIME_COLUMN = "recipe_time";
    public static final String PRESERVATION_TEMPERATURE_COLUMN = "preservation_temperature";
    public static final String BAR_CODE_COLUMN = "bar_code";

    /**
     * Required but not auto-refreshed, so after a read only the meal's id is set.
     */
    @DatabaseField(foreign = true, columnName = MEALS_ID_JOIN_COLUMN, canBeNull = false)
    private Meals meals;

    @DatabaseField(columnName = BAR_CODE_COLUMN, dataType = DataType.STRING)
    private String barCode;

    /**
     * The wrapper types on this and the following numeric columns let each read back as null when
     * unset, rather than as zero.
     */
    @DatabaseField(columnName = RECIPE_TIME_COLUMN, dataType = DataType.LONG_OBJ)
    private Long recipeTime;

    @DatabaseField(columnName = PRESERVATION_TEMPERATURE_COLUMN, dataType = DataType.DOUBLE_OBJ)
    private Double preservationTemperature;

    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer conditioning;

    @DatabaseField(dataType = com.j256.ormlite.field.DataType.INTEGER_OBJ)
    private Integer dlc;

    @DatabaseField(dataType = DataType.STRING)
    private String infos;

    @DatabaseField(dataType = DataType.STRING)
    private String unit;

    /**
     * Starts as an empty ArrayList, so a freshly constructed Recipe returns an empty collection
     * rather than null. Adding to that initial list inserts no rows. On read, ORMLite assigns its
     * own collection, ordered by the id column.
     */
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<RecipeSection> recipeSections = new ArrayList<>();

    public Recipe() {
    }

    public Meals getMeals() {
        return meals;
    }

    public void setMeals(Meals meals) {
        this.meals = meals;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public Long getRecipeTime() {
        return recipeTime;
    }

    public void setRecipeTime(Long recipeTime) {
        this.recipeTime = recipeTime;
    }

    public Double getPreservationTemperature() {
        return preservationTemperature;
    }

    public void setPreservationTemperature(Double preservationTemperature) {
        this.preservationTemperature = preservationTemperature;
    }

    public Integer getConditioning() {
        return conditioning;
    }

    public void setConditioning(Integer conditioning) {
        this.conditioning = conditioning;
    }

    public String getInfos() {
        return infos;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Collection<RecipeSection> getRecipeSections() {
        return recipeSections;
    }

    /**
     * Replaces the collection outright. Null is accepted and is then returned by the getter.
     */
    public void setRecipeSections(Collection<RecipeSection> recipeSections) {
        this.recipeSections = recipeSections;
    }

    public Integer getDlc() {
        return dlc;
    }

    public void setDlc(Integer dlc) {
        this.dlc = dlc;
    }
}
