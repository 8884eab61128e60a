/*
 * Maps a produced recipe to a bean of ids and plain values and back, including its used
 * ingredients. fill() copies the label, quantity and dates, reduces recipe and record to server
 * ids, and reduces user, site, section and tablet to local ids. It also wraps each used ingredient
 * in an IngredientUsedBean. update() resolves those ids through the matching DAOs and merges the
 * ingredient beans into the entity's list by uuid. A single update() therefore cascades through
 * the ingredients down to their files.
 */
package com.seltaren.eezytrace.service.server.bean.data.recipe;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.recipe.RecipeProduced;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecipeProducedBean extends AbstractDataBean<RecipeProduced> {

    /**
     * Rebuilt by fill(); update() merges it into the entity's list.
     */
    private List<IngredientUsedBean> ingredientsUsed;
    /**
     * Primitive int, so it defaults to 0 rather than null and update() always writes it.
     */
    private int quantity;
    /**
     * Server id of the recipe, looked up again with findByIdOnServer.
     */
    private Long recipe;
    /**
     * Local id of the user (getId), unlike the server ids kept for recipe and recipeRecord.
     */
    private Long user;
    private Long recipeRecord;

    private Date dlc;
    private Date dateOpen;
    private String label;

    /**
     * Site, section and tablet hold local ids; fill() requires site and tablet but not section.
     */
    private Long site;
    private Long section;
    private Long tablet;

    /**
     * Builds a bean without an entity; no fields are filled here.
     */
    public RecipeProducedBean(){

        super();

    }

    // ----------------------------------------------------------------
    // [CONSTRUCTOR(S)]
    // ----------------------------------------------------------------

    public RecipeProducedBean(RecipeProduced entity) throws PlatformException {

        super(entity);

    }

    // ----------------------------------------------------------------
    // [METHOD(S)]
    // ----------------------------------------------------------------

    @Override
    public void fill(RecipeProduced recipeProduced) throws PlatformException {

        super.fill(recipeProduced);

        this.label = recipeProduced.getLabel();
        this.quantity = recipeProduced.getQuantity();

        if(recipeProduced.getRecipe() != null) {
            this.recipe = recipeProduced.getRecipe().getIdOnServer();
        }

        // The user is taken by getId, while recipe and recipeRecord use getIdOnServer; update()
        // mirrors this with findById and findByIdOnServer.
        if(recipeProduced.getUser() != null){
            this.user = recipeProduced.getUser().getId();
        }

        if(recipeProduced.getRecipeRecord() != null){
            this.recipeRecord = recipeProduced.getRecipeRecord().getIdOnServer();
        }

        this.dateOpen = recipeProduced.getDateOpen();
        this.dlc = recipeProduced.getDlc();

        // Site and tablet are read without null checks, so the entity must have both; section is
        // optional.
        this.site = recipeProduced.getSite().getId();
        if(recipeProduced.getSection() != null) {
            this.section = recipeProduced.getSection().getId();
        }
        this.tablet = recipeProduced.getTablet().getId();

        // Always a fresh list, empty rather than null when the entity has no ingredients.
        ingredientsUsed = new ArrayList<>();

        if(recipeProduced.getIngredientsUsed() != null && !recipeProduced.getIngredientsUsed().isEmpty()){
            for (IngredientUsed ingredientUsed : recipeProduced.getIngredientsUsed()) {
                // Each ingredient gets its own bean built from its entity.
                IngredientUsedBean ingredientUsedBean = new IngredientUsedBean(ingredientUsed);
                this.ingredientsUsed.add(ingredientUsedBean);
            }
        }

    }

    @Override
    public RecipeProduced update(RecipeProduced recipeProduced) throws PlatformException {

        recipeProduced = super.update(recipeProduced);

        // Label, quantity and dates are written even when null, so the bean's values replace the
        // entity's.
        recipeProduced.setLabel(this.label);
        recipeProduced.setQuantity(this.quantity);

        recipeProduced.setDlc(this.dlc);
        recipeProduced.setDateOpen(this.dateOpen);

        // Site, tablet and user ids are Long but are narrowed with intValue() for their DAOs; for
        // example, 42L becomes 42. The section DAO takes the Long as is. Each lookup runs only for
        // a non-null id, otherwise the current reference is kept.
        if(site != null){
            recipeProduced.setSite(SiteDAO.getInstance().findById(this.site.intValue()));
        }

        if(section != null){
            recipeProduced.setSection(SectionDAO.getInstance().findById(this.section));
        }

        if(tablet != null){
            recipeProduced.setTablet(TabletDAO.getInstance().findById(this.tablet.intValue()));
        }

        if(recipe != null){
            recipeProduced.setRecipe(RecipeDAO.getInstance().findByIdOnServer(this.recipe));
        }

        if(user != null){
            recipeProduced.setUser(UserDAO.getInstance().findById(this.user.intValue()));
        }

        if(recipeRecord != null){
            // recipeRecord holds the server id, as set in fill()
            recipeProduced.setRecipeRecord(RecordDAO.getInstance().findByIdOnServer(this.recipeRecord));
        }

        // Each ingredient bean is matched to an entity ingredient by uuid string. A match is
        // updated in place, which also merges its files. An unmatched bean creates a new entity
        // that is linked back to this recipe and appended. The entity's list is iterated without a
        // null check, and entity ingredients with no matching bean are kept.
        if(this.ingredientsUsed != null && !this.ingredientsUsed.isEmpty()){
            for(IngredientUsedBean ingredientUsedBean : this.ingredientsUsed){
                boolean found = false;
                for(IngredientUsed ingredientUsed : recipeProduced.getIngredientsUsed()){
                    if(ingredientUsedBean.getUuid().compareTo(ingredientUsed.getUuid().toString()) == 0){
                        ingredientUsedBean.update(ingredientUsed);
                        found = true;
                        break;
                    }
                }
                if(!found){
                    IngredientUsed ingredientUsed = ingredientUsedBean.create();
                    // Back-reference so the new ingredient belongs to this produced recipe.
                    ingredientUsed.setRecipe(recipeProduced);
                    recipeProduced.getIngredientsUsed().add(ingredientUsed);
                }
            }
        }

        return recipeProduced;

    }

    @Override
    protected RecipeProduced newInstance() throws PlatformException {
        // Supplies a blank RecipeProduced of this bean's entity type.
        return new RecipeProduced();
    }

    // ----------------------------------------------------------------
    // [ACCESSOR(S)]
    // ----------------------------------------------------------------

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getRecipeRecord() {
        return recipeRecord;
    }

    public void setRecipeRecord(Long recipeRecord) {
        this.recipeRecord = recipeRecord;
    }

    public List<IngredientUsedBean> getIngredientsUsed() {
        return ingredientsUsed;
    }

    /**
     * Stores the list reference as given; a later update() merges whatever it then holds.
     */
    public void setIngredientsUsed(List<IngredientUsedBean> ingredientsUsed) {
        this.ingredientsUsed = ingredientsUsed;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Long getRecipe() {
        return recipe;
    }

    public void setRecipe(Long recipe) {
        this.recipe = recipe;
    }

    public Date getDlc() {
        return dlc;
    }

    public void setDlc(Date dlc) {
        this.dlc = dlc;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }

    public Long getSite() {
        return site;
    }

    public void setSite(Long site) {
        this.site = site;
    }

    public Long getSection() {
        return section;
    }

    public void setSection(Long section) {
        this.section = section;
    }

    public Long getTablet() {
        return tablet;
    }

    public void setTablet(Long tablet) {
        this.tablet = tablet;
    }
}
