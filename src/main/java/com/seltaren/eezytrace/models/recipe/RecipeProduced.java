/*
 * Maps one production run of a recipe to the recipe_produced table through ORMLite annotations,
 * linking it to the recipe, the record it was traced in, the ingredients consumed, and the client,
 * site, tablet, optional section and user involved. The tablet-based constructor derives site and
 * client by walking tablet to site to client, so those three agree whenever that constructor is
 * used. Every field marked canBeNull = false must be set before the row is created, because the
 * column is declared NOT NULL and the database rejects the insert otherwise.
 */
package com.seltaren.eezytrace.models.recipe;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Record;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = RecipeProduced.TABLE_NAME)
public class RecipeProduced extends AbstractDataEntity {

    public static final String TABLE_NAME = "recipe_produced";

    /**
     * The public column-name constants can be used to build queries against this table;
     * RECIPE_FIELD_NAME, CREATION_DATE_COLUMN and DLC_DATE_COLUMN are private, so only the
     * annotations in this class refer to them.
     */
    private static final String RECIPE_FIELD_NAME = "recipe_id";
    public static final String CLIENT_ID_FIELD_NAME = "client_id";
    public static final String USER_ID_COLUMN_NAME = "user_id";

    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String SECTION_ID_COLUMN_NAME = "section_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    private static final String CREATION_DATE_COLUMN = "creation_date";
    private static final String DLC_DATE_COLUMN = "recipe_dlc";
    public static final String RECIPE_RECORD_FIELD_NAME = "recipe_record_id";

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String label;

    /**
     * Required and indexed; foreignAutoRefresh makes ORMLite load the whole Record when this row
     * is read, not just its id.
     */
    @DatabaseField(columnName = RECIPE_RECORD_FIELD_NAME, canBeNull = false, foreign = true, index = true, foreignAutoRefresh = true)
    private Record recipeRecord;

    /**
     * Not a column of this table: ORMLite fills it with the IngredientUsed rows whose foreign key
     * points at this row, and it stays null on an instance built by hand until set.
     */
    @ForeignCollectionField()
    private Collection<IngredientUsed> ingredientsUsed;

    /**
     * Primitive int, so a production whose quantity was never set is stored as 0, not NULL.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int quantity;

    @DatabaseField(columnName = RECIPE_FIELD_NAME, canBeNull = false, foreign = true, index = true, foreignAutoRefresh = true)
    private Recipe recipe;

    /**
     * Stored in the creation_date column and required, yet no constructor fills it, so setDateOpen
     * must be called before insert.
     */
    @DatabaseField(columnName = CREATION_DATE_COLUMN, dataType = DataType.DATE, canBeNull = false)
    private Date dateOpen;

    @DatabaseField(columnName = CLIENT_ID_FIELD_NAME, foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private Client client;

    @DatabaseField(columnName = SITE_ID_COLUMN_NAME, foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private Site site;

    @DatabaseField(columnName = TABLET_ID_COLUMN_NAME, foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private Tablet tablet;

    /**
     * The only location link allowed to be NULL, with its own named index.
     */
    @DatabaseField(columnName = SECTION_ID_COLUMN_NAME, foreign = true, canBeNull = true, foreignAutoRefresh = true, indexName = "recipe_produced_section_id_idx")
    private Section section;

    /**
     * Unlike the other foreign fields this one is not auto-refreshed, so after a query only the
     * user's id is filled in.
     */
    @DatabaseField(columnName = USER_ID_COLUMN_NAME, foreign = true, canBeNull = false)
    private User user;

    /**
     * Required and stored as recipe_dlc; nothing sets it by default.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = DLC_DATE_COLUMN)
    private Date dlc;

    /**
     * ORMLite needs a no-argument constructor to build instances for rows it reads back.
     */
    public RecipeProduced() {
    }

    /**
     * The tablet must be non-null with a site that is non-null, or this throws a
     * NullPointerException; site is assigned before client because client is read from it. Label,
     * recipe, record, dates and quantity are left for the setters.
     */
    public RecipeProduced(Tablet tablet, Section section, User userOpen) {
        this();
        this.tablet = tablet;
        this.site = tablet.getSite();
        this.client = site.getClient();
        this.section = section;
        this.user = userOpen;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Record getRecipeRecord() {
        return recipeRecord;
    }

    public void setRecipeRecord(Record recipeRecord) {
        this.recipeRecord = recipeRecord;
    }

    public Collection<IngredientUsed> getIngredientsUsed() {
        return ingredientsUsed;
    }

    public void setIngredientsUsed(Collection<IngredientUsed> ingredientsUsed) {
        this.ingredientsUsed = ingredientsUsed;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getDlc() {
        return dlc;
    }

    public void setDlc(Date dlc) {
        this.dlc = dlc;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }
}
