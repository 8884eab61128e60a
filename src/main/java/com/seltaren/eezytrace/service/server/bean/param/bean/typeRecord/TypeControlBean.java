/*
 * Carries a TypeControl entity as flat values: fill copies an entity into the bean, turning each
 * linked entity into its Long id and each enum into its constant name. update writes the bean onto
 * the entity returned by the inherited update, loading ids back through the DAO singletons and
 * parsing names with valueOf. Both directions handle the inherited fields first, through the super
 * call. CREATOR separately rebuilds TypeControl entities from an Android Parcel. Format, phase,
 * icon and type record are required both ways, while the control element list, conformity level,
 * controllable type record, element list and filter list may be absent.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementListDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterListDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

public class TypeControlBean extends AbstractAuditedBean<TypeControl> {

    /**
     * Parcel factory for the entity type, not for the bean. createFromParcel hands the whole
     * Parcel to the TypeControl(Parcel) constructor, so the read order is whatever that
     * constructor defines. newArray returns the typed array the Parcelable.Creator contract asks
     * for.
     */
    public static final Parcelable.Creator<TypeControl> CREATOR = new Parcelable.Creator<TypeControl>() {
        @Override
        public TypeControl createFromParcel(Parcel source) {
            return new TypeControl(source);
        }

        @Override
        public TypeControl[] newArray(int size) {
            return new TypeControl[size];
        }
    };

    private String name;
    private String description;
    private String subtitle;
    private Date creationDate;
    /**
     * Name of an EnumFormat constant. update converts it back with EnumFormat.valueOf, so it must
     * match a constant name exactly, case included.
     */
    private String format;
    /**
     * Id of the icon rather than the icon entity; update looks the entity up through IconDAO.
     */
    private Long icon;
    private boolean mandatory;
    private boolean printable;
    private Integer position;
    private String printableName;
    /**
     * The four bounds are boxed Doubles, so each may be null. Neither method checks or orders
     * them; each is copied unchanged in both directions.
     */
    private Double minValue;
    private Double maxValue;
    private Double maxTolerance;
    private Double minTolerance;
    /**
     * Optional id of a control element list. A null here means no list, and update then clears the
     * entity's list.
     */
    private Long controlElementList;
    private String formula;
    private String result;
    private String comparison;
    /**
     * The three times are boxed Longs copied unchanged both ways, with no conversion in this
     * class.
     */
    private Long controlTime;
    private Long toleranceControlTime;
    private Long warningTime;
    private boolean visibleInHistory;
    /**
     * Optional name of an EnumConformityLevel constant, where null stands for no level on the
     * entity.
     */
    private String conformityLevel;
    /**
     * Id of the owning type record. fill reads it without a null check, so it is required.
     */
    private Long typeRecord;
    /**
     * Name of an EnumPhaseTypeControl constant, required by both fill and update.
     */
    private String phase;
    /**
     * Optional id of a second type record, resolved through the same TypeRecordDAO as typeRecord.
     */
    private Long typeRecordControllable;
    /**
     * Optional ids of an element list and a filter list, each resolved by its own DAO in update.
     */
    private Long elementList;
    private Long filterList;
    private boolean showAllElement;
    private boolean main;
    private boolean magicFilter;
    private String code;
    private String initExpression;


    /**
     * update reads the fields as they stand, so a bean built here must first be populated by fill
     * or by the setters.
     */
    public TypeControlBean() {

    }

    /**
     * Factory hook the base class can use to obtain a blank TypeControl entity.
     */
    @Override
    protected TypeControl newInstance() throws PlatformException {
        return new TypeControl();
    }

    @Override
    public void fill(TypeControl entity) throws PlatformException {
        // Inherited fields are filled first. The rest copies this type's own values one by one
        // from the entity's getters.
        super.fill(entity);
        this.name = entity.getName();
        this.description = entity.getDescription();
        this.subtitle = entity.getSubtitle();
        this.creationDate = entity.getCreationDate();
        // Format, icon, type record and phase are dereferenced without checks, so an entity
        // missing any of them throws NullPointerException here. The other relations are guarded.
        this.format = entity.getFormat().name();
        this.icon = entity.getIcon().getId();
        this.mandatory = entity.isMandatory();
        this.printable = entity.isPrintable();
        this.position = entity.getPosition();
        this.printableName = entity.getPrintableName();
        this.minValue = entity.getMinValue();
        this.maxValue = entity.getMaxValue();
        this.maxTolerance = entity.getMaxTolerance();
        this.minTolerance = entity.getMinTolerance();
        // A missing control element list leaves the field untouched rather than writing null. On a
        // fresh bean it stays null, and on a bean filled before it keeps the earlier id; the same
        // holds for the conformity level and the other guarded relations below.
        if (entity.getControlElementList() != null) {
            this.controlElementList = entity.getControlElementList().getId();
        }
        this.formula = entity.getFormula();
        this.result = entity.getResult();
        this.comparison = entity.getComparison();
        this.controlTime = entity.getControlTime();
        this.toleranceControlTime = entity.getToleranceControlTime();
        this.warningTime = entity.getWarningTime();
        this.visibleInHistory = entity.getVisibleInHistory();
        if (entity.getConformityLevel() != null) {
            this.conformityLevel = entity.getConformityLevel().name();
        }
        this.typeRecord = entity.getTypeRecord().getId();
        this.phase = entity.getPhase().name();
        if (entity.getTypeRecordControllable() != null) {
            this.typeRecordControllable = entity.getTypeRecordControllable().getId();
        }
        if (entity.getElementList() != null) {
            this.elementList = entity.getElementList().getId();
        }
        if (entity.getFilterList() != null) {
            this.filterList = entity.getFilterList().getId();
        }
        this.showAllElement = entity.isShowAllElement();
        this.main = entity.isMain();
        this.magicFilter = entity.isMagicFilter();
        this.code = entity.getCode();
        this.initExpression = entity.getInitExpression();
    }

    @Override
    public TypeControl update(TypeControl entity) throws PlatformException {
        // The inherited update supplies the entity to write into. This method sets every field
        // below on that same object and returns it.
        TypeControl res = super.update(entity);
        res.setName(this.name);
        res.setDescription(this.description);
        res.setSubtitle(this.subtitle);
        res.setCreationDate(this.creationDate);
        // valueOf needs an exact constant name: null throws NullPointerException and an unknown
        // name throws IllegalArgumentException. Either way the name, description, subtitle and
        // creation date are already written, leaving the entity partly updated.
        res.setFormat(EnumFormat.valueOf(this.format));
        // The icon is looked up on every update, and the entity receives whatever IconDAO returns
        // for the id.
        res.setIcon(IconDAO.getInstance().findById(this.icon));
        res.setMandatory(this.mandatory);
        res.setPrintable(this.printable);
        res.setPosition(this.position);
        res.setPrintableName(this.printableName);
        res.setMinValue(this.minValue);
        res.setMaxValue(this.maxValue);
        res.setMaxTolerance(this.maxTolerance);
        res.setMinTolerance(this.minTolerance);
        // Unlike fill, each optional relation is written in both branches. A null id here
        // therefore clears the link on the entity instead of keeping its previous value.
        if (this.controlElementList != null) {
            res.setControlElementList(ControlElementListDAO.getInstance().findById(this.controlElementList));
        } else {
            res.setControlElementList(null);
        }
        res.setFormula(this.formula);
        res.setResult(this.result);
        res.setComparison(this.comparison);
        res.setControlTime(this.controlTime);
        res.setToleranceControlTime(this.toleranceControlTime);
        res.setWarningTime(this.warningTime);
        res.setVisibleInHistory(this.visibleInHistory);
        // A null level clears the entity's level, while a non-null one must name a valid
        // EnumConformityLevel constant.
        if (this.conformityLevel != null) {
            res.setConformityLevel(EnumConformityLevel.valueOf(this.conformityLevel));
        } else {
            res.setConformityLevel(null);
        }
        // typeRecord is passed to the DAO without the null check that typeRecordControllable gets
        // below, so the bean must carry it.
        res.setTypeRecord(TypeRecordDAO.getInstance().findById(this.typeRecord));
        // Parsed the same way as the format, so a null or unknown phase name throws at this point.
        res.setPhase(EnumPhaseTypeControl.valueOf(this.phase));
        if (this.typeRecordControllable != null) {
            res.setTypeRecordControllable(TypeRecordDAO.getInstance().findById(this.typeRecordControllable));
        } else {
            res.setTypeRecordControllable(null);
        }
        if (this.elementList != null) {
            res.setElementList(ElementListDAO.getInstance().findById(this.elementList));
        } else {
            res.setElementList(null);
        }
        if (this.filterList != null) {
            res.setFilterList(FilterListDAO.getInstance().findById(this.filterList));
        } else {
            res.setFilterList(null);
        }
        res.setShowAllElement(this.showAllElement);
        res.setMain(this.main);
        res.setMagicFilter(this.magicFilter);
        res.setCode(this.code);
        res.setInitExpression(this.initExpression);
        return res;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns the constant name, not the enum. A bad string set through setFormat only fails
     * later, when update parses it.
     */
    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Returns only the id; the icon entity itself is loaded in update.
     */
    public Long getIcon() {
        return this.icon;
    }

    public void setIcon(Long icon) {
        this.icon = icon;
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isPrintable() {
        return this.printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public Integer getPosition() {
        return this.position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getPrintableName() {
        return this.printableName;
    }

    public void setPrintableName(String printableName) {
        this.printableName = printableName;
    }

    public Double getMinValue() {
        return this.minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public Double getMaxTolerance() {
        return this.maxTolerance;
    }

    public void setMaxTolerance(Double maxTolerance) {
        this.maxTolerance = maxTolerance;
    }

    public Double getMinTolerance() {
        return this.minTolerance;
    }

    public void setMinTolerance(Double minTolerance) {
        this.minTolerance = minTolerance;
    }

    public Long getTypeRecord() {
        return this.typeRecord;
    }

    public void setTypeRecord(Long typeRecord) {
        this.typeRecord = typeRecord;
    }

    public Long getControlElementList() {
        return this.controlElementList;
    }

    public void setControlElementList(Long controlElementList) {
        this.controlElementList = controlElementList;
    }

    public String getFormula() {
        return this.formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getComparison() {
        return this.comparison;
    }

    public void setComparison(String comparison) {
        this.comparison = comparison;
    }

    public Long getControlTime() {
        return this.controlTime;
    }

    public void setControlTime(Long controlTime) {
        this.controlTime = controlTime;
    }

    public Long getToleranceControlTime() {
        return this.toleranceControlTime;
    }

    public void setToleranceControlTime(Long toleranceControlTime) {
        this.toleranceControlTime = toleranceControlTime;
    }

    public Long getWarningTime() {
        return this.warningTime;
    }

    public void setWarningTime(Long warningTime) {
        this.warningTime = warningTime;
    }

    public boolean isVisibleInHistory() {
        return this.visibleInHistory;
    }

    public void setVisibleInHistory(boolean visibleInHistory) {
        this.visibleInHistory = visibleInHistory;
    }

    /**
     * Constant name or null, mirroring how fill and update treat a missing level.
     */
    public String getConformityLevel() {
        return this.conformityLevel;
    }

    public void setConformityLevel(String conformityLevel) {
        this.conformityLevel = conformityLevel;
    }

    /**
     * Returns the constant name that update hands to EnumPhaseTypeControl.valueOf.
     */
    public String getPhase() {
        return this.phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public Long getTypeRecordControllable() {
        return this.typeRecordControllable;
    }

    public void setTypeRecordControllable(Long type_record_controllable) {
        this.typeRecordControllable = type_record_controllable;
    }

    public Long getElementList() {
        return this.elementList;
    }

    public void setElementList(Long elementList) {
        this.elementList = elementList;
    }

    public Long getFilterList() {
        return this.filterList;
    }

    public void setFilterList(Long filterList) {
        this.filterList = filterList;
    }

    public boolean isShowAllElement() {
        return this.showAllElement;
    }

    public void setShowAllElement(boolean showAllElement) {
        this.showAllElement = showAllElement;
    }

    public boolean isMain() {
        return this.main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isMagicFilter() {
        return this.magicFilter;
    }

    public void setMagicFilter(boolean magicFilter) {
        this.magicFilter = magicFilter;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInitExpression() {
        return initExpression;
    }

    public void setInitExpression(String initExpression) {
        this.initExpression = initExpression;
    }
}
