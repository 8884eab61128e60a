/*
 * Mirrors a ControlResponse entity for the user interface and converts it back. fill copies the
 * entity's typed answers (text, JSON, date, number, boolean) and its optional links into fields.
 * update writes them onto an entity, and the parent's create gets a fresh ControlResponse from
 * newInstance, stamps the uuid, then runs update. The linked control travels as a ControlViewBean
 * and is resolved back to an entity through ControlDAO by its tablet id. The file travels as a
 * FileViewBean. getJoinedElement picks which linked object matches a given element type.
 */
package com.seltaren.eezytrace.beans.record;

import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;

import java.util.Date;

/**
 * Bean de vue (interface utilisateur) de réponse à un contrôle
 */
public class ControlResponseViewBean extends AbstractViewDataBean<ControlResponse> {
    private String textResponse; // Éventuelle réponse/commentaire
    private String jsonResponse; // JSON d'associations aux éléments possiblement lié à la réponse
    private Date dateResponse; // Éventuelle réponse de date
    private Float numResponse; // Éventuelle réponse numérique
    private Boolean boolResponse; // Éventuelle réponse vrai/faux
    private TypeResponse typeResponse; // Type de réponse

    private ControlViewBean control; // Le contrôle auquel répond ce bean
    private Surface surface; // Éventuelle surface associée
    private Section section; // Éventuelle section associée
    private FileViewBean file; // Éventuelle fichier associé
    private ControlElement controlElement; // Éventuel élément de contrôle associé
    private Record recordResponse; // Éventuel record associé à la réponse (si réponse sur enregistrement)

    private Filter filter; // Éventuel filtre utilisé pour l'élément
    private Element element; // Éventuel élément associé
    /**
     * getJoinedElement does not read this field; it takes its type as an argument.
     */
    private EnumElementList elementType; // Type d'entité associé
    private Feedstock feedstock; // Éventuelle matière première associée
    private Meals meals; // Eventuel repas associé
    private Zone zone; // Eventuelle zone associée
    private Residual residual; // Eventuel déchet associé
    private Frequence frequence; // Eventuelle fréquence associée
    /**
     * Like the links above, these are copied one-to-one by fill and update, and thing, recipe and
     * supplier are among the values getJoinedElement can return.
     */
    private Thing thing;
    private Recipe recipe;
    private Supplier supplier;
    private Ingredient ingredientResponse;

    /**
     * Implicitly runs the parent's no-argument constructor, so a bean made here starts with a
     * random UUID, which create later stamps on the new entity.
     */
    public ControlResponseViewBean() {
    }

    // Constructeur à partir d'une entité
    public ControlResponseViewBean(ControlResponse entity) throws PlatformException {
        // Unlike the no-argument path, this constructor chain generates no UUID in
        // AbstractViewDataBean, so uuid holds only what the entity supplies.
        super(entity);
    }

    // Remplit le bean depuis une entité
    @Override
    public void fill(ControlResponse entity) {
        // Runs first so idOnTablet and uuid are taken from the entity, each only when the entity's
        // value is non-null, before the response fields are copied.
        super.fill(entity);

        this.typeResponse = entity.getTypeResponse();
        this.textResponse = entity.getTextResponse();
        this.jsonResponse = entity.getJsonResponse();
        this.dateResponse = entity.getDateResponse();
        this.numResponse = entity.getNumResponse();
        this.boolResponse = entity.getBoolResponse();
        this.typeResponse = entity.getTypeResponse();
        // Links are plain reference assignments, so the bean and the entity point to the same
        // linked objects.
        this.surface = entity.getSurface();
        this.controlElement = entity.getControlElement();
        this.section = entity.getSection();
        // The file is wrapped in a new FileViewBean only when present. When the entity has no
        // file, this field keeps whatever it held before, so refilling a reused bean does not
        // clear an earlier file.
        if (entity.getFile() != null) {
            this.file = new FileViewBean(entity.getFile());
        }
        this.ingredientResponse = entity.getIngredientResponse();
        this.filter = entity.getFilter();
        this.elementType = entity.getElementType();
        this.feedstock = entity.getFeedstock();
        this.zone = entity.getZone();
        this.residual = entity.getResidual();
        this.frequence = entity.getFrequence();
        this.thing = entity.getThing();
        this.recipe = entity.getRecipe();
        this.supplier = entity.getSupplier();
        this.element = entity.getElement();
        this.meals = entity.getMeals();
        this.recordResponse = entity.getRecordResponse();
    }

    // Met à jour une entité à partir des informations de la vue
    @Override
    public ControlResponse update(ControlResponse entity) throws PlatformException {
        // The parent writes the bean's idOnTablet onto the entity, even when it is null, and
        // returns the same instance that the lines below populate.
        entity = super.update(entity);

        entity.setTextResponse(this.textResponse);
        entity.setJsonResponse(this.jsonResponse);
        entity.setDateResponse(this.dateResponse);
        entity.setNumResponse(this.numResponse);
        entity.setBoolResponse(this.boolResponse);
        entity.setTypeResponse(this.typeResponse);
        // The control is looked up again through ControlDAO by the control bean's idOnTablet, not
        // converted from the bean. A missing control bean or a null id clears the entity's
        // control. fill never sets control, so a bean built from an entity needs setControl before
        // update to keep that link.
        if (this.control != null && this.control.getIdOnTablet() != null) {
            entity.setControl(ControlDAO.getInstance().findById(this.control.getIdOnTablet()));
        } else {
            entity.setControl(null);
        }
        // These links are written unconditionally, so a null field in the bean erases the matching
        // link on the entity.
        entity.setSurface(this.surface);
        entity.setSection(this.section);
        entity.setControlElement(this.controlElement);
        // A null file bean clears the entity's file. Otherwise the file bean's create() builds the
        // file entity assigned here, and it does so on every update call.
        if (this.file != null) {
            entity.setFile(this.file.create());
        } else {
            entity.setFile(null);
        }
        entity.setIngredientResponse(this.ingredientResponse);
        entity.setFilter(this.filter);
        entity.setElementType(this.elementType);
        entity.setElement(this.element);
        entity.setFeedstock(this.feedstock);
        entity.setMeals(this.meals);
        entity.setZone(this.zone);
        entity.setResidual(this.residual);
        entity.setFrequence(this.frequence);
        entity.setThing(this.thing);
        entity.setRecipe(this.recipe);
        entity.setSupplier(this.supplier);
        entity.setIngredientResponse(this.ingredientResponse);
        entity.setRecordResponse(this.recordResponse);

        // Returns the entity it was given, which lets the parent's create hand back the instance
        // it just built.
        return entity;
    }

    // Création d'une nouvelle instance de l'entité
    @Override
    protected ControlResponse newInstance() throws PlatformException {
        // Called by the parent's create to get the blank entity. The uuid is set on it before
        // update fills the remaining fields.
        return new ControlResponse();
    }

    // Accesseurs
    public String getTextResponse() {
        return textResponse;
    }

    public void setTextResponse(String textResponse) {
        this.textResponse = textResponse;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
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

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public TypeResponse getTypeResponse() {
        return typeResponse;
    }

    public void setTypeResponse(TypeResponse typeResponse) {
        this.typeResponse = typeResponse;
    }

    public FileViewBean getFile() {
        return file;
    }

    public void setFile(FileViewBean file) {
        this.file = file;
    }

    public ControlElement getControlElement() {
        return this.controlElement;
    }

    public void setControlElement(ControlElement controlElement) {
        this.controlElement = controlElement;
    }

    public Record getRecordResponse() {
        return this.recordResponse;
    }

    public void setRecordResponse(Record record) {
        this.recordResponse = record;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public EnumElementList getElementType() {
        return elementType;
    }

    public void setElementType(EnumElementList elementType) {
        this.elementType = elementType;
    }

    public ControlViewBean getControl() {
        return control;
    }

    public void setControl(ControlViewBean control) {
        this.control = control;
    }

    public Ingredient getIngredientResponse() {
        return ingredientResponse;
    }

    public void setIngredientResponse(Ingredient ingredientResponse) {
        this.ingredientResponse = ingredientResponse;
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

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public Residual getResidual() {
        return residual;
    }

    public void setResidual(Residual residual) {
        this.residual = residual;
    }

    public Frequence getFrequence() {
        return frequence;
    }

    public void setFrequence(Frequence frequence) {
        this.frequence = frequence;
    }

    public Thing getThing() {
        return thing;
    }

    public void setThing(Thing thing) {
        this.thing = thing;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public Element getElement() { return element; }

    public void setElement(Element element) { this.element = element; }

    /**
     * Returns the linked object for an element type. A null type gives the generic element, the
     * three zone kinds share the zone field, and any constant not listed yields null. For example,
     * ZONE_MOBILE returns zone and FEEDSTOCK returns feedstock, and either may be null if that
     * link is unset.
     */
    public AbstractAuditedDataComponentEntity getJoinedElement(EnumElementList type) {
        AbstractAuditedDataComponentEntity joinedElement = null;

        // The null check has to come before the switch, because switching on a null enum reference
        // throws a NullPointerException.
        if (type == null) {
            joinedElement = this.element;
        } else {
            switch (type) {
                case FEEDSTOCK:
                    joinedElement = this.feedstock;
                    break;
                case MEALS:
                    joinedElement = this.meals;
                    break;
                case ZONE_STANDARD:
                case ZONE_STOCKAGE:
                case ZONE_MOBILE:
                    joinedElement = this.zone;
                    break;
                case RESIDUAL:
                    joinedElement = this.residual;
                    break;
                case FREQUENCE:
                    joinedElement = this.frequence;
                    break;
                case THING:
                    joinedElement = this.thing;
                    break;
                case RECIPE:
                    joinedElement = this.recipe;
                    break;
                case SUPPLIER:
                    joinedElement = this.supplier;
                    break;
            }
        }

        return joinedElement;
    }
}
