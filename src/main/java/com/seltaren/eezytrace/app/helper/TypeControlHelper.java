/*
 * Works out which kind of element list a type control uses, and from that kind picks the DAO used
 * to list, count, fetch and create elements, as well as the icon, the no-selection message and the
 * multi-element fragment. The kind is found by comparing the element list code, ignoring case,
 * with EnumElementList names. A list whose code is missing is first reloaded by id, and a code
 * that maps to no enum constant marks a custom list. Listing and counting first fill a
 * QueryCondition with the session section (unless the control shows all elements) and the
 * control's filters (unless filters were given). For custom lists with magic filter, they also add
 * relations to elements already chosen in pre-record controls, and skip the query entirely when
 * none exist. The class holds no state besides the logger, and every method is static.
 */
package com.seltaren.eezytrace.app.helper;

import android.app.Fragment;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.fragment.multi.MultiElementBooleanFragment;
import com.seltaren.eezytrace.app.fragment.multi.MultiElementTemperatureFragment;
import com.seltaren.eezytrace.app.fragment.multi.ProductTrackingFragment;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumCompare;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumTargetColumn;
import com.seltaren.eezytrace.common.enums.EnumZoneType;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterCondition;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Control helper.
 *
 */
public final class TypeControlHelper {

    /** Logger. */
    private static final Logger mLogger = Logger.getLogger(TypeControlHelper.class);

    /**
     * Has recipe element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasRecipeElement(final TypeControl typeControl) {
        // True only when the control's element list code equals RECIPE, ignoring case; hasElement
        // also handles a null control or list and reloads a list that has no code.
        return hasElement(typeControl, EnumElementList.RECIPE);
    }

    /**
     * Has feedStock element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasFeedStockElement(final TypeControl typeControl) {
        return hasElement(typeControl, EnumElementList.FEEDSTOCK);
    }

    /**
     * Has meals element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasMealsElement(final TypeControl typeControl) {
        return hasElement(typeControl, EnumElementList.MEALS);
    }

    /**
     * Has product tracking element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasProductTrackingElement(final TypeControl typeControl) {
        // PRODUCT_TRACKING is a separate code from MEALS here, yet listing and counting send both
        // kinds to MealsDAO, and getTypeControlbyEnumElementList accepts it when MEALS is asked
        // for.
        return hasElement(typeControl, EnumElementList.PRODUCT_TRACKING);
    }

    /**
     * Has thing element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasThingElement(final TypeControl typeControl) {
        return hasElement(typeControl, EnumElementList.THING);
    }

    /**
     * Has zone eltlist element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasZoneStandardElement(final TypeControl typeControl) {
        return hasElement(typeControl, EnumElementList.ZONE_STANDARD);
    }

    /**
     * Has zoneStockage eltlist element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasZoneStockageElement(final TypeControl typeControl) {
        return hasElement(typeControl, EnumElementList.ZONE_STOCKAGE);
    }

    /**
     * Has mobile element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasZoneMobileElement(final TypeControl typeControl) {
        return hasElement(typeControl, EnumElementList.ZONE_MOBILE);
    }

    /**
     * Has residual element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasResidualElement(final TypeControl typeControl) {
        return hasElement(typeControl, EnumElementList.RESIDUAL);
    }

    /**
     * Has frequence element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasFrequenceElement(final TypeControl typeControl) {
        // Frequence lists get their own query paths in listing and counting, which differ from the
        // other kinds in how the section is applied.
        return hasElement(typeControl, EnumElementList.FREQUENCE);
    }

    /**
     * Has supplier element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    public static boolean hasSupplierElement(final TypeControl typeControl) {
        // The main-control lookups use this test to split the supplier main control from the other
        // main control.
        return hasElement(typeControl, EnumElementList.SUPPLIER);
    }

    /**
     * Has element.
     *
     * @param typeControl typeControl
     * @param enumElementList element list type to check
     * @return {@link boolean}
     */
    private static boolean hasElement(final TypeControl typeControl, final EnumElementList enumElementList) {
        // Stays false for a null control, a null element list, or a list that still has no usable
        // code after the reload attempt.
        boolean result = false;
        if (typeControl != null) {
            ElementList eltList = typeControl.getElementList();
            // An element list with a null or empty code is fetched again by id so its code can be
            // compared; only the local variable is replaced, and the control keeps the list it
            // had.
            if ((eltList != null)
                    && ((eltList.getCode() == null) || (eltList.getCode().isEmpty()))) {
                try {
                    // If this lookup yields null, the check below gives false.
                    eltList = ElementListDAO.getInstance().findById(eltList.getId());
                } catch (DatabaseException e) {
                    // A database failure is only logged; the list without a code is kept, so the
                    // method returns false rather than throwing.
                    mLogger.error("Element not found in database.", e);
                }
            }
            // Comparison ignores case, so a stored code "recipe" still matches
            // EnumElementList.RECIPE.
            if (eltList != null
                    && eltList.getCode() != null
                    && eltList.getCode().equalsIgnoreCase(enumElementList.name())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Has custom element.
     *
     * @param typeControl typeControl
     * @return {@link boolean}
     */
    private static boolean hasCustomElement(final TypeControl typeControl) {
        // Unlike hasElement, typeControl must not be null here because getElementList is called on
        // it directly.
        boolean result = false;
        ElementList eltList = typeControl.getElementList();
        if ((eltList != null)
                && ((eltList.getCode() == null) || (eltList.getCode().isEmpty()))) {
            try {
                eltList = ElementListDAO.getInstance().findById(eltList.getId());
            } catch (DatabaseException e) {
                mLogger.error("Element not found in database.", e);
            }
        }
        // Custom means the list has a code that getEnumTypeFromCode does not map to any
        // EnumElementList constant; a list that is null or whose code is null gives false.
        if ((eltList != null)
                && (eltList.getCode() != null)
                && (EnumElementList.getEnumTypeFromCode(eltList.getCode()) == null)) {
            result = true;
        }

        return result;
    }

    /**
     * Gets the list elements with offset start and limit.
     *
     * @param typeControl typeControl.
     * @param section Section.
     * @param <T> ADataComponentEntity
     * @return list elements
     * @throws PlatformException if error with offset start and limit
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractAuditedDataComponentEntity> List<T> getListElementsOffsetLimitFilter(
            final TypeControl typeControl, final Section section) throws PlatformException {
        // This overload takes the section from the caller rather than the session, passes no extra
        // elements, and never calls addRelationsConditions, so magic filtering never narrows its
        // result.
        ElementList elementList = typeControl.getElementList();
        QueryCondition conditions = new QueryCondition();
        // A control with showAllElement set lists across every section; a null section also leaves
        // the section unset.
        if (section != null && ! typeControl.isShowAllElement()) {
            conditions.setSection(section);
        } else {
            conditions.setSection(null);
        }
        // Passing null for the extra elements means the DAOs get no list of entities to add to the
        // result.
        return (List<T>) getAuditedDataComponentEntities(typeControl, null, conditions, elementList);
    }

    /**
     * Gets the list elements with offset start and limit.
     *
     * @param typeControl typeControl.
     * @param eltToaddInList elt to add in list
     * @param conditions Query Conditions
     * @param <T> ADataComponentEntity
     * @return list elements
     * @throws PlatformException if error with offset start and limit
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractAuditedDataComponentEntity> List<T> getListElementsOffsetLimitFilter(
            final TypeControl typeControl, final List<T> eltToaddInList,
            QueryCondition conditions) throws PlatformException {

        ElementList elementList = typeControl.getElementList();
        // A caller-supplied QueryCondition is changed in place: section, filters, relations and,
        // depending on the kind, the sort flag or element list may be set. Reusing it in a later
        // call carries those settings over.
        if (conditions == null) {
            conditions = new QueryCondition();
        }
        List<T> list;
        // The current record held in the session supplies the answers of earlier controls that
        // relation filtering needs; when it is null, no relations are added and the search goes
        // ahead.
        RecordViewBean record = RecordHelper.getRecordWithSession(false);
        boolean search = addRelationsConditions(typeControl, conditions, record, elementList);
        // False means magic filtering applied but no earlier answer relates to this list, so
        // nothing could match; an empty list is returned without querying.
        if (!search) {
            list = new ArrayList<T>();
        } else {
            // The section is only set when the session has one and the control does not show all
            // elements; otherwise the conditions keep whatever section they already carried.
            Section section = SessionApplication.getInstance().getSection();

            if ((section != null) && !typeControl.isShowAllElement()) {
                conditions.setSection(section);
            }

            list = (List<T>) getAuditedDataComponentEntities(typeControl,
                    eltToaddInList,
                    conditions,
                    elementList);
        }

        return list;
    }

    /**
     * Dispatches to the DAO for the list kind. Meals and product tracking share MealsDAO, and the
     * three zone kinds share ZoneDAO with kind-specific queries. Returns null when no kind matches
     * and the control has no element list. The unchecked casts assume the caller's T matches the
     * entity type of the chosen DAO.
     */
    @SuppressWarnings("unchecked")
    private static <T extends AbstractAuditedDataComponentEntity> List<? extends AbstractAuditedDataComponentEntity> getAuditedDataComponentEntities(
            final TypeControl typeControl, final List<T> eltToaddInList,
            final QueryCondition conditions, final ElementList elementList)
            throws PlatformException {
        List<? extends AbstractAuditedDataComponentEntity> elements = null;

        // Only applied when the caller gave no filters; a non-null empty list from the caller
        // keeps the control's filters out. The copy is a new list, so adding or removing filters
        // in conditions leaves the control's filter list unchanged.
        if ((conditions.getFilters() == null) && (typeControl.getFilterList() != null)) {
            List<Filter> filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
            conditions.setFilters(filters);
        }

        if (hasFeedStockElement(typeControl)) {
            elements = FeedstockDAO.getInstance().find((List<Feedstock>) eltToaddInList, conditions);
        } else if (hasMealsElement(typeControl) || hasProductTrackingElement(typeControl)) {
            elements = MealsDAO.getInstance().find((List<Meals>) eltToaddInList, conditions);
        } else if (hasResidualElement(typeControl)) {
            elements = ResidualDAO.getInstance().find((List<Residual>) eltToaddInList, conditions);
        } else if (hasZoneStandardElement(typeControl)) {
            // Zones are not sorted by edited date; the flag stays false on the conditions object
            // after the call.
            conditions.setSortByEditedDate(false);
            // When the control's type record uses the surface list format, the surface-aware zone
            // query is used instead of the plain standard one.
            if (ControlHelper.hasControlFormatListSurface(typeControl.getTypeRecord())) {
                elements = ZoneDAO.getInstance().findAllZoneStandardWithSurfaceOffsetLimit(
                        (Zone) eltToaddInList, conditions);
            } else {
                elements = ZoneDAO.getInstance().findAllStandardOffsetLimit((Zone) eltToaddInList, conditions);
            }
        } else if (hasZoneStockageElement(typeControl)) {
            conditions.setSortByEditedDate(false);
            elements = ZoneDAO.getInstance().findAllStockageOffsetLimit(
                    (Zone) eltToaddInList, conditions);
        } else if (hasZoneMobileElement(typeControl)) {
            conditions.setSortByEditedDate(false);
            elements = ZoneDAO.getInstance().findAllMobileOffsetLimit((Zone) eltToaddInList, conditions);
        } else if (hasFrequenceElement(typeControl)) {
            // With the surface format, frequences are read with the to-do surface query. Otherwise
            // the section is cleared, so frequences from every section are returned whatever
            // showAllElement says.
            if (ControlHelper.hasControlFormatListSurface(typeControl.getTypeRecord())) {
                elements = FrequenceDAO.getInstance().findAllWithTodoSurfaceOffsetLimit(
                        (Frequence) eltToaddInList, conditions);
            } else {
                conditions.setSection(null);
                elements = FrequenceDAO.getInstance().find((List<Frequence>) eltToaddInList, conditions);
            }
        } else if (hasThingElement(typeControl)) {
            elements = ThingDAO.getInstance().find((List<Thing>) eltToaddInList, conditions);
        } else if (hasRecipeElement(typeControl)) {
            elements = RecipeDAO.getInstance().find((List<Recipe>) eltToaddInList, conditions);
        } else if (hasSupplierElement(typeControl)) {
            elements = SupplierDAO.getInstance().find((List<Supplier>) eltToaddInList, conditions);
        } else if (elementList != null) {
            // Custom lists: the control's element list is put into the conditions so that
            // ElementDAO returns only elements of that list.
            conditions.setElementList(typeControl.getElementList());
            elements = ElementDAO.getInstance().find((List<Element>) eltToaddInList, conditions);
        }

        return elements;
    }

    /**
     * Gets the count list elements with offset start and limit.
     *
     * @param typeControl typeControl.
     * @param eltToaddInList elt to add in list
     * @param conditions Query Conditions
     * @param <T> ADataComponentEntity
     * @return number of elements
     * @throws PlatformException if error with offset start and limit
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractAuditedDataComponentEntity> long getCountListElements(
            final TypeControl typeControl, List<T> eltToaddInList, QueryCondition conditions)
            throws PlatformException {

        ElementList elementList = typeControl.getElementList();
        long elements = 0;
        if (conditions == null) {
            conditions = new QueryCondition();
        }
        // Limit and offset are cleared so the count covers every match rather than one page; this
        // also changes the caller's conditions object.
        conditions.setLimit(null);
        conditions.setOffset(null);

        RecordViewBean record = RecordHelper.getRecordWithSession(false);
        // The same relation rule as listing is applied, so a page list and its count agree; with
        // no related earlier answer the count is 0.
        boolean search = addRelationsConditions(typeControl, conditions, record, elementList);
        if (!search) {
            elements = 0;
        } else {
            Section section = SessionApplication.getInstance().getSection();
            if ((section != null) && !typeControl.isShowAllElement()) {
                conditions.setSection(section);
            }

            // The control's filters are copied in the same way as when listing, so counts honour
            // the same filters.
            if ((conditions.getFilters() == null) && (typeControl.getFilterList() != null)) {
                List<Filter> filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
                conditions.setFilters(filters);
            }

            if (hasFeedStockElement(typeControl)) {
                elements = FeedstockDAO.getInstance().countAll((List<Feedstock>) eltToaddInList,
                        conditions);
            } else if (hasMealsElement(typeControl) || hasProductTrackingElement(typeControl)) {
                elements = MealsDAO.getInstance().countAll((List<Meals>) eltToaddInList, conditions);
            } else if (hasResidualElement(typeControl)) {
                elements = ResidualDAO.getInstance().countAll((List<Residual>) eltToaddInList, conditions);
            } else if (hasZoneStandardElement(typeControl)) {
                // Zone counts receive only the section and filters, not the whole conditions, so
                // relation maps or other settings do not reach them; the surface variant takes
                // only the section.
                if (ControlHelper.hasControlFormatListSurface(typeControl.getTypeRecord())) {
                    elements = ZoneDAO.getInstance().countAllZoneStandardWithSurface(
                            (Zone) eltToaddInList, conditions.getSection());
                } else {
                    elements = ZoneDAO.getInstance().countAllStandard(
                            (Zone) eltToaddInList,
                            conditions.getSection(),
                            conditions.getFilters());
                }
            } else if (hasZoneStockageElement(typeControl)) {
                elements = ZoneDAO.getInstance().countAllStockage(
                        (Zone) eltToaddInList, conditions.getSection(), conditions.getFilters());
            } else if (hasZoneMobileElement(typeControl)) {
                elements = ZoneDAO.getInstance().countAllMobile(
                        (Zone) eltToaddInList, conditions.getSection(), conditions.getFilters());
            } else if (hasFrequenceElement(typeControl)) {
                // The frequence count receives neither section nor filters, so neither affects
                // this number.
                elements = FrequenceDAO.getInstance().countAll((Frequence) eltToaddInList);
            } else if (hasThingElement(typeControl)) {
                elements = ThingDAO.getInstance().countAll((List<Thing>) eltToaddInList, conditions);
            } else if (hasSupplierElement(typeControl)) {
                elements = SupplierDAO.getInstance().countAll((List<Supplier>) eltToaddInList, conditions);
            } else if (hasRecipeElement(typeControl)) {
                elements = RecipeDAO.getInstance().countAll((List<Recipe>) eltToaddInList, conditions);
            } else if (elementList != null) {
                // As when listing, custom lists are restricted to the control's own element list
                // before ElementDAO counts.
                conditions.setElementList(elementList);
                elements = ElementDAO.getInstance().countAll((List<Element>) eltToaddInList, conditions);
            }
        }

        return elements;
    }

    /**
     * Returns true when the query may run. Relations are built only when every test passes: a
     * record exists, the control has a custom element list, the record was not created under
     * workflow version 1, magic filter is on, and the conditions hold no relation map yet. A
     * non-empty map already present is kept as it is. Example: if a custom list is related to a
     * pre-record list whose answer was element E, the map becomes {E: those relations}; if no
     * earlier control gave an answer, it is empty and the result is false.
     */
    private static boolean addRelationsConditions(final TypeControl typeControl,
            final QueryCondition conditions,
            final RecordViewBean recordViewBean,
            final ElementList elementList) throws PlatformException {

        if ((recordViewBean != null)
                && (elementList != null)
                && hasCustomElement(typeControl)
                && !EnumWorkflowVersion.isVersion_1(recordViewBean.getRecordCreationVersion())
                && typeControl.isMagicFilter()
                && ((conditions.getMapElementRelations() == null)
                        || (conditions.getMapElementRelations().isEmpty()))) {
            Map<Element, List<ElementListRelation>> mapRelations
                    = getElementListMap(typeControl, recordViewBean, elementList);
            if (mapRelations.isEmpty()) {
                return false;
            }
            conditions.setMapElementRelations(mapRelations);
        }
        return true;
    }

    /**
     * Gets the element list map.
     *
     * @param typeControl typeControl
     * @param record record
     * @param elementList elementList
     * @return the element list map
     * @throws PlatformException exception
     */
    public static Map<Element, List<ElementListRelation>> getElementListMap(final TypeControl typeControl,
            final RecordViewBean record, final ElementList elementList) throws PlatformException {
        // For a PRE_RECORD control, only pre-record controls placed before it are read. For a
        // CONTROL control, every pre-record control is read with no position check. Any other
        // phase gives an empty map.
        Map<Element, List<ElementListRelation>> mapRelations = new HashMap<Element, List<ElementListRelation>>();
        if (typeControl.getPhase().equals(EnumPhaseTypeControl.PRE_RECORD)) {
            mapRelations = getRelations(typeControl, record, elementList, EnumPhaseTypeControl.PRE_RECORD, true);
        } else if (typeControl.getPhase().equals(EnumPhaseTypeControl.CONTROL)) {
            mapRelations = getRelations(typeControl, record, elementList, EnumPhaseTypeControl.PRE_RECORD, false);
        }
        return mapRelations;
    }

    private static Map<Element, List<ElementListRelation>> getRelations(final TypeControl typeControl,
            final RecordViewBean record,
            final ElementList elementList,
            final EnumPhaseTypeControl phase,
            final boolean checkPosition) throws PlatformException {
        Map<Element, List<ElementListRelation>> mapRelations = new HashMap<Element, List<ElementListRelation>>();
        // The controls are sorted by position, which lets the loop stop at the first control that
        // is not before the current one instead of testing every control.
        List<TypeControl> typeControls = typeControl.getTypeRecord().getTypeControlsByPhaseAndSortByPosition(phase);
        for (TypeControl typeCtrlPreRecord : typeControls) {
            // Example: the current control is at position 3 and pre-record controls sit at 1, 2, 3
            // and 4; only 1 and 2 are examined, and the loop ends on reaching 3.
            if (checkPosition && typeCtrlPreRecord.getPosition() >= typeControl.getPosition()) {
                break;
            }

            // These are the relations linking this list with the other control's list, in either
            // direction.
            List<ElementListRelation> elementListRelations
                    = getElementListRelationWith(elementList, typeCtrlPreRecord);
            // Only controls with a custom list and at least one relation to this list are read;
            // built-in kinds and unrelated lists are skipped.
            if (typeCtrlPreRecord.getElementList() != null
                    && hasCustomElement(typeCtrlPreRecord)
                    && !elementListRelations.isEmpty()) {
                // The record's control for that type control holds the answer; its ELEMENT
                // response is expected to be a map with the chosen entity under the "element" key.
                ControlViewBean control = ControlHelper.getControlByTypeControl(record, typeCtrlPreRecord);
                if (control != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> preRecordResponseMap
                            = (Map<String, Object>) ControlHelper.getResponse(control,
                                    TypeResponse.EnumTypeResponse.ELEMENT);
                    if (preRecordResponseMap != null) {
                        AbstractAuditedDataComponentEntity element
                                = (AbstractAuditedDataComponentEntity) preRecordResponseMap.get("element");
                        // Only Element instances become keys, so answers of other entity kinds are
                        // ignored; if two controls chose an equal element, the later control's
                        // relations replace the earlier ones.
                        if (element != null && element instanceof Element) {
                            mapRelations.put((Element) element, elementListRelations);
                        }
                    }
                }
            }
        }
        return mapRelations;
    }

    private static List<ElementListRelation> getElementListRelationWith(final ElementList elementList,
            final TypeControl otherTypeControl) {
        // Gathers relations where this list is the source and the other list the destination, then
        // those where this list is the destination and the other the source; matching uses
        // ElementList.equals. The result is empty when either list is null.
        List<ElementListRelation> elementListRelations = new ArrayList<ElementListRelation>();
        if (otherTypeControl.getElementList() != null && elementList != null) {
            for (ElementListRelation elementListRelation : elementList.getSrcElementListRelations()) {
                if (elementListRelation.getDst().equals(otherTypeControl.getElementList())) {
                    elementListRelations.add(elementListRelation);
                }
            }
            for (ElementListRelation elementListRelation : elementList.getDstElementListRelations()) {
                if (elementListRelation.getSrc().equals(otherTypeControl.getElementList())) {
                    elementListRelations.add(elementListRelation);
                }
            }
        }
        return elementListRelations;
    }

    /**
     * Gets a specific component with given Id.
     *
     * @param typeControl typeControl.
     * @param elementId The {@link Integer}
     * @return ADataComponentEntity
     * @throws PlatformException The {@link PlatformException}
     */
    public static AbstractAuditedDataComponentEntity getComponent(final TypeControl typeControl,
            final Integer elementId) throws PlatformException {
        // Reads one entity by id from the DAO for the list kind; a control with no element list
        // gives null. Any kind not tested here, custom lists included, is read through ElementDAO.
        AbstractAuditedDataComponentEntity elt = null;
        ElementList eltList = typeControl.getElementList();

        if (eltList != null) {
            if (hasFeedStockElement(typeControl)) {
                elt = FeedstockDAO.getInstance().findById(elementId);
            } else if (hasMealsElement(typeControl)) {
                elt = MealsDAO.getInstance().findById(elementId);
            } else if (hasResidualElement(typeControl)) {
                elt = ResidualDAO.getInstance().findById(elementId);
            } else if (hasZoneStandardElement(typeControl)) {
                // All three zone kinds read by id through the same ZoneDAO call; the kind only
                // matters when listing.
                elt = ZoneDAO.getInstance().findById(elementId);
            } else if (hasZoneStockageElement(typeControl)) {
                elt = ZoneDAO.getInstance().findById(elementId);
            } else if (hasZoneMobileElement(typeControl)) {
                elt = ZoneDAO.getInstance().findById(elementId);
            } else if (hasFrequenceElement(typeControl)) {
                elt = FrequenceDAO.getInstance().findById(elementId);
            } else if (hasThingElement(typeControl)) {
                elt = ThingDAO.getInstance().findById(elementId);
            } else if (hasRecipeElement(typeControl)) {
                elt = RecipeDAO.getInstance().findById(elementId);
            } else {
                elt = ElementDAO.getInstance().findById(elementId);
            }
        }

        return elt;
    }

    /**
     * Create a new element.
     *
     * @param typeControl typeControl.
     * @param label new Label
     * @param filter filter
     * @return ADataComponentEntity
     * @throws DatabaseException The {@link DatabaseException}
     */
    public static AbstractAuditedDataComponentEntity createNewElement(
            final TypeControl typeControl, final String label, final Filter filter) throws DatabaseException {
        AbstractAuditedDataComponentEntity elt = null;

        ElementList eltList = typeControl.getElementList();
        // Tags come from the active TAG conditions of the filter. BEGIN values are put in front,
        // and only the last END value is kept and placed at the very end. DIFFERENT and EXCLUDE
        // add nothing, and any other compare is appended in order. Example: BEGIN "a", another
        // compare "b", END "z", then BEGIN "c" gives "a", "a b", "a b", "c a b", and finally "c a
        // b z".
        String tags = "";
        if (filter != null) {
            String filterValueEND = "";
            for (FilterCondition condition : filter.getFilterConditions()) {
                if (condition.isActive() && condition.getTargetColumn().equals(EnumTargetColumn.TAG)) {
                    EnumCompare enumCompare = condition.getCompare();
                    if (EnumCompare.BEGIN.equals(enumCompare)) {
                        if (tags.isEmpty()) {
                            tags = condition.getFilterValue();
                        } else {
                            tags = condition.getFilterValue() + " " + tags;
                        }
                    } else if (EnumCompare.END.equals(enumCompare)) {
                        filterValueEND = condition.getFilterValue();
                    } else if (EnumCompare.DIFFERENT.equals(enumCompare)
                            || EnumCompare.EXCLUDE.equals(enumCompare)) {
                        // Excluding conditions add no tag
                    } else {
                        // Appending to an empty string leaves a leading space, as in " b"; the
                        // trim below removes it.
                        tags += " " + condition.getFilterValue();
                    }
                }
                // Trimming after every condition keeps single spaces between values, whichever
                // branch added the last one.
                tags = tags.trim();
            }
            // The END value is held back until the loop ends, so it lands last no matter where its
            // condition sits in the filter.
            if (!filterValueEND.isEmpty()) {
                tags = (tags + " " + filterValueEND).trim();
            }
        }

        // A control with no element list gives null. Recipes are created without tags. Kinds not
        // tested here, custom lists included, go to createElement together with the control's
        // list.
        if (eltList != null) {
            if (TypeControlHelper.hasMealsElement(typeControl)) {
                elt = ElementHelper.createMeals(label, tags);
            } else if (TypeControlHelper.hasResidualElement(typeControl)) {
                elt = ElementHelper.createResidual(label, tags);
            } else if (TypeControlHelper.hasThingElement(typeControl)) {
                elt = ElementHelper.createThing(label, tags);
            } else if (TypeControlHelper.hasFeedStockElement(typeControl)) {
                elt = ElementHelper.createFeedStock(label, tags);
            } else if (TypeControlHelper.hasRecipeElement(typeControl)) {
                elt = ElementHelper.createRecipe(label);
            } else if (TypeControlHelper.hasSupplierElement(typeControl)) {
                elt = ElementHelper.createSupplier(label, tags);
            } else if (TypeControlHelper.hasZoneMobileElement(typeControl)) {
                elt = ElementHelper.createZone(label, EnumZoneType.ZONE_MOBILE, tags);
            } else if (TypeControlHelper.hasZoneStandardElement(typeControl)) {
                elt = ElementHelper.createZone(label, EnumZoneType.ZONE_STANDARD, tags);
            } else if (TypeControlHelper.hasZoneStockageElement(typeControl)) {
                elt = ElementHelper.createZone(label, EnumZoneType.ZONE_STOCKAGE, tags);
            } else {
                // element list custom ...
                elt = ElementHelper.createElement(label, tags, typeControl.getElementList());
            }
        }
        return elt;
    }

    /**
     * Can had element search.
     *
     * @param typeControl the type Control
     * @return true if it have a serach toolbar on list element
     */
    public static boolean canHadElementSearch(final TypeControl typeControl) {

        // The same reload as in hasElement is done, so the addElement flag is read from the stored
        // list. If the database call fails, the flag of the list without a code is used instead.
        ElementList elementList = typeControl.getElementList();
        if ((elementList != null)
                && ((elementList.getCode() == null) || (elementList.getCode().isEmpty()))) {
            try {
                elementList = ElementListDAO.getInstance().findById(elementList.getId());
            } catch (DatabaseException e) {
                mLogger.error("Element not found in database.", e);
            }
        }

        // The search toolbar is offered only when the list allows adding elements; a null list
        // gives false.
        return (elementList != null) && elementList.isAddElement();
    }

    /**
     * Retrieve TypeControl by EnumElementList.
     *
     * @param typeControlList List of TypeControl
     * @param enumElementList Element Type
     * @return TypeControl
     */
    public static TypeControl getTypeControlbyEnumElementList(final List<TypeControl> typeControlList,
            final EnumElementList enumElementList) {
        TypeControl res = null;

        // The first match wins. With an enum value, the code must equal its name exactly, case
        // included, unlike hasElement; asking for MEALS also accepts a PRODUCT_TRACKING control.
        // With null, the first control whose code maps to no enum constant, that is, a custom
        // list, is returned. Controls without a list are skipped, and a list's code must not be
        // null. Returns null when nothing matches.
        for (TypeControl control : typeControlList) {
            if ((control.getElementList() != null)
                    && (((enumElementList != null)
                    && ((control.getElementList().getCode().equals(enumElementList.name()))
                    || ((control.getElementList().getCode().compareTo(EnumElementList.PRODUCT_TRACKING.name()) == 0)
                    && (enumElementList == EnumElementList.MEALS))))
                    || ((enumElementList == null)
                    && (EnumElementList.getEnumTypeFromCode(control.getElementList().getCode()) == null)))) {
                res = control;
                break;
            }
        }

        return res;
    }

    /**
     * Get TypeControl main element liste.
     *
     * @param typeRecord Record
     * @return TypeControl
     * @throws DatabaseException database exception
     */
    public static TypeControl getTypeControlElementListMain(final TypeRecord typeRecord) throws DatabaseException {
        // Loads the type record's pre-record controls and returns the first main control that is
        // not a supplier list, in the order the DAO gives them; it returns null when there are
        // none.
        List<TypeControl> typeControls
                = TypeControlDAO.getInstance().findByTypeRecord(typeRecord, EnumPhaseTypeControl.PRE_RECORD);
        if (typeControls == null || typeControls.isEmpty()) {
            return null;
        }
        for (TypeControl typeControl : typeControls) {
            if (typeControl.isMain() && !hasSupplierElement(typeControl)) {
                return typeControl;
            }
        }
        return null;
    }

    /**
     * Gets the main element list.
     *
     * @param typeRecord type record
     * @return the main element list
     * @throws DatabaseException database exception
     */
    public static ElementList getMainElementList(final TypeRecord typeRecord) throws DatabaseException {
        // Uses the same selection as getTypeControlElementListMain but returns that control's
        // element list, or null.
        List<TypeControl> typeControls = TypeControlDAO.getInstance()
                .findByTypeRecord(typeRecord, EnumPhaseTypeControl.PRE_RECORD);
        if (typeControls == null || typeControls.isEmpty()) {
            return null;
        }
        for (TypeControl typeControl : typeControls) {
            if (typeControl.isMain() && !hasSupplierElement(typeControl)) {
                return typeControl.getElementList();
            }
        }
        return null;
    }

    /**
     * Gets the main supplier element list.
     *
     * @param typeRecord type record
     * @return the main supplier element list
     * @throws DatabaseException database exception
     */
    public static ElementList getMainSupplierElementList(final TypeRecord typeRecord) throws DatabaseException {
        // The opposite of getMainElementList: it takes the first main pre-record control that is a
        // supplier list.
        List<TypeControl> typeControls = TypeControlDAO.getInstance()
                .findByTypeRecord(typeRecord, EnumPhaseTypeControl.PRE_RECORD);
        if (typeControls == null || typeControls.isEmpty()) {
            return null;
        }
        for (TypeControl typeControl : typeControls) {
            if (typeControl.isMain() && hasSupplierElement(typeControl)) {
                return typeControl.getElementList();
            }
        }
        return null;
    }

    /**
     * Get the drawable resource depending on the element list.
     *
     * @param typeControl type Control
     * @return drawable resource id
     * @throws DatabaseException database exception
     */
    public static int getElementDrawableResourceID(final TypeControl typeControl) throws DatabaseException {
        // The generic icon is the default; custom lists and any kind without a branch below, such
        // as product tracking or supplier, keep it.
        int eltDrawableID = R.drawable.elementlist;

        if (hasFeedStockElement(typeControl)) {
            eltDrawableID = R.drawable.elementlist_mat_prem;
        } else if (hasMealsElement(typeControl)) {
            eltDrawableID = R.drawable.elementlist_pf;
        } else if (hasResidualElement(typeControl)) {
            eltDrawableID = R.drawable.elementlist_r;
        } else if (hasZoneStandardElement(typeControl)) {
            // Zone standard and zone mobile share one icon, and meals and recipe share another.
            eltDrawableID = R.drawable.zone_std;
        } else if (hasZoneStockageElement(typeControl)) {
            eltDrawableID = R.drawable.stockage;
        } else if (hasZoneMobileElement(typeControl)) {
            eltDrawableID = R.drawable.zone_std;
        } else if (hasFrequenceElement(typeControl)) {
            eltDrawableID = R.drawable.elementlist_freq;
        } else if (hasThingElement(typeControl)) {
            eltDrawableID = R.drawable.elementlist;
        } else if (hasRecipeElement(typeControl)) {
            eltDrawableID = R.drawable.elementlist_pf;
        }

        return eltDrawableID;
    }

    /**
     * Get string message corresponding to no element selected for this element list.
     *
     * @param typeControl type Control
     * @return title
     * @throws DatabaseException database exception
     */
    public static int getNoElementMessage(final TypeControl typeControl) throws DatabaseException {
        // A control without an element list, or whose kind has no branch below, keeps the generic
        // no-selection message.
        int eltTitleID = R.string.no_element_selected;

        if (typeControl.getElementList() != null) {
            if (hasFeedStockElement(typeControl)) {
                eltTitleID = R.string.no_feedstock_selected;
            } else if (hasMealsElement(typeControl)) {
                eltTitleID = R.string.no_meals_selected;
            } else if (hasResidualElement(typeControl)) {
                eltTitleID = R.string.no_reliquat_selected;
            } else if (hasZoneStandardElement(typeControl)) {
                eltTitleID = R.string.no_zone_standard_selected;
            } else if (hasZoneStockageElement(typeControl)) {
                eltTitleID = R.string.no_zone_stockage_selected;
            } else if (hasZoneMobileElement(typeControl)) {
                eltTitleID = R.string.no_zone_mobile_selected;
            } else if (hasFrequenceElement(typeControl)) {
                eltTitleID = R.string.no_frequence_selected;
            } else if (hasThingElement(typeControl)) {
                eltTitleID = R.string.no_thing_selected;
            } else if (hasRecipeElement(typeControl)) {
                eltTitleID = R.string.no_recipe_selected;
            }
        }

        return eltTitleID;
    }

    /**
     * Gets the multi element fragment class. Class used to manage multi control.
     *
     * @param parentTypeControl parent type control
     * @param typeControlWithElementList type control with element list
     * @return the multi element fragment class
     * @throws PlatformException exception
     */
    public static Class<? extends Fragment> getMultiElementFragmentClass(final TypeControl parentTypeControl,
            final TypeControl typeControlWithElementList) throws PlatformException {
        // Product tracking on the element-list control decides first, whatever the parent's
        // format. Otherwise, the two temperature formats give the temperature fragment and C_NC
        // gives the boolean fragment. Any other format gives null, which callers must handle.
        Class<? extends Fragment> classFragment = null;
        if (TypeControlHelper.hasProductTrackingElement(typeControlWithElementList)) {
            classFragment = ProductTrackingFragment.class;
        } else {
            switch (parentTypeControl.getFormat()) {
            case TEMPERATURE:
            case TEMPERATURE_MAINTENANCE:
                classFragment = MultiElementTemperatureFragment.class;
                break;
            case C_NC:
                classFragment = MultiElementBooleanFragment.class;
                break;
            default:
                break;
            }
        }
        return classFragment;
    }

    /**
     * get DrawableResourceID by element instance.
     *
     * @param element The {@link AbstractAuditedDataComponentEntity}
     * @return The {@link int}
     * @throws DatabaseException database exception
     */
    public static int getElementDrawableResourceIbByElement(final AbstractAuditedDataComponentEntity element) throws DatabaseException {
        // The type is found from the instance, not from a list code. Feedstock is tested first. For
        // zones, the type label is compared to the zone enum name, case-sensitively. A null
        // element, or a zone of another type, gets the generic icon.
        int eltDrawableID = R.drawable.elementlist;

        // Feedstock is tested before meals, so an entity that passes both tests gets the feedstock
        // icon.
        if (element instanceof Feedstock) {
            eltDrawableID = R.drawable.elementlist_mat_prem;
        } else if (element instanceof Meals) {
            eltDrawableID = R.drawable.elementlist_pf;
        } else if (element instanceof Residual) {
            eltDrawableID = R.drawable.elementlist_r;
        } else if (element instanceof Zone && ((Zone) element).getType().getLabel().equals(EnumZoneType.ZONE_STANDARD.name())) {
            eltDrawableID = R.drawable.zone_std;
        } else if (element instanceof Zone && ((Zone) element).getType().getLabel().equals(EnumZoneType.ZONE_STOCKAGE.name())) {
            eltDrawableID = R.drawable.stockage;
        } else if (element instanceof Zone && ((Zone) element).getType().getLabel().equals(EnumZoneType.ZONE_MOBILE.name())) {
            eltDrawableID = R.drawable.zone_std;
        } else if (element instanceof Frequence) {
            eltDrawableID = R.drawable.elementlist_freq;
        } else if (element instanceof Thing) {
            eltDrawableID = R.drawable.elementlist;
        } else if (element instanceof Recipe) {
            eltDrawableID = R.drawable.elementlist_pf;
        }

        return eltDrawableID;
    }
}
