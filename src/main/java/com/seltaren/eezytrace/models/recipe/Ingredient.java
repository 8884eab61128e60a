/*
 * Maps one ingredient line of a recipe: a required link to the recipe and optional links to a meal
 * or a feedstock, with quantity, unit, percentage and an optional dlc value. getLabel takes the
 * display name from whichever of the two links is set.
 */
package com.seltaren.eezytrace.models.recipe;

import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.meals.Meals;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Ingredient.TABLE_NAME)
public class Ingredient extends AbstractAuditedDataComponentEntity {

    public static final String TABLE_NAME = "ingredient";
    public static final String FEEDSTOCK_ID_JOIN_COLUMN = "feedstock_id";
    public static final String MEALS_ID_JOIN_COLUMN = "meals_id";
    public static final String RECIPE_ID_JOIN_COLUMN = "recipe_id";

    /**
     * Required but not auto-refreshed, so after a read only the recipe's id is filled in.
     */
    @DatabaseField(canBeNull = false, columnName = RECIPE_ID_JOIN_COLUMN, foreign = true)
    private Recipe recipe;

    /**
     * Feedstock and meals are both optional and fetched one level deep on read. Nothing here stops
     * both, or neither, from being set.
     */
    @DatabaseField(foreign = true, columnName = FEEDSTOCK_ID_JOIN_COLUMN, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Feedstock feedstock;

    @DatabaseField(foreign = true, columnName = MEALS_ID_JOIN_COLUMN, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Meals meals;

    @DatabaseField(canBeNull = false, dataType = DataType.DOUBLE_OBJ)
    private Double quantity;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String unit;

    /**
     * INTEGER_OBJ, so an unset value reads back as null rather than 0.
     */
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer dlc;

    @DatabaseField(canBeNull = false, dataType = DataType.DOUBLE_OBJ)
    private Double percentage;

    public Ingredient() {
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public Feedstock getFeedstock() {
        return feedstock;
    }

    public void setFeedstock(Feedstock feedstock) {
        this.feedstock = feedstock;
    }

    public Meals getMeals() {
        return meals;
    }

    public void setMeals(Meals meals) {
        this.meals = meals;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getDlc() {
        return dlc;
    }

    public void setDlc(Integer dlc) {
        this.dlc = dlc;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    @Override
    public String getLabel() {
        // Meals wins when both links are set, and the result is the empty string, not null, when
        // neither is set. For example, with meals null and a feedstock labelled "Flour", this
        // returns "Flour".
        return this.meals != null ? this.meals.getLabel() : feedstock != null ? feedstock.getLabel() : "";
    }
}
