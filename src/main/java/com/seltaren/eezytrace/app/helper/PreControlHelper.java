/*
 * Saves the element chosen in a record's pre-record phase, together with the control that carries
 * it, and keeps the control's in-memory responses, state and editability in step with it.
 * createControl reads a control's ELEMENT response and passes the entity to one of the per-type
 * save methods. Each save method may swap the entity for a stored one found by label.
 * createControl then rewrites the response with the resolved entity through
 * createOrUpdateResponses, attaches that entity to the record through setElementInRecord, and
 * writes the control, its responses and, for a main element, the record in one database
 * transaction. The other public methods work on ControlViewBean and RecordViewBean objects: they
 * edit or delete the first response, change a control's state, and decide whether pre-record
 * controls are complete or may still change.
 */
package com.seltaren.eezytrace.app.helper;

import android.support.annotation.NonNull;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.common.TypeResponseDAO;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementSectionDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockSectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealSectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeSectionDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualSectionDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingSectionDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.recipe.RecipeSection;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Static-only helper whose only field is the logger; storage is reached through each DAO's
 * getInstance singleton.
 */
public final class PreControlHelper {

    /**
     * Used only by checkIfControlCanChangeValue, to log a PlatformException before that method
     * answers false.
     */
    private static final Logger mLogger = Logger.getLogger(PreControlHelper.class);

    /**
     * Appends the type control's id to "preRecord", so a control whose type control has id 12 gets
     * "preRecord12". Controls that share a type control therefore share a tag, and a null type
     * control throws NullPointerException.
     */
    public static String getTabTag(ControlViewBean ctrl) {
        return "preRecord" + ctrl.getTypeControl().getId();
    }

    /**
     * Saves objControl and its responses and links the chosen element to objRecord, changing both
     * objects in place. The element itself is saved through the save methods before the
     * transaction starts, so those writes are not part of it.
     */
    public static void createControl(final Control objControl, final Record objRecord) throws PlatformException {
        // Starts true and is cleared below unless the control is main and an element was resolved.
        // The transaction writes the record only when this flag is still true.
        boolean updateRecord = true;
        EnumElementList elementType = null;
        AbstractAuditedDataComponentEntity entityWithSameLabel = null;
        Filter filter = null;
        // Read once, before the view bean round trip, so the later record checks use the control's
        // own flag.
        boolean isMainElementOfQuestion = objControl.isMain();

        // A control with no element list skips all element handling. entityWithSameLabel then
        // stays null, so the record is never written for it.
        if (objControl.getElementList() != null) {
            // The response helpers work on view beans, so the control is copied into one here and
            // copied back into objControl with update at the end of this block.
            ControlViewBean controlViewBean = new ControlViewBean();
            controlViewBean.fill(objControl);

            // The ELEMENT response is a map keyed "elementType", "element" and "filter". When the
            // map is null all three locals stay null and nothing is saved, yet a response map with
            // null entries is still written below.
            Map<String, Object> preRecordResponseMap = (Map<String, Object>) ControlHelper.getResponse(controlViewBean, TypeResponse.EnumTypeResponse.ELEMENT);
            if (preRecordResponseMap != null) {
                elementType = (EnumElementList) preRecordResponseMap.get("elementType");
                entityWithSameLabel = (AbstractAuditedDataComponentEntity) preRecordResponseMap.get("element");
                filter = (Filter) preRecordResponseMap.get("filter");
            }
            // A known element type selects the typed save method. Each method may return a
            // different, already stored instance found by label; it replaces the local, so both
            // the response and the record point at the stored instance.
            if (entityWithSameLabel != null && elementType != null) {
                switch (elementType) {
                    case MEALS:
                        entityWithSameLabel = saveMeals((Meals) entityWithSameLabel);
                        break;
                    case RESIDUAL:
                        entityWithSameLabel = saveResidual((Residual) entityWithSameLabel);
                        break;
                    case FEEDSTOCK:
                        entityWithSameLabel = saveFeedstock((Feedstock) entityWithSameLabel);
                        break;
                    case THING:
                        entityWithSameLabel = saveThing((Thing) entityWithSameLabel);
                        break;
                    case RECIPE:
                        entityWithSameLabel = saveRecipe((Recipe) entityWithSameLabel);
                        break;
                    case ZONE_MOBILE:
                    case ZONE_STANDARD:
                    case ZONE_STOCKAGE:
                        entityWithSameLabel = saveZone((Zone) entityWithSameLabel);
                        break;
                    case FREQUENCE:
                        entityWithSameLabel = saveFrequence((Frequence) entityWithSameLabel);
                        break;
                    case SUPPLIER:
                        entityWithSameLabel = saveSupplier((Supplier) entityWithSameLabel);
                        break;
                    default:
                        // Reached when elementType is a value the cases above do not list. The
                        // exception stops the method before anything is written to the database.
                        throw new PlatformException(CodeException.TODO_UNMANAGED, "Unmanaged element class : " + entityWithSameLabel.getClass());
                }
            } else if (entityWithSameLabel != null) {
                entityWithSameLabel = saveElement((Element) entityWithSameLabel, controlViewBean);
            }

            // The response map is rebuilt from the resolved entity, and getMapUpdateResponses
            // recomputes elementType from that entity. Passing false keeps the change in the view
            // bean, and controlViewBean.update then copies the view bean back into objControl
            // before the transaction runs.
            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, getMapUpdateResponses(filter, entityWithSameLabel));
            createOrUpdateResponses(controlViewBean, responseBean.getTypeResponse(), responseBean.getValueResponse(), false);
            // Uses the elementType read from the original response map, not the one recomputed by
            // getMapUpdateResponses.
            setElementInRecord(objRecord, elementType, entityWithSameLabel, isMainElementOfQuestion);
            controlViewBean.update(objControl);

        }

        // Example: a main control that resolved a supplier keeps updateRecord true; a non-main
        // control, or a main control whose response held no element, sets it false.
        if (!isMainElementOfQuestion || entityWithSameLabel == null) {
            updateRecord = false;
        }

        try {
            // ORMLite's TransactionManager.callInTransaction commits when the callable returns and
            // rolls back when it throws. The control, its responses and the record are therefore
            // written together or not at all.
            ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();
            // Copied into a final local because the anonymous Callable can capture only final or
            // effectively final variables.
            final boolean shouldUpdateRecord = updateRecord;

            TransactionManager.callInTransaction(connSource,
                    new Callable<Control>() {
                        @Override
                        public Control call() throws Exception {
                            // The control is saved first so that each response saved below can
                            // reference it through setControl.
                            ControlDAO.getInstance().createOrUpdate(objControl);
                            Collection<ControlResponse> controlResponses = objControl.getResponses();
                            if (controlResponses != null && !controlResponses.isEmpty()) {
                                // Each response gets its back-reference set, is saved, and is
                                // passed to SynchroParamHelper.createBy. A null or empty
                                // collection skips the loop.
                                for (ControlResponse controlResponse : controlResponses) {
                                    controlResponse.setControl(objControl);
                                    ControlResponseDAO.getInstance().createOrUpdate(controlResponse);
                                    SynchroParamHelper.createBy(controlResponse);
                                }
                            }
                            if (shouldUpdateRecord) {
                                RecordDAO.getInstance().createOrUpdate(objRecord);
                            }
                            return objControl;
                        }
                    });
        } catch (SQLException sqle) {
            // SQL failures from the transaction are rethrown as a DatabaseException with the
            // DATABASE_UPDATE code.
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during create control PRE_RECORD", sqle);
        }
    }

    /**
     * Does nothing unless the control is main and the entity is non-null. Otherwise the entity
     * goes into the record field that matches elementType and becomes the session's current
     * element through SessionApplication. A null elementType stores it as a generic Element; a
     * type outside the listed cases only updates the session.
     */
    public static void setElementInRecord(Record objRecord, EnumElementList elementType, AbstractAuditedDataComponentEntity entityWithSameLabel, boolean isMainElementOfQuestion) {
        if (isMainElementOfQuestion && entityWithSameLabel != null) {
            if (elementType != null) {
                switch (elementType) {
                    case MEALS:
                        objRecord.setMeals((Meals) entityWithSameLabel);
                        break;
                    case RESIDUAL:
                        objRecord.setResidual((Residual) entityWithSameLabel);
                        break;
                    case FEEDSTOCK:
                        objRecord.setFeedstocks((Feedstock) entityWithSameLabel);
                        break;
                    case THING:
                        objRecord.setThing((Thing) entityWithSameLabel);
                        break;
                    case RECIPE:
                        objRecord.setRecipe((Recipe) entityWithSameLabel);
                        break;
                    case ZONE_MOBILE:
                    case ZONE_STANDARD:
                    case ZONE_STOCKAGE:
                        objRecord.setZone((Zone) entityWithSameLabel);
                        break;
                    case FREQUENCE:
                        objRecord.setFrequence((Frequence) entityWithSameLabel);
                        break;
                    case SUPPLIER:
                        objRecord.setSupplier((Supplier) entityWithSameLabel);
                        break;
                    default:
                        break;
                }
            } else {
                objRecord.setElement((Element) entityWithSameLabel);
            }
            SessionApplication.getInstance().setElement(entityWithSameLabel);
        }
    }


    /**
     * Returns the supplier that responses should use. For a new or updated supplier, that is a
     * stored supplier with the same label if one is found; in every other case it is objSupplier
     * itself, saved with the current time as its edited date.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveSupplier(@NonNull Supplier objSupplier) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        // Only a supplier with no id, or with isUpdated true, is matched by label against stored
        // suppliers. Any other supplier goes straight to the else branch below.
        if (objSupplier.getId() == null || objSupplier.isUpdated()) {
            Supplier existSupplier = SupplierDAO.getInstance().findByLabelAndWithIdOnServer(objSupplier.getLabel());
            if (existSupplier != null) {
                // The stored supplier takes the incoming edited date only when one is set;
                // otherwise it keeps its own. objSupplier itself is never saved on this path.
                if (objSupplier.getEditedDate() != null) {
                    existSupplier.setEditedDate(objSupplier.getEditedDate());
                }
                SupplierDAO.getInstance().createOrUpdate(existSupplier);
                return existSupplier;
            } else {
                // No match was found, so the incoming supplier is saved as it stands, with the
                // current time as its edited date.
                objSupplier.setEditedDate(new Date());
                SupplierDAO.getInstance().createOrUpdate(objSupplier);
            }
        } else {
            // A stored supplier with isUpdated false is saved again with the current time as its
            // edited date, without any label lookup.
            objSupplier.setEditedDate(new Date());
            SupplierDAO.getInstance().createOrUpdate(objSupplier);
        }
        entityWithSameLabel = objSupplier;
        return entityWithSameLabel;
    }

    /**
     * Same flow as saveSupplier, applied to Frequence through FrequenceDAO. A matching stored
     * frequence is updated and returned in place of the argument.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveFrequence(@NonNull Frequence objFrequence) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        if (objFrequence.getId() == null || objFrequence.isUpdated()) {
            Frequence existFrequence = FrequenceDAO.getInstance().findByLabelAndWithIdOnServer(objFrequence.getLabel());
            if (existFrequence != null) {
                if (objFrequence.getEditedDate() != null) {
                    existFrequence.setEditedDate(objFrequence.getEditedDate());
                }
                FrequenceDAO.getInstance().createOrUpdate(existFrequence);
                return existFrequence;
            } else {
                objFrequence.setEditedDate(new Date());
                FrequenceDAO.getInstance().createOrUpdate(objFrequence);
            }
        } else {
            objFrequence.setEditedDate(new Date());
            FrequenceDAO.getInstance().createOrUpdate(objFrequence);
        }
        entityWithSameLabel = objFrequence;
        return entityWithSameLabel;
    }

    /**
     * Same flow as saveSupplier, except that the label lookup also passes objZone.getType(). Two
     * zones with the same label but different types therefore do not match.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveZone(@NonNull Zone objZone) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        if (objZone.getId() == null || objZone.isUpdated()) {
            Zone existZone = ZoneDAO.getInstance().findByLabelAndWithIdOnServer(objZone.getLabel(), objZone.getType());
            if (existZone != null) {
                if (objZone.getEditedDate() != null) {
                    existZone.setEditedDate(objZone.getEditedDate());
                }
                ZoneDAO.getInstance().createOrUpdate(existZone);
                return existZone;
            } else {
                objZone.setEditedDate(new Date());
                ZoneDAO.getInstance().createOrUpdate(objZone);
            }
        } else {
            objZone.setEditedDate(new Date());
            ZoneDAO.getInstance().createOrUpdate(objZone);
        }
        entityWithSameLabel = objZone;
        return entityWithSameLabel;
    }

    /**
     * Same as saveSupplier, and also carries the recipe's section links. When a stored recipe
     * matches, it gains a relation to each incoming section it lacks; when none matches, objRecipe
     * and its own section relations are saved.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveRecipe(@NonNull Recipe objRecipe) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;
        if (objRecipe.getId() == null || objRecipe.isUpdated()) {
            Recipe recipeExist = RecipeDAO.getInstance().findByLabelAndWithIdOnServer(objRecipe.getLabel());
            if (recipeExist != null) {
                if (objRecipe.getEditedDate() != null) {
                    recipeExist.setEditedDate(objRecipe.getEditedDate());
                }

                Collection<RecipeSection> objRecipeSections = objRecipe.getRecipeSections();
                if (objRecipeSections != null && !objRecipeSections.isEmpty()) {
                    Section section;
                    RecipeSection recipeSection;
                    RecipeSection newRecipeSection;
                    boolean updatedRecipeSection = false;
                    // Each incoming section is reloaded by id, and a new relation to the stored
                    // recipe is created only when findRelation finds none, so repeated calls add
                    // no duplicates. Example: incoming sections A and B with the stored recipe
                    // already linked to A produce one new RecipeSection, for B.
                    for (RecipeSection objRecipeSection : objRecipeSections) {
                        section = SectionDAO.getInstance().findById(objRecipeSection.getSection().getId());
                        recipeSection = RecipeSectionDAO.getInstance().findRelation(recipeExist, section);

                        if (recipeSection == null) {
                            newRecipeSection = new RecipeSection();
                            newRecipeSection.setRecipe(recipeExist);
                            newRecipeSection.setSection(section);
                            updatedRecipeSection = true;
                            RecipeSectionDAO.getInstance().createOrUpdate(newRecipeSection);
                        }
                    }
                    // The stored recipe is flagged updated only when at least one relation was
                    // added, and that flag is written by the save that follows.
                    if (updatedRecipeSection) {
                        recipeExist.setUpdated(true);
                    }
                }
                RecipeDAO.getInstance().createOrUpdate(recipeExist);
                return recipeExist;
            } else {
                // The recipe is saved before its sections so that the relations refer to a stored
                // recipe.
                objRecipe.setEditedDate(new Date());
                RecipeDAO.getInstance().createOrUpdate(objRecipe);
                Collection<RecipeSection> recipeSections = objRecipe.getRecipeSections();
                if (recipeSections != null && !recipeSections.isEmpty()) {
                    RecipeSection recipeSectionToFound;
                    for (RecipeSection recipeSection : recipeSections) {
                        // Copying the id of an existing relation lets createOrUpdate target that
                        // row instead of adding a second one for the same recipe and section.
                        recipeSectionToFound = RecipeSectionDAO.getInstance().findRelation(objRecipe, recipeSection.getSection());
                        if (recipeSectionToFound != null) {
                            recipeSection.setId(recipeSectionToFound.getId());
                        }
                        recipeSection.setRecipe(objRecipe);
                        RecipeSectionDAO.getInstance().createOrUpdate(recipeSection);
                    }
                }
            }
        } else {
            // A recipe with an id and isUpdated false is saved alone, and its sections are left
            // untouched.
            objRecipe.setEditedDate(new Date());
            RecipeDAO.getInstance().createOrUpdate(objRecipe);
        }
        entityWithSameLabel = objRecipe;
        return entityWithSameLabel;
    }

    /**
     * Same as saveRecipe but for generic elements, with two more steps. A matched stored element
     * receives the incoming tags through ElementHelper.setTags. A new element gets a client and an
     * element list when it lacks them, the list taken from controlViewBean's type control.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveElement(@NonNull Element objElement, @NonNull ControlViewBean controlViewBean) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        if (objElement.getId() == null || objElement.isUpdated()) {
            Element existElement = ElementDAO.getInstance().findByLabelAndWithIdOnServer(objElement.getLabel());
            if (existElement != null) {
                if (objElement.getEditedDate() != null) {
                    existElement.setEditedDate(objElement.getEditedDate());
                }
                // Tags are applied only when the incoming tag is non-null and non-empty, so an
                // empty tag leaves the stored element's tags as they are here.
                if (objElement.getTag() != null && !objElement.getTag().isEmpty()) {
                    ElementHelper.setTags(existElement, objElement.getTag());
                }
                Collection<ElementSection> objElementSections = objElement.getElementSections();
                if (objElementSections != null && !objElementSections.isEmpty()) {
                    Section section;
                    ElementSection elementSection;
                    ElementSection newElementSection;
                    boolean updatedElementSection = false;
                    for (ElementSection objElementSection : objElementSections) {
                        section = SectionDAO.getInstance().findById(objElementSection.getSection().getId());
                        // Unlike the recipe, thing, feedstock, residual and meals variants, this
                        // one skips a section id that findById cannot resolve instead of passing
                        // null to findRelation.
                        if (section != null) {
                            elementSection = ElementSectionDAO.getInstance().findRelation(existElement, section);

                            if (elementSection == null) {
                                newElementSection = new ElementSection();
                                newElementSection.setElement(existElement);
                                newElementSection.setSection(section);
                                updatedElementSection = true;
                                ElementSectionDAO.getInstance().createOrUpdate(newElementSection);
                            }
                        }
                    }
                    if (updatedElementSection) {
                        existElement.setUpdated(true);
                    }
                }
                // The stored element is saved after the tag and section steps so that its edited
                // date and updated flag are written with it.
                ElementDAO.getInstance().createOrUpdate(existElement);
                return existElement;
            } else {
                // A new element without a client gets the one from ClientDAO.findFirst. One
                // without an element list inherits the list of the control's type control.
                if (objElement.getClient() == null) {
                    objElement.setClient(ClientDAO.getInstance().findFirst());
                }
                if (objElement.getElementList() == null) {
                    objElement.setElementList(controlViewBean.getTypeControl().getElementList());
                }
                objElement.setEditedDate(new Date());
                ElementDAO.getInstance().createOrUpdate(objElement);
                Collection<ElementSection> elementSections = objElement.getElementSections();
                if (elementSections != null && !elementSections.isEmpty()) {
                    ElementSection elementSectionToFound;
                    for (ElementSection elementSection : elementSections) {
                        // Null entries and entries without a section are skipped, and no relation
                        // is saved for them.
                        if (elementSection != null && elementSection.getSection() != null) {
                            elementSectionToFound = ElementSectionDAO.getInstance().findRelation(objElement, elementSection.getSection());
                            if (elementSectionToFound != null) {
                                elementSection.setId(elementSectionToFound.getId());
                            }
                            elementSection.setElement(objElement);
                            ElementSectionDAO.getInstance().createOrUpdate(elementSection);
                        }
                    }
                }
            }
        } else {
            objElement.setEditedDate(new Date());
            ElementDAO.getInstance().createOrUpdate(objElement);
        }
        entityWithSameLabel = objElement;
        return entityWithSameLabel;
    }

    /**
     * Same flow as saveElement, applied to Thing through ThingDAO and ThingSectionDAO, but without
     * the client and element-list defaults and without the null-section guard.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveThing(@NonNull Thing objElement) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        if (objElement.getId() == null || objElement.isUpdated()) {
            Thing thingExist = ThingDAO.getInstance().findByLabelAndWithIdOnServer(objElement.getLabel());
            if (thingExist != null) {
                if (objElement.getEditedDate() != null) {
                    thingExist.setEditedDate(objElement.getEditedDate());
                }
                if (objElement.getTag() != null && !objElement.getTag().isEmpty()) {
                    ElementHelper.setTags(thingExist, objElement.getTag());
                }
                Collection<ThingSection> objThingSections = objElement.getThingSections();
                if (objThingSections != null && !objThingSections.isEmpty()) {
                    Section section;
                    ThingSection thingSection;
                    ThingSection newThingSection;
                    boolean updatedThingSection = false;
                    for (ThingSection objThingSection : objThingSections) {
                        section = SectionDAO.getInstance().findById(objThingSection.getSection().getId());
                        thingSection = ThingSectionDAO.getInstance().findRelation(thingExist, section);

                        if (thingSection == null) {
                            newThingSection = new ThingSection();
                            newThingSection.setThing(thingExist);
                            newThingSection.setSection(section);
                            updatedThingSection = true;
                            ThingSectionDAO.getInstance().createOrUpdate(newThingSection);
                        }
                    }
                    if (updatedThingSection) {
                        thingExist.setUpdated(true);
                    }
                }
                ThingDAO.getInstance().createOrUpdate(thingExist);
                return thingExist;
            } else {
                objElement.setEditedDate(new Date());
                ThingDAO.getInstance().createOrUpdate(objElement);
                Collection<ThingSection> thingSections = objElement.getThingSections();
                if (thingSections != null && !thingSections.isEmpty()) {
                    ThingSection thingSectionToFound;
                    for (ThingSection thingSection : thingSections) {
                        thingSectionToFound = ThingSectionDAO.getInstance().findRelation(objElement, thingSection.getSection());
                        if (thingSectionToFound != null) {
                            thingSection.setId(thingSectionToFound.getId());
                        }
                        thingSection.setThing(objElement);
                        ThingSectionDAO.getInstance().createOrUpdate(thingSection);
                    }
                }
            }
        } else {
            objElement.setEditedDate(new Date());
            ThingDAO.getInstance().createOrUpdate(objElement);
        }
        entityWithSameLabel = objElement;
        return entityWithSameLabel;
    }

    /**
     * Same flow as saveThing, applied to Feedstock through FeedstockDAO and FeedstockSectionDAO.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveFeedstock(@NonNull Feedstock objElement) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        if (objElement.getId() == null || objElement.isUpdated()) {
            Feedstock feedstockExist = FeedstockDAO.getInstance().findByLabelAndWithIdOnServer(objElement.getLabel());
            if (feedstockExist != null) {
                if (objElement.getEditedDate() != null) {
                    feedstockExist.setEditedDate(objElement.getEditedDate());
                }
                if (objElement.getTag() != null && !objElement.getTag().isEmpty()) {
                    ElementHelper.setTags(feedstockExist, objElement.getTag());
                }
                Collection<FeedstockSection> objFeedstockSections = objElement.getFeedstockSections();
                if (objFeedstockSections != null && !objFeedstockSections.isEmpty()) {
                    Section section;
                    FeedstockSection feedstockSection;
                    FeedstockSection newFeedstockSection;
                    boolean updatedFeedstockSection = false;
                    for (FeedstockSection objFeedstockSection : objFeedstockSections) {
                        section = SectionDAO.getInstance().findById(objFeedstockSection.getSection().getId());
                        feedstockSection = FeedstockSectionDAO.getInstance().findRelation(feedstockExist, section);

                        if (feedstockSection == null) {
                            newFeedstockSection = new FeedstockSection();
                            newFeedstockSection.setFeedstock(feedstockExist);
                            newFeedstockSection.setSection(section);
                            updatedFeedstockSection = true;
                            FeedstockSectionDAO.getInstance().createOrUpdate(newFeedstockSection);
                        }
                    }
                    if (updatedFeedstockSection) {
                        feedstockExist.setUpdated(true);
                    }
                }
                FeedstockDAO.getInstance().createOrUpdate(feedstockExist);
                return feedstockExist;
            } else {
                objElement.setEditedDate(new Date());
                FeedstockDAO.getInstance().createOrUpdate(objElement);
                Collection<FeedstockSection> feedstockSections = objElement.getFeedstockSections();
                if (feedstockSections != null && !feedstockSections.isEmpty()) {
                    FeedstockSection feedstockSectionToFound;
                    for (FeedstockSection feedstockSection : feedstockSections) {
                        feedstockSectionToFound = FeedstockSectionDAO.getInstance().findRelation(objElement, feedstockSection.getSection());
                        if (feedstockSectionToFound != null) {
                            feedstockSection.setId(feedstockSectionToFound.getId());
                        }
                        feedstockSection.setFeedstock(objElement);
                        FeedstockSectionDAO.getInstance().createOrUpdate(feedstockSection);
                    }
                }
            }
        } else {
            objElement.setEditedDate(new Date());
            FeedstockDAO.getInstance().createOrUpdate(objElement);
        }
        entityWithSameLabel = objElement;
        return entityWithSameLabel;
    }

    /**
     * Same flow as saveThing, applied to Residual through ResidualDAO and ResidualSectionDAO.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveResidual(@NonNull Residual objElement) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        if (objElement.getId() == null || objElement.isUpdated()) {
            Residual residualExist = ResidualDAO.getInstance().findByLabelAndWithIdOnServer(objElement.getLabel());

            if (residualExist != null) {
                if (objElement.getEditedDate() != null) {
                    residualExist.setEditedDate(objElement.getEditedDate());
                }
                if (objElement.getTag() != null && !objElement.getTag().isEmpty()) {
                    ElementHelper.setTags(residualExist, objElement.getTag());
                }
                Collection<ResidualSection> objResidualSections = objElement.getResidualSections();
                if (objResidualSections != null && !objResidualSections.isEmpty()) {
                    Section section;
                    ResidualSection residualSection;
                    ResidualSection newResidualSection;
                    boolean updatedResidualSection = false;
                    for (ResidualSection objResidualSection : objResidualSections) {
                        section = SectionDAO.getInstance().findById(objResidualSection.getSection().getId());
                        residualSection = ResidualSectionDAO.getInstance().findRelation(residualExist, section);

                        if (residualSection == null) {
                            newResidualSection = new ResidualSection();
                            newResidualSection.setResidual(residualExist);
                            newResidualSection.setSection(section);
                            updatedResidualSection = true;
                            ResidualSectionDAO.getInstance().createOrUpdate(newResidualSection);
                        }
                    }
                    if (updatedResidualSection) {
                        residualExist.setUpdated(true);
                    }
                }
                ResidualDAO.getInstance().createOrUpdate(residualExist);
                return residualExist;
            } else {
                objElement.setEditedDate(new Date());
                ResidualDAO.getInstance().createOrUpdate(objElement);
                Collection<ResidualSection> residualSections = objElement.getResidualSections();
                if (residualSections != null && !residualSections.isEmpty()) {
                    ResidualSection residualSectionToFound;
                    for (ResidualSection residualSection : residualSections) {
                        residualSectionToFound = ResidualSectionDAO.getInstance().findRelation(objElement, residualSection.getSection());
                        if (residualSectionToFound != null) {
                            residualSection.setId(residualSectionToFound.getId());
                        }
                        residualSection.setResidual(objElement);
                        ResidualSectionDAO.getInstance().createOrUpdate(residualSection);
                    }
                }
            }
        } else {
            objElement.setEditedDate(new Date());
            ResidualDAO.getInstance().createOrUpdate(objElement);
        }
        entityWithSameLabel = objElement;
        return entityWithSameLabel;
    }

    /**
     * Same flow as saveThing, applied to Meals through MealsDAO and MealSectionDAO. A matched
     * stored meal is returned in place of the argument.
     */
    @NonNull
    private static AbstractAuditedDataComponentEntity saveMeals(@NonNull Meals objElement) throws PlatformException {
        final AbstractAuditedDataComponentEntity entityWithSameLabel;

        if (objElement.getId() == null || objElement.isUpdated()) {
            Meals MealExist = MealsDAO.getInstance().findByLabelAndWithIdOnServer(objElement.getLabel());
            if (MealExist != null) {
                if (objElement.getEditedDate() != null) {
                    MealExist.setEditedDate(objElement.getEditedDate());
                }
                if (objElement.getTag() != null && !objElement.getTag().isEmpty()) {
                    ElementHelper.setTags(MealExist, objElement.getTag());
                }
                Collection<MealSection> objMealSections = objElement.getMealSections();
                if (objMealSections != null && !objMealSections.isEmpty()) {
                    Section section;
                    MealSection mealSection;
                    MealSection newMealSection;
                    boolean updatedMealSection = false;
                    for (MealSection objMealSection : objMealSections) {
                        section = SectionDAO.getInstance().findById(objMealSection.getSection().getId());
                        mealSection = MealSectionDAO.getInstance().findRelation(MealExist, section);

                        if (mealSection == null) {
                            newMealSection = new MealSection();
                            newMealSection.setMeals(MealExist);
                            newMealSection.setSection(section);
                            updatedMealSection = true;
                            MealSectionDAO.getInstance().createOrUpdate(newMealSection);
                        }
                    }
                    if (updatedMealSection) {
                        MealExist.setUpdated(true);
                    }
                }
                MealsDAO.getInstance().createOrUpdate(MealExist);
                return MealExist;
            } else {
                objElement.setEditedDate(new Date());
                MealsDAO.getInstance().createOrUpdate(objElement);
                Collection<MealSection> mealSections = objElement.getMealSections();
                if (mealSections != null && !mealSections.isEmpty()) {
                    MealSection mealSectionToFound;
                    for (MealSection mealSection : mealSections) {
                        mealSectionToFound = MealSectionDAO.getInstance().findRelation(objElement, mealSection.getSection());
                        if (mealSectionToFound != null) {
                            mealSection.setId(mealSectionToFound.getId());
                        }
                        mealSection.setMeals(objElement);
                        MealSectionDAO.getInstance().createOrUpdate(mealSection);
                    }
                }
            }
        } else {
            objElement.setEditedDate(new Date());
            MealsDAO.getInstance().createOrUpdate(objElement);
        }
        entityWithSameLabel = objElement;
        return entityWithSameLabel;
    }

    /**
     * Builds the ELEMENT response map in the shape that createOrUpdateResponses reads: keys
     * "filter", "element" and "elementType", with the type derived from the entity. A null filter
     * or entity is stored as a null value.
     */
    @NonNull
    private static Map<String, Object> getMapUpdateResponses(Filter filter, AbstractAuditedDataComponentEntity entityWithSameLabel) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("filter", filter);
        resp.put("element", entityWithSameLabel);
        resp.put("elementType", EnumElementList.getEnumType(entityWithSameLabel));
        return resp;
    }

    /**
     * Creates or updates the first response of the control from the given value, and saves it in database if asked.
     */
    public static ControlResponseViewBean createOrUpdateResponses(ControlViewBean control, TypeResponse.EnumTypeResponse enumTypeResponse, Object responseValue, boolean saveResponseInDatabase) throws PlatformException {
        // Checked before the format is looked up, so a null value fails for every format,
        // including formats that store nothing.
        if (responseValue == null) {
            throw new PlatformException(CodeException.UI_NOT_NULL, "The response can't be null for control " + control.getIdOnTablet());
        }
        // The format of the control's type control decides how responseValue is read below.
        EnumFormat controlFormat = ControlHelper.getFormat(control.getTypeControl());

        List<ControlResponseViewBean> controlResponses = control.getResponses();
        ControlResponseViewBean controlResponse;
        // Only the first response is ever edited. When the list is empty, a new response is
        // created with the TypeResponse loaded by the enum's id and appended, so the list then
        // holds one response.
        if (controlResponses.isEmpty()) {
            TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(enumTypeResponse.getId());
            controlResponse = new ControlResponseViewBean();
            controlResponse.setTypeResponse(typeResponse);
            controlResponse.setControl(control);
            controlResponses.add(controlResponse);
        } else {
            controlResponse = controlResponses.get(0);
        }
        switch (controlFormat) {
            case LIST:
            case SEARCHABLE:
            case MEALS_CODECLIENT_4DIGITS:
            case MEALS_CODECLIENT_5DIGITS:
            case BARCODE_KDC:
                // Element-list formats accept only ELEMENT responses. responseValue must then be a
                // map shaped like the one getMapUpdateResponses builds, or the cast below fails.
                if (!enumTypeResponse.equals(TypeResponse.EnumTypeResponse.ELEMENT)) {
                    throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be a ELEMENT.");
                }
                Map<String, Object> responsePreRecordMap = (Map<String, Object>) responseValue;

                Filter filter = (Filter) responsePreRecordMap.get("filter");
                EnumElementList elementType = (EnumElementList) responsePreRecordMap.get("elementType");
                AbstractAuditedDataComponentEntity element = (AbstractAuditedDataComponentEntity) responsePreRecordMap.get("element");

                // Filter and element type are set even when they are null, so they overwrite
                // earlier values on the first response.
                controlResponse.setFilter(filter);
                controlResponse.setElementType(elementType);

                // The entity goes into the typed field that matches elementType. With a null
                // elementType it is stored as a generic Element only if it is one; otherwise the
                // element fields are left unchanged. A type outside the listed cases stores
                // nothing.
                if (elementType != null) {
                    switch (elementType) {
                        case MEALS:
                            controlResponse.setMeals((Meals) element);
                            break;
                        case RESIDUAL:
                            controlResponse.setResidual((Residual) element);
                            break;
                        case FEEDSTOCK:
                            controlResponse.setFeedstock((Feedstock) element);
                            break;
                        case THING:
                            controlResponse.setThing((Thing) element);
                            break;
                        case RECIPE:
                            controlResponse.setRecipe((Recipe) element);
                            break;
                        case ZONE_MOBILE:
                        case ZONE_STANDARD:
                        case ZONE_STOCKAGE:
                            controlResponse.setZone((Zone) element);
                            break;
                        case FREQUENCE:
                            controlResponse.setFrequence((Frequence) element);
                            break;
                        case SUPPLIER:
                            controlResponse.setSupplier((Supplier) element);
                            break;
                        default:
                            break;
                    }
                } else if (element instanceof Element) {
                    controlResponse.setElement((Element) element);
                }
                break;
            case BARCODE_INTERPRETER:
                // Barcode responses expect a map of strings: "barcode_string" becomes the text
                // response and "barcode_json" the JSON response. A missing key sets the matching
                // field to null.
                Map<String, String> responseBarcodeMap = (Map<String, String>) responseValue;
                String barcodeValue = responseBarcodeMap.get("barcode_string");
                String barcodeInfos = responseBarcodeMap.get("barcode_json");
                controlResponse.setJsonResponse(barcodeInfos);
                controlResponse.setTextResponse(barcodeValue);

                break;
            // Other formats leave the response's contents unchanged, although a new empty response
            // may already have been added above.
            default:
                break;
        }
        // With true, the object returned by create() is saved through ControlResponseDAO; with
        // false, the change stays only in the view bean.
        if (saveResponseInDatabase) {
            ControlResponseDAO.getInstance().createOrUpdate(controlResponse.create());
        }
        return controlResponse;
    }

    /**
     * Removes all responses of the control. When saveResponseInDatabase is true, each response is
     * first deleted from the database; the in-memory list is then emptied either way. A null or
     * empty list does nothing.
     */
    public static void deleteResponses(ControlViewBean control, boolean saveResponseInDatabase) throws PlatformException {
        List<ControlResponseViewBean> controlResponses = control.getResponses();
        if (controlResponses != null && !controlResponses.isEmpty()) {
            if (saveResponseInDatabase) {
                for (ControlResponseViewBean ctrlResp : controlResponses) {
                    ControlResponseDAO.getInstance().delete(ctrlResp.create());
                }
            }
            controlResponses.clear();
        }
    }

    /**
     * Updates the state of a control; any state other than ONGOING also sets the end date and the user.
     */
    public static ControlViewBean updateState(EnumControlState stateEnum, ControlViewBean control, User user) throws DatabaseException {
        // A null stateEnum leaves the control unchanged. Otherwise the state object is loaded from
        // ControlStateDAO by the enum's id.
        if (stateEnum != null) {
            ControlState state = ControlStateDAO.getInstance().findById(stateEnum.getId());
            control.setState(state);
            // compareTo on enums compares declaration order, so a non-zero result means any state
            // other than ONGOING. Such a state records the current time as end date and the given
            // user; ONGOING clears both.
            if (stateEnum.compareTo(EnumControlState.ONGOING) != 0) {
                control.setEndDate(new Date());
                control.setUser(user);
            } else {
                control.setEndDate(null);
                control.setUser(null);
            }
        }
        return control;
    }

    /**
     * Check of all controls of the PRE_RECORD have an element and returns true if it's the case.
     */
    public static boolean checkIfAllControlsHasElement(RecordViewBean record) throws PlatformException {
        // Starts false, so a record whose PRE_RECORD control list is null or empty yields false.
        boolean allControlsHaveElement = false;
        List<ControlViewBean> controls = record.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
        if (controls != null && !controls.isEmpty()) {
            Map<String, Object> preRecordResponseMap;
            String barCode;
            for (ControlViewBean control : controls) {
                preRecordResponseMap = (Map<String, Object>) ControlHelper.getResponse(control, TypeResponse.EnumTypeResponse.ELEMENT);
                barCode = null;
                // Only BARCODE_INTERPRETER controls also read a BARCODE response; for any other
                // format, barCode stays null.
                if (control.getTypeControl().getFormat().equals(EnumFormat.BARCODE_INTERPRETER)) {
                    barCode = (String) ControlHelper.getResponse(control, TypeResponse.EnumTypeResponse.BARCODE);
                }
                // Because && binds tighter than ||, a control fails when it has neither an element
                // map nor a barcode, or when it has a map whose "element" entry is null. Example:
                // a barcode control with barcode "123" and no map passes, while a list control
                // whose map holds only a filter fails and ends the loop.
                if (preRecordResponseMap == null && barCode == null
                        || (preRecordResponseMap != null && preRecordResponseMap.get("element") == null)) {
                    return false;
                }
            }
            // Reached only after every PRE_RECORD control has passed the check above.
            allControlsHaveElement = true;
        }
        return allControlsHaveElement;
    }

    /**
     * Returns true throughout the pre-record phase. After it, returns true only when
     * TypeControlHelper.hasZoneStandardElement and ControlHelper.hasControlFormatListSurface both
     * hold and the record has no responses for a listSurface control. A null record or a
     * PlatformException gives false.
     */
    public static boolean checkIfControlCanChangeValue(RecordViewBean record, TypeControl typeControl, TypeRecord typeRecord) {
        if (record != null) {
            try {
                if (!record.isInPreRecordPhase()) {
                    if (!TypeControlHelper.hasZoneStandardElement(typeControl) || !ControlHelper.hasControlFormatListSurface(typeRecord)) {
                        return false;
                    }
                    // The value can no longer change once the record has responses for a listSurface control.
                    if (RecordHelper.recordHasResponsesForControlListSurface(record)) {
                        return false;
                    }
                }
                return true;
            } catch (PlatformException e) {
                // The error is only logged, and the method falls through to return false.
                mLogger.error("Error during search TypeControl format listSurface with TypeRecord", e);
            }
        }
        return false;
    }
}
