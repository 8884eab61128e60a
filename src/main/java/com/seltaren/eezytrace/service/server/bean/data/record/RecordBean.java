/*
 * Converts a Record to a transfer bean and back, on top of the common record fields handled by
 * AbstractRecordBean. fill reduces each linked reference (supplier, zone, meals and so on) to its
 * server-side id, and update resolves those ids through each DAO's findByIdOnServer. An optional
 * anomaly sheet travels as a nested AnomalySheetBean, and the record creation version is copied
 * both ways.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.recipe.IngredientDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.server.bean.data.AbstractRecordBean;
import com.google.common.collect.Lists;

public class RecordBean extends AbstractRecordBean  {

    /**
     * Each Long below is a server-side id from getIdOnServer, not a local id; null means no
     * reference or a field never filled.
     */
    private Long recipe;
    private Long ingredient;

    private Long frequence;
    private Long supplier;
    private Long zone;
    private Long feedstock;
    private Long element;
    private Long meals;
    private Long residual;
    private Long thing;
    private AnomalySheetBean anomalySheet;
    /**
     * A primitive, so it defaults to 0 when a bean is built without fill, and update then writes
     * that 0 to the entity.
     */
    private int recordCreationVersion;

    @Override
    public void fill(Record record) throws PlatformException {
        super.fill(record);
        // Each reference is copied only when present; a missing reference leaves the field as it
        // was, null on a fresh bean. A reference that exists but has no server id still stores
        // null.
        if(record.getSupplier() != null)
            supplier = record.getSupplier().getIdOnServer();
        if(record.getZone() != null)
            zone = record.getZone().getIdOnServer();
        if(record.getMeals() != null)
            meals = record.getMeals().getIdOnServer();
        if(record.getThing() != null)
            thing = record.getThing().getIdOnServer();
        if(record.getResidual() != null)
            residual = record.getResidual().getIdOnServer();
        if(record.getFeedstocks() != null)
            feedstock = record.getFeedstocks().getIdOnServer();
        if(record.getElement() != null)
            element = record.getElement().getIdOnServer();
        if(record.getFrequence() != null)
            frequence = record.getFrequence().getIdOnServer();
        if(record.getRecipe() != null)
            recipe = record.getRecipe().getIdOnServer();
        if(record.getIngredient() != null)
            ingredient = record.getIngredient().getIdOnServer();
        // The sheet goes into a new nested AnomalySheetBean; with no sheet the field keeps its
        // earlier value.
        if(record.getAnomalySheet() != null) {
            anomalySheet = new AnomalySheetBean();
            anomalySheet.fill(record.getAnomalySheet());
        }
        recordCreationVersion = record.getRecordCreationVersion();
    }

    @Override
    public Record update(Record entity) throws PlatformException {
        Record record = super.update(entity);
        // A null id leaves the entity's current reference in place, so update can add or change a
        // link but never clear one.
        if(supplier != null)
            record.setSupplier(SupplierDAO.getInstance().findByIdOnServer(supplier));
        if(zone != null)
            record.setZone(ZoneDAO.getInstance().findByIdOnServer(zone));
        if(meals != null)
            record.setMeals(MealsDAO.getInstance().findByIdOnServer(meals));
        if(residual != null)
            record.setResidual(ResidualDAO.getInstance().findByIdOnServer(residual));
        if(thing != null)
            record.setThing(ThingDAO.getInstance().findByIdOnServer(thing));
        if(feedstock != null)
            record.setFeedstocks(FeedstockDAO.getInstance().findByIdOnServer(feedstock));
        if(element != null)
            record.setElement(ElementDAO.getInstance().findByIdOnServer(element));
        if(frequence != null)
            record.setFrequence(FrequenceDAO.getInstance().findByIdOnServer(frequence));
        if(recipe != null)
            record.setRecipe(RecipeDAO.getInstance().findByIdOnServer(recipe));
        if(ingredient != null)
            record.setIngredient(IngredientDAO.getInstance().findByIdOnServer(ingredient));
        // When the bean carries a sheet, the entity's sheet list is replaced by a one-element
        // list: either the existing sheet updated from the bean, or a newly created one. Example:
        // with no sheet on the record, create builds one, setRecord links it back, and it is
        // wrapped in the list.
        if(anomalySheet != null) {
            if(record.getAnomalySheet() != null) {
                AnomalySheet aSheet = anomalySheet.update(record.getAnomalySheet());
                // Any other sheets in the existing list are dropped because the list is replaced,
                // not edited.
                record.setAnomalySheets(Lists.newArrayList(aSheet));
            } else {
                AnomalySheet aSheet = anomalySheet.create();
                // The back-reference is set only for a new sheet; an updated sheet keeps the
                // record it already had.
                aSheet.setRecord(record);
                record.setAnomalySheets(Lists.newArrayList(aSheet));
            }
        }
        // Written unconditionally, unlike the references above.
        record.setRecordCreationVersion(recordCreationVersion);
        return record;
    }

    @Override
    protected Record newInstance() throws PlatformException {
        return new Record();
    }

    public Long getFrequence() {
        return frequence;
    }

    public void setFrequence(Long frequence) {
        this.frequence = frequence;
    }

    public Long getSupplier() {
        return supplier;
    }

    public void setSupplier(Long supplier) {
        this.supplier = supplier;
    }

    public Long getZone() {
        return zone;
    }

    public void setZone(Long zone) {
        this.zone = zone;
    }

    public Long getFeedstock() {
        return feedstock;
    }

    public void setFeedstock(Long feedstock) {
        this.feedstock = feedstock;
    }


    public Long getElement() {
        return element;
    }

    public void setElement(Long element) {
        this.element = element;
    }

    public Long getMeals() {
        return meals;
    }

    public void setMeals(Long meals) {
        this.meals = meals;
    }

    public Long getResidual() {
        return residual;
    }

    public void setResidual(Long residual) {
        this.residual = residual;
    }

    public Long getThing() {
        return thing;
    }

    public void setThing(Long thing) {
        this.thing = thing;
    }

    public AnomalySheetBean getAnomalySheet() {
        return anomalySheet;
    }

    public void setAnomalySheet(AnomalySheetBean anomalySheet) {
        this.anomalySheet = anomalySheet;
    }

    public Long getRecipe() {
        return recipe;
    }

    public void setRecipe(Long recipe) {
        this.recipe = recipe;
    }

    public Long getIngredient() {
        return ingredient;
    }

    public void setIngredient(Long ingredient) {
        this.ingredient = ingredient;
    }

    public int getRecordCreationVersion() {
        return recordCreationVersion;
    }

    public void setRecordCreationVersion(int recordCreationVersion) {
        this.recordCreationVersion = recordCreationVersion;
    }
}
