/*
 * Converts a ControlResponse, a response attached to a Control, into a data bean and back. Plain
 * answer values (text, date, number, boolean, JSON) are copied directly. Most referenced entities
 * travel as ids, while the control element, the file and the linked record travel as full nested
 * beans. fill reads the entity after the base fill. update resolves ids through the DAO singletons
 * and, for each nested bean, either updates the existing child or creates one. ControlBean builds
 * these beans through the entity constructor and merges them into a control's responses by uuid.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.common.TypeResponseDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.recipe.IngredientDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;
import com.seltaren.eezytrace.service.server.bean.data.core.FileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementBean;

import java.util.Date;

public class ControlResponseBean extends AbstractDataBean<ControlResponse> {
    private String textResponse;
    private Date dateResponse;
    private Float numResponse;
    private Boolean boolResponse;
    private Long surface;
    private Long section;
    /**
     * TypeResponse id. fill reads it without a null check, so every response must have a type.
     */
    private Integer typeResponse;
    /**
     * Nested bean rather than an id, as are controlElement and recordResponse. update either
     * updates the entity's existing child through it or creates a new one.
     */
    private FileBean file;
    private ControlElementBean controlElement;
    private Long ingredientResponse;
    private RecordBean recordResponse;
    private Long filter;
    /**
     * Name of an EnumElementList constant. In update it selects which of the type-specific id
     * fields below is resolved.
     */
    private String elementType;
    /**
     * fill sets this from the element's server id. update uses it only to decide whether to
     * resolve a reference, and reads the id itself from the type-specific field.
     */
    private Long element;
    private Long feedstock;
    private Long meals;
    private Long zone;
    private Long residual;
    private Long frequence;
    private Long thing;
    private Long recipe;
    private Long supplier;
    private String jsonResponse;

    public ControlResponseBean() {
    }

    /**
     * Wraps an existing entity; ControlBean uses this constructor for each response of a control.
     */
    public ControlResponseBean(ControlResponse reponse) throws PlatformException {
        super(reponse);
    }

    /**
     * Each optional reference is copied only when present, so otherwise the bean's field keeps its
     * previous value, which is null for a new bean.
     */
    @Override
    public void fill(ControlResponse response) throws PlatformException {
        super.fill(response);
        this.jsonResponse = response.getJsonResponse();
        this.textResponse = response.getTextResponse();
        this.dateResponse = response.getDateResponse();
        this.numResponse = response.getNumResponse();
        this.boolResponse = response.getBoolResponse();
        this.typeResponse = response.getTypeResponse().getId();
        if (response.getSurface() != null) {
            // Most references are exported with getIdOnServer, while section, filter and
            // typeResponse use getId. update looks each one up the same way it was exported.
            this.surface = response.getSurface().getIdOnServer();
        }
        // The control element, file and linked record are copied into fresh nested beans rather
        // than reduced to ids, so their contents travel with the response.
        if (response.getControlElement() != null) {
            this.controlElement = new ControlElementBean();
            this.controlElement.fill(response.getControlElement());
        }
        if (response.getSection() != null) {
            this.section = response.getSection().getId();
        }
        if (response.getFile() != null) {
            this.file = new FileBean(response.getFile());
        }
        if (response.getIngredientResponse() != null) {
            this.ingredientResponse = response.getIngredientResponse().getIdOnServer();
        }

        if (response.getFilter() != null) {
            this.filter = response.getFilter().getId();
        }
        // The enum is stored by name so that update can restore it with valueOf.
        if (response.getElementType() != null) {
            this.elementType = response.getElementType().name();
        }
        if (response.getFeedstock() != null) {
            this.feedstock = response.getFeedstock().getIdOnServer();
        }
        if (response.getMeals() != null) {
            this.meals = response.getMeals().getIdOnServer();
        }
        if (response.getZone() != null) {
            this.zone = response.getZone().getIdOnServer();
        }
        if (response.getResidual() != null) {
            this.residual = response.getResidual().getIdOnServer();
        }
        if (response.getFrequence() != null) {
            this.frequence = response.getFrequence().getIdOnServer();
        }
        if (response.getThing() != null) {
            this.thing = response.getThing().getIdOnServer();
        }
        if (response.getRecipe() != null) {
            this.recipe = response.getRecipe().getIdOnServer();
        }
        if (response.getSupplier() != null) {
            this.supplier = response.getSupplier().getIdOnServer();
        }
        if (response.getElement() != null) {
            this.element = response.getElement().getIdOnServer();
        }

        if(response.getRecordResponse() != null){
            this.recordResponse = new RecordBean();
            this.recordResponse.fill(response.getRecordResponse());
        }
    }

    /**
     * Answer values are copied unconditionally, so a null in the bean clears the entity's value. A
     * null reference id instead leaves the entity's reference unchanged.
     */
    @Override
    public ControlResponse update(ControlResponse entity) throws PlatformException {
        ControlResponse entity1 = super.update(entity);
        entity1.setJsonResponse(this.jsonResponse);
        entity1.setTextResponse(this.textResponse);
        entity1.setDateResponse(this.dateResponse);
        entity1.setNumResponse(this.numResponse);
        entity1.setBoolResponse(this.boolResponse);
        // typeResponse is looked up on every update, with no null check.
        entity1.setTypeResponse(TypeResponseDAO.getInstance().findById(this.typeResponse));
        if (this.surface != null) {
            entity1.setSurface(SurfaceDAO.getInstance().findByIdOnServer(this.surface));
        }
        if (this.section != null) {
            entity1.setSection(SectionDAO.getInstance().findById(this.section));
        }
        // An existing control element is updated in place and reassigned; when there is none, the
        // nested bean creates one. The file below follows the same pattern.
        if (this.controlElement != null) {
            ControlElement ctrlElement = entity1.getControlElement();
            if (ctrlElement != null) {
                ctrlElement = this.controlElement.update(ctrlElement);
            } else {
                ctrlElement = this.controlElement.create();
            }
            entity1.setControlElement(ctrlElement);
        }
        if (this.file != null) {
            File entityFile = entity1.getFile();
            if (entityFile != null) {
                entityFile = this.file.update(entityFile);
            } else {
                entityFile = this.file.create();
            }
            entity1.setFile(entityFile);
        }
        if (this.ingredientResponse != null) {
            entity1.setIngredientResponse(IngredientDAO.getInstance().findByIdOnServer(this.ingredientResponse));
        }
        if (this.filter != null) {
            entity1.setFilter(FilterDAO.getInstance().findById(this.filter));
        }
        // valueOf needs an exact EnumElementList name and throws otherwise. The switch runs only
        // when element is also non-null, and it reads the id from the field that matches the type.
        // For example, elementType "MEALS" with element and meals set assigns the Meals found by
        // the server id in meals and leaves feedstock, zone and the rest untouched. The three zone
        // kinds share one zone lookup, and a type with no case sets only the element type.
        if (this.elementType != null) {
            EnumElementList enumElementList = EnumElementList.valueOf(this.elementType);
            entity1.setElementType(enumElementList);

            if (this.element != null) {
                switch (enumElementList) {
                    case FEEDSTOCK:
                        entity1.setFeedstock(FeedstockDAO.getInstance().findByIdOnServer(this.feedstock));
                        break;
                    case MEALS:
                        entity1.setMeals(MealsDAO.getInstance().findByIdOnServer(this.meals));
                        break;
                    case ZONE_STANDARD:
                    case ZONE_STOCKAGE:
                    case ZONE_MOBILE:
                        entity1.setZone(ZoneDAO.getInstance().findByIdOnServer(this.zone));
                        break;
                    case RESIDUAL:
                        entity1.setResidual(ResidualDAO.getInstance().findByIdOnServer(this.residual));
                        break;
                    case FREQUENCE:
                        entity1.setFrequence(FrequenceDAO.getInstance().findByIdOnServer(this.frequence));
                        break;
                    case THING:
                        entity1.setThing(ThingDAO.getInstance().findByIdOnServer(this.thing));
                        break;
                    case RECIPE:
                        entity1.setRecipe(RecipeDAO.getInstance().findByIdOnServer(this.recipe));
                        break;
                    case SUPPLIER:
                        entity1.setSupplier(SupplierDAO.getInstance().findByIdOnServer(this.supplier));
                        break;
                }
            }
        }
        if (this.ingredientResponse != null) {
            entity1.setIngredientResponse(IngredientDAO.getInstance().findByIdOnServer(this.ingredientResponse));
        }

        // A linked record is updated in place only when its uuid equals the nested bean's uuid.
        // When there is no linked record, or the uuids differ, a new Record is created and
        // replaces the link, so this response no longer refers to the old record.
        if(this.recordResponse != null){
            if(entity1.getRecordResponse() != null && entity1.getRecordResponse().getUuid().compareTo(this.recordResponse.getUuid()) == 0){
                this.recordResponse.update(entity1.getRecordResponse());
            } else {
                Record record = this.recordResponse.create();
                entity1.setRecordResponse(record);
            }
        }

        return entity1;
    }

    @Override
    protected ControlResponse newInstance() throws PlatformException {
        return new ControlResponse();
    }

    public String getTextResponse() {
        return textResponse;
    }

    public void setTextResponse(String textResponse) {
        this.textResponse = textResponse;
    }

    public Date getDateResponse() {
        return dateResponse;
    }

    public void setDateResponse(Date dateResponse) {
        this.dateResponse = dateResponse;
    }

    public Float getNumResponse() {
        return numResponse;
    }

    public void setNumResponse(Float numResponse) {
        this.numResponse = numResponse;
    }

    public Boolean getBoolResponse() {
        return boolResponse;
    }

    public void setBoolResponse(Boolean boolResponse) {
        this.boolResponse = boolResponse;
    }

    public Long getSurface() {
        return surface;
    }

    public void setSurface(Long surface) {
        this.surface = surface;
    }

    public Long getSection() {
        return section;
    }

    public void setSection(Long section) {
        this.section = section;
    }

    public Integer getTypeResponse() {
        return typeResponse;
    }

    public void setTypeResponse(Integer typeResponse) {
        this.typeResponse = typeResponse;
    }

    /**
     * Returns the nested bean itself, so changes made through it reach the next update.
     */
    public FileBean getFile() {
        return file;
    }

    public void setFile(FileBean file) {
        this.file = file;
    }

    public ControlElementBean getControlElement() {
        return controlElement;
    }

    public void setControlElement(ControlElementBean controlElement) {
        this.controlElement = controlElement;
    }

    public Long getIngredientResponse() {
        return ingredientResponse;
    }

    public void setIngredientResponse(Long ingredientResponse) {
        this.ingredientResponse = ingredientResponse;
    }

    public RecordBean getRecordResponse() {
        return recordResponse;
    }

    public void setRecordResponse(RecordBean recordResponse) {
        this.recordResponse = recordResponse;
    }

    public Long getFilter() {
        return filter;
    }

    public void setFilter(Long filter) {
        this.filter = filter;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public Long getElement() {
        return element;
    }

    public void setElement(Long element) {
        this.element = element;
    }

    public Long getFeedstock() {
        return feedstock;
    }

    public void setFeedstock(Long feedstock) {
        this.feedstock = feedstock;
    }

    public Long getMeals() {
        return meals;
    }

    public void setMeals(Long meals) {
        this.meals = meals;
    }

    public Long getZone() {
        return zone;
    }

    public void setZone(Long zone) {
        this.zone = zone;
    }

    public Long getResidual() {
        return residual;
    }

    public void setResidual(Long residual) {
        this.residual = residual;
    }

    public Long getFrequence() {
        return frequence;
    }

    public void setFrequence(Long frequence) {
        this.frequence = frequence;
    }

    public Long getThing() {
        return thing;
    }

    public void setThing(Long thing) {
        this.thing = thing;
    }

    public Long getRecipe() {
        return recipe;
    }

    public void setRecipe(Long recipe) {
        this.recipe = recipe;
    }

    public Long getSupplier() {
        return supplier;
    }

    public void setSupplier(Long supplier) {
        this.supplier = supplier;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }


}
