/*
 * Maps one row of the type_control table through ORMLite and also lets a reduced copy travel
 * between Android components as a Parcelable. The persisted fields describe a control attached to
 * a required TypeRecord: its name and texts, format, phase, position, timing values, and numeric
 * value and tolerance bounds. It also links to an icon, a filter list, element lists and a
 * controllable TypeRecord. writeToParcel and the Parcel constructor handle the same fields in the
 * same order: id, name, subtitle, description, the format name, then the four bounds as doubles.
 * Every other field keeps its default on an unparceled instance.
 */
package com.seltaren.eezytrace.models.typeRecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "type_control")
public class TypeControl extends AbstractAuditedEntity implements Parcelable {

    /**
     * Matches the table name in the annotation, so keep the two in step.
     */
    public static final String TABLE_NAME = "type_control";
    /**
     * CODE_FIELD_NAME and CODE_COLUMN hold the same text, and the position column is named by
     * POSITION_FIELD_NAME, so either constant can be used to query those columns.
     */
    public static final String CODE_FIELD_NAME = "code";
    public static final String INITEXPRESSION_FIELD_NAME = "initExpression";
    public static final String POSITION_FIELD_NAME = "position";
    public static final String PHASE_FIELD_NAME = "phase";
    public static final String CONTROL_TIME_COLUMN = "control_time";
    public static final String WARNING_TIME_COLUMN = "warning_time";
    public static final String TOLERANCE_CONTROL_TIME_COLUMN = "tolerance_control_time";
    public static final String ICON_ID_COLUMN = "icon_id";
    public static final String VISIBLE_IN_HISTORY_COLUMN = "visible_in_history";
    public static final String CONFORMITY_LEVEL_COLUMN = "conformity_level";
    public static final String MIN_TOLERNCE_COLUMN = "min_tolerance";
    public static final String MAX_TOLERNCE_COLUMN = "max_tolerance";
    public static final String CODE_COLUMN = "code";
    public static final String INITEXPRESSION_COLUMN = "init_expression";
    public static final String FORMAT_FIELD_NAME = "format";
    public static final String ELEMENT_LIST_FIELD_NAME = "elementList";
    public static final String ELEMENT_LIST_ID_COLUMN = "element_list_id";


    /**
     * Despite its name, this value is used as the column name of typeRecord below, so it can be
     * used directly in column-based queries.
     */
    public static final String TYPE_RECORD_ID_FIELD_NAME = "typeRecord_id";
    public static final String TYPE_RECORD_CONTROLLABLE_ID_FIELD = "typeRecordControllable";
    public static final String CONTROL_ELEMENT_LIST_ID_FIELD_NAME = "ctrl_element_list_id";


    public static final String TYPE_RECORD_CONTROLLABLE_ID_COLUMN = "type_record_controllable";
    public static final String MAIN_FIELD_NAME = "main";
    public static final String FILTER_LIST_ID_COLUMN = "filter_list_id";
    public static final String TOLERANCE_CONTROL_TIME_FIELD_NAME = "toleranceControlTime";
    public static final String SHOW_ALL_ELEMENT_COLUMN = "show_all_element";
    public static final String MAGIC_FILTER_COLUMN = "magic_filter";


    /**
     * LONG_STRING maps to a large text column rather than a bounded string, as for the other long
     * texts below. foreign = false is ORMLite's default and changes nothing.
     */
    @DatabaseField(columnName = CODE_COLUMN, foreign = false, dataType = DataType.LONG_STRING)
    private String code;

    @DatabaseField(columnName = INITEXPRESSION_COLUMN, foreign = false, dataType = DataType.LONG_STRING)
    private String initExpression;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String name;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String subtitle;


    /**
     * creationDate, mandatory, printable and visibleInHistory are NOT NULL columns. The primitive
     * booleans always hold a value, but creationDate must be set before an insert or the
     * constraint rejects the row.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE)
    private Date creationDate;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mandatory;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean printable;

    @DatabaseField(dataType = DataType.STRING)
    private String printableName;

    /**
     * A primitive int, so a new instance holds 0 until setPosition is called.
     */
    @DatabaseField(columnName = POSITION_FIELD_NAME, foreign = false, dataType = DataType.INTEGER)
    private int position;

    @DatabaseField(columnName = PHASE_FIELD_NAME, canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumPhaseTypeControl phase;

    @DatabaseField(dataType = DataType.STRING)
    private String formula;

    @DatabaseField(dataType = DataType.STRING)
    private String result;

    /**
     * controlTime, warningTime and toleranceControlTime use LONG_OBJ, so a missing value stays
     * null instead of becoming 0.
     */
    @DatabaseField(columnName = CONTROL_TIME_COLUMN, dataType = DataType.LONG_OBJ)
    private Long controlTime;

    /**
     * Required and indexed. writeToParcel calls format.name(), so parceling an instance with a
     * null format throws NullPointerException.
     */
    @DatabaseField(canBeNull = false, columnName = FORMAT_FIELD_NAME, indexName = "type_control_format_idx", dataType = DataType.ENUM_STRING)
    private EnumFormat format;

    @DatabaseField(columnName = WARNING_TIME_COLUMN, dataType = DataType.LONG_OBJ)
    private Long warningTime;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Icon when a TypeControl is queried, not just
     * its id. The column is also NOT NULL, so an icon must be set before insert.
     */
    @DatabaseField(canBeNull = false, columnName = ICON_ID_COLUMN, foreign = true, foreignAutoRefresh = true, index = true)
    private Icon icon;

    @DatabaseField(canBeNull = false, columnName = VISIBLE_IN_HISTORY_COLUMN, dataType = DataType.BOOLEAN)
    private boolean visibleInHistory;


    @DatabaseField(dataType = DataType.STRING)
    private String comparison;

    /**
     * main and magicFilter are indexed so that lookups filtering controls by these flags can use
     * the index.
     */
    @DatabaseField(columnName = MAIN_FIELD_NAME, canBeNull = false, dataType = DataType.BOOLEAN, index = true)
    private boolean main;

    @DatabaseField(columnName = MAGIC_FILTER_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN, index = true)
    private boolean magicFilter;

    @DatabaseField(columnName = SHOW_ALL_ELEMENT_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean showAllElement;

    /**
     * Optional and auto-refreshed, so a queried control carries the full FilterList or null.
     */
    @DatabaseField(columnName = FILTER_LIST_ID_COLUMN, foreign = true, foreignAutoRefresh = true, index = true)
    private FilterList filterList;

    @DatabaseField(columnName = TOLERANCE_CONTROL_TIME_COLUMN, dataType = DataType.LONG_OBJ)
    private Long toleranceControlTime;

    /**
     * The four bounds use DOUBLE_OBJ and start as null so that an absent limit is told apart from
     * 0.0. The parcel code keeps that distinction by encoding null as NaN.
     */
    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double maxValue = null;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double minValue = null;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = MIN_TOLERNCE_COLUMN)
    private Double minTolerance= null;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = MAX_TOLERNCE_COLUMN)
    private Double maxTolerance= null;


    /**
     * A nullable ENUM_STRING column, unlike phase and format, so a control can be stored without a
     * conformity level.
     */
    @DatabaseField(columnName = CONFORMITY_LEVEL_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumConformityLevel conformityLevel;

    @DatabaseField(columnName = CONTROL_ELEMENT_LIST_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private ControlElementList controlElementList;

    /**
     * Required and stored only as an id, since foreignAutoRefresh is not set, so getTypeRecord on
     * a queried instance returns a TypeRecord holding just that id. The index is given an explicit
     * name.
     */
    @DatabaseField(columnName = TYPE_RECORD_ID_FIELD_NAME, foreign = true, indexName = "type_control_type_record_idx", canBeNull = false)
    private TypeRecord typeRecord;

    /**
     * An optional second link to a TypeRecord that, unlike typeRecord, is loaded in full on query.
     */
    @DatabaseField(columnName = TYPE_RECORD_CONTROLLABLE_ID_COLUMN, foreign = true, index = true, foreignAutoRefresh = true)
    private TypeRecord typeRecordControllable;

    /**
     * maxForeignAutoRefreshLevel = 1 lets ORMLite load the ElementList but stops it from
     * auto-refreshing the foreign fields inside that list.
     */
    @DatabaseField(columnName = ELEMENT_LIST_ID_COLUMN, foreign = true, index = true, maxForeignAutoRefreshLevel = 1, foreignAutoRefresh = true)
    private ElementList elementList;

    /**
     * Required by Parcelable. Android calls createFromParcel with a parcel positioned where
     * writeToParcel started writing, and calls newArray to size arrays for typed lists.
     */
    public static final Parcelable.Creator<TypeControl> CREATOR = new Parcelable.Creator<TypeControl>() {
        public TypeControl createFromParcel(Parcel source) {
            return new TypeControl(source);
        }

        public TypeControl[] newArray(int size) {
            return new TypeControl[size];
        }
    };

    /**
     * No-argument constructor that ORMLite uses to create instances before filling their fields
     * from a row.
     */
    public TypeControl() {

    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. Any change to the order in
     * one method must be mirrored in the other, or every later value is read from the wrong slot.
     */
    public TypeControl(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        // valueOf throws IllegalArgumentException when the string names no EnumFormat constant.
        this.format = EnumFormat.valueOf(in.readString());

        // NaN marks a value that was null when written
        double targetValue = in.readDouble();
        // NaN is the null sentinel. A maxValue of 5.0 round-trips as 5.0, a null round-trips as
        // null, and a real -1.0 round-trips as -1.0.
        if (!Double.isNaN(targetValue))
            this.maxValue = targetValue;

        // minValue, maxTolerance and minTolerance pass through the same NaN check. A bound that
        // was itself NaN when written therefore also comes back as null.
        targetValue = in.readDouble();
        if (!Double.isNaN(targetValue))
            this.minValue = targetValue;

        // The tolerances are read max first, then min, matching writeToParcel. This is the reverse
        // of their declaration order, so do not take the order here from the field declarations.
        targetValue = in.readDouble();
        if (!Double.isNaN(targetValue))
            this.maxTolerance = targetValue;

        targetValue = in.readDouble();
        if (!Double.isNaN(targetValue))
            this.minTolerance = targetValue;

    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public boolean isVisibleInHistory() {
        return visibleInHistory;
    }

    public EnumFormat getFormat() {
        return format;
    }

    public TypeRecord getTypeRecord() {
        return typeRecord;
    }

    public void setTypeRecord(TypeRecord tRecord) {
        this.typeRecord = tRecord;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public ControlElementList getControlElementList() {
        return controlElementList;
    }

    public void setControlElementList(ControlElementList controlElementList) {
        this.controlElementList = controlElementList;
    }

    public void setFormat(EnumFormat format) {
        this.format = format;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Writes the inherited active flag directly, with no further behaviour in this override.
     */
    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Long getToleranceControlTime() {
        return toleranceControlTime;
    }

    public void setToleranceControlTime(Long toleranceControlTime) {
        this.toleranceControlTime = toleranceControlTime;
    }

    public String getCode() {
        return code;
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

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these nine values are written. code, phase, icon, typeRecord and all other
        // persisted fields are not carried across the parcel and come back as defaults.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        // The constructor rebuilds this value with EnumFormat.valueOf, so the name written here
        // must match a constant on the reading side.
        dest.writeString(this.format.name());

        // A null bound is written as NaN because writeDouble cannot carry null. The reader turns
        // NaN back into null.
        if (maxValue != null)
            dest.writeDouble(maxValue);
        else
            dest.writeDouble(Double.NaN);

        if (minValue != null)
            dest.writeDouble(minValue);
        else
            dest.writeDouble(Double.NaN);

        // maxTolerance is written before minTolerance, the same order the Parcel constructor reads
        // them.
        if (maxTolerance != null)
            dest.writeDouble(maxTolerance);
        else
            dest.writeDouble(Double.NaN);

        if (minTolerance != null)
            dest.writeDouble(minTolerance);
        else
            dest.writeDouble(Double.NaN);


    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public String getPrintableName() {
        return printableName;
    }

    public void setPrintableName(String printableName) {
        this.printableName = printableName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getComparison() {
        return comparison;
    }

    public void setComparison(String comparison) {
        this.comparison = comparison;
    }

    public Long getControlTime() {
        return controlTime;
    }

    public void setControlTime(Long controlTime) {
        this.controlTime = controlTime;
    }

    public Long getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(Long warningTime) {
        this.warningTime = warningTime;
    }

    /**
     * Returns the same value as isVisibleInHistory, so the two accessors can be used
     * interchangeably.
     */
    public boolean getVisibleInHistory() {
        return visibleInHistory;
    }

    public void setVisibleInHistory(boolean visibleInHistory) {
        this.visibleInHistory = visibleInHistory;
    }

    public EnumConformityLevel getConformityLevel() {
        return conformityLevel;
    }

    public void setConformityLevel(EnumConformityLevel conformityLevel) {
        this.conformityLevel = conformityLevel;
    }

    public EnumPhaseTypeControl getPhase() {
        return phase;
    }

    public void setPhase(EnumPhaseTypeControl phase) {
        this.phase = phase;
    }

    public TypeRecord getTypeRecordControllable() {
        return typeRecordControllable;
    }

    public void setTypeRecordControllable(TypeRecord typeRecordControllable) {
        this.typeRecordControllable = typeRecordControllable;
    }

    public ElementList getElementList() {
        return elementList;
    }

    public void setElementList(ElementList elementList) {
        this.elementList = elementList;
    }

    public FilterList getFilterList() {
        return filterList;
    }

    public void setFilterList(FilterList filterList) {
        this.filterList = filterList;
    }

    public boolean isShowAllElement() {
        return showAllElement;
    }

    public void setShowAllElement(boolean showAllElement) {
        this.showAllElement = showAllElement;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isMagicFilter() {
        return magicFilter;
    }

    public void setMagicFilter(boolean magicFilter) {
        this.magicFilter = magicFilter;
    }

    public Double getMinTolerance() {
        return minTolerance;
    }

    public void setMinTolerance(Double minTolerance) {
        this.minTolerance = minTolerance;
    }

    public Double getMaxTolerance() {
        return maxTolerance;
    }

    public void setMaxTolerance(Double maxTolerance) {
        this.maxTolerance = maxTolerance;
    }

}
