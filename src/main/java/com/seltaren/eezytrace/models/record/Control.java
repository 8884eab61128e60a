/*
 * Maps one control step of a record to the control table, copying its title, limits, tolerances,
 * timings, phase, lists, code and init expression from a TypeControl template into its own columns
 * when built with the two-argument constructor. State, user, end date and responses are filled
 * while the record is carried out, and isFinished decides completion by comparing the state's id
 * with the enum's finished states. It is also Parcelable, but only idOnTablet and the type control
 * go through a parcel, so a control rebuilt from a Parcel has no record, state, limits or
 * responses. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order.
 */
package com.seltaren.eezytrace.models.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

@DatabaseTable(tableName = Control.TABLE_NAME)
public class Control extends AbstractDataEntity implements Parcelable {

    public static final String TABLE_NAME = "control";
    public static final String MAIN_FIELD_NAME = "main";

    public static final String RECORD_ID_FIELD_NAME = "record_id";
    public static final String TYPE_CONTROL_ID_FIELD_NAME = "typeCtrl_id";

    public static final String CONFORMITY_LEVEL_COLUMN = "conformity_level";
    public static final String TOLERANCE_CONTROL_TIME_FIELD_NAME = "toleranceControlTime";
    public static final String TOLERANCE_CONTROL_TIME_COLUMN = "tolerance_control_time";
    public static final String CONTROL_TIME_COLUMN = "control_time";
    public static final String WARNING_TIME_COLUMN = "warning_time";
    public static final String VISIBLE_IN_HISTORY_COLUMN = "visible_in_history";
    public static final String PHASE_FIELD_NAME = "phase";
    public static final String POSITION_FIELD_NAME = "position";
    public static final String STATE_ID_FIELD_NAME = "state_id";
    public static final String MIN_TOLERNCE_COLUMN = "min_tolerance";
    public static final String MAX_TOLERNCE_COLUMN = "max_tolerance";
    public static final String USER_ID_FIELD_NAME = "user_id";
    /**
     * These two column names are camel case unlike most others here, so queries must use these
     * exact strings.
     */
    public static final String CREATION_DATE_COLUMN = "creationDate";

    public static final String END_DATE_COLUMN = "endDate";

    public static final String CODE_COLUMN = "code";
    public static final String CODE_FIELD_NAME = "code";

    public static final String ELEMENT_LIST_ID_COLUMN = "element_list_id";
    public static final String FILTER_LIST_ID_COLUMN = "filter_list_id";

    public static final String MAGIC_FILTER_COLUMN = "magic_filter";

    public static final String SHOW_ALL_ELEMENT_COLUMN = "show_all_element";
    public static final String INITEXPRESSION_COLUMN = "init_expression";
    public static final String INITEXPRESSION_FIELD_NAME = "initExpression";

    /**
     * Boxed Double so a control without a limit stores NULL instead of 0; the same holds for the
     * other bounds below.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DOUBLE_OBJ)
    private Double maxValue = null;

    @DatabaseField(canBeNull = true, dataType = DataType.DOUBLE_OBJ)
    private Double minValue = null;

    /**
     * Tolerance bounds are copied from the template and kept apart from minValue and maxValue.
     */
    @DatabaseField(canBeNull = true, columnName = MAX_TOLERNCE_COLUMN, dataType = DataType.DOUBLE_OBJ)
    private Double maxTolerance = null;

    @DatabaseField(canBeNull = true, columnName = MIN_TOLERNCE_COLUMN, dataType = DataType.DOUBLE_OBJ)
    private Double minTolerance = null;

    /**
     * Required, and the no-argument constructor stamps it with the current time so a new control
     * meets NOT NULL; ORMLite overwrites it with the stored value when reading a row.
     */
    @DatabaseField(canBeNull = false, columnName = CREATION_DATE_COLUMN, dataType = DataType.DATE)
    protected Date creationDate;

    /**
     * Lazy collection of ControlResponse rows pointing at this control, ordered by idOnTablet
     * ascending; with eager false ORMLite fetches the items when the collection is iterated, not
     * when the control is loaded.
     */
    @ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "idOnTablet")
    private Collection<ControlResponse> responses;

    /**
     * Required but not auto-refreshed, so a loaded control carries only the state's id, which is
     * the one value isFinished reads.
     */
    @DatabaseField(columnName = STATE_ID_FIELD_NAME, canBeNull = false, foreign = true, indexName = "control_state_idx")
    private ControlState state;

    /**
     * Auto-refreshed up to two levels deep, so the type control and its own foreign objects are
     * loaded along with this row.
     */
    @DatabaseField(columnName = TYPE_CONTROL_ID_FIELD_NAME, canBeNull = false, foreign = true, indexName = "control_type_control_idx", foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private TypeControl typeControl;

    /**
     * Required foreign key to the owning record, left out of JSON output by JsonIgnore.
     */
    @JsonIgnore
    @DatabaseField(columnName = RECORD_ID_FIELD_NAME, canBeNull = false, foreign = true, indexName = "control_record_idx")
    private Record record;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String title;

    @DatabaseField(dataType = DataType.STRING)
    private String subtitle;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;

    /**
     * Copied from the template's position and excluded from JSON.
     */
    @JsonIgnore
    @DatabaseField(columnName = POSITION_FIELD_NAME, canBeNull = false, dataType = DataType.INTEGER)
    private int position;

    /**
     * Boxed Long, so a template without a control time leaves NULL here; toleranceControlTime and
     * warningTime follow the same rule.
     */
    @DatabaseField(columnName = CONTROL_TIME_COLUMN, canBeNull = true, dataType = DataType.LONG_OBJ)
    private Long controlTime;

    @DatabaseField(columnName = TOLERANCE_CONTROL_TIME_COLUMN, canBeNull = true, dataType = DataType.LONG_OBJ)
    private Long toleranceControlTime;

    @DatabaseField(columnName = WARNING_TIME_COLUMN, canBeNull = true, dataType = DataType.LONG_OBJ)
    private Long warningTime;

    @DatabaseField(columnName = VISIBLE_IN_HISTORY_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean visibleInHistory;

    @DatabaseField(columnName = CONFORMITY_LEVEL_COLUMN, canBeNull = true, dataType = DataType.ENUM_STRING)
    private EnumConformityLevel conformityLevel;

    @DatabaseField(columnName = PHASE_FIELD_NAME, canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumPhaseTypeControl phase;

    /**
     * Nullable because a control may not have been handled by anyone yet; refreshed on load only
     * one level deep.
     */
    @DatabaseField(columnName = USER_ID_FIELD_NAME, canBeNull = true, maxForeignAutoRefreshLevel = 1, foreign = true, foreignAutoRefresh = true)
    private User user;

    @DatabaseField(columnName = END_DATE_COLUMN, canBeNull = true, dataType = DataType.DATE)
    protected Date endDate;

    /**
     * Auto-refreshed to one level, so the element list itself is loaded but not objects it
     * references further down.
     */
    @DatabaseField(columnName = ELEMENT_LIST_ID_COLUMN, foreign = true, index = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private ElementList elementList;

    @DatabaseField(columnName = FILTER_LIST_ID_COLUMN, foreign = true, index = true, foreignAutoRefresh = true)
    private FilterList filterList;

    @DatabaseField(columnName = SHOW_ALL_ELEMENT_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean showAllElement;

    @DatabaseField(columnName = MAIN_FIELD_NAME, canBeNull = false, dataType = DataType.BOOLEAN, index = true)
    private boolean main;

    /**
     * Not copied by the template constructor, so it stays false unless setMagicFilter is called.
     */
    @DatabaseField(columnName = MAGIC_FILTER_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN, index = true)
    private boolean magicFilter;

    @DatabaseField(columnName = CODE_COLUMN, dataType = DataType.LONG_STRING)
    private String code;

    @DatabaseField(columnName = INITEXPRESSION_COLUMN, dataType = DataType.LONG_STRING)
    private String initExpression;

    /**
     * Used by ORMLite and by the template constructor; the empty ArrayList means a fresh, unsaved
     * control returns an empty collection from getResponses rather than null.
     */
    public Control() {
        this.creationDate = new GregorianCalendar().getTime();
        responses = new ArrayList<ControlResponse>();
    }

    /**
     * typeControl must be non-null. State, user, end date and magicFilter are not set here, and
     * state is required, so it must be assigned before the control is inserted. The element and
     * filter lists are shared references, not copies.
     */
    public Control(TypeControl typeControl, Record rec) {
        this();
        this.typeControl = typeControl;
        this.record = rec;
        this.title = typeControl.getName();
        this.subtitle = typeControl.getSubtitle();
        this.description = typeControl.getDescription();
        this.position = typeControl.getPosition();
        this.minValue = typeControl.getMinValue();
        this.maxValue = typeControl.getMaxValue();
        this.maxTolerance = typeControl.getMaxTolerance();
        this.minTolerance = typeControl.getMinTolerance();
        this.controlTime = typeControl.getControlTime();
        this.toleranceControlTime = typeControl.getToleranceControlTime();
        this.warningTime = typeControl.getWarningTime();
        this.visibleInHistory = typeControl.getVisibleInHistory();
        this.conformityLevel = typeControl.getConformityLevel();
        this.phase = typeControl.getPhase();
        this.elementList = typeControl.getElementList();
        this.filterList = typeControl.getFilterList();
        this.showAllElement = typeControl.isShowAllElement();
        this.main = typeControl.isMain();
        this.code = typeControl.getCode();
        this.initExpression = typeControl.getInitExpression();
    }


    public TypeControl getTypeControl() {
        return typeControl;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public ControlState getState() {
        return state;
    }

    public void setState(ControlState state) {
        this.state = state;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setTypeControl(TypeControl typeControl) {
        this.typeControl = typeControl;
    }

    public boolean isVisibleInHistory() {
        return visibleInHistory;
    }

    /**
     * Scans the finished states and stops at the first whose id equals this control's state id;
     * for example a state whose id is in that set returns true, and any other id returns false.
     * The state must be non-null or this throws.
     */
    public boolean isFinished() {
        boolean finished = false;
        for (EnumControlState cs : EnumControlState.getFinishedStates()) {
            if (state.getId() == cs.getId()) {
                finished = true;
                break;
            }
        }
        return finished;
    }

    /**
     * Gets the creator to be used to generate the data structure from a parcel.
     */
    public static final Parcelable.Creator<Control> CREATOR = new Parcelable.Creator<Control>() {

        @Override
        public Control createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which restores only idOnTablet and the type
            // control.
            return new Control(source);
        }

        @Override
        public Control[] newArray(int size) {
            // Gives Android an empty array of the requested size to fill with unparcelled
            // controls.
            return new Control[size];
        }
    };

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Collection<ControlResponse> getResponses() {
        return responses;
    }

    public void setResponses(Collection<ControlResponse> responses) {
        this.responses = responses;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxTolerance() {
        return maxTolerance;
    }

    public void setMaxTolerance(Double maxTolerance) {
        this.maxTolerance = maxTolerance;
    }

    public Double getMinTolerance() {
        return minTolerance;
    }

    public void setMinTolerance(Double minTolerance) {
        this.minTolerance = minTolerance;
    }

    public Long getControlTime() {
        return controlTime;
    }

    public void setControlTime(Long controlTime) {
        this.controlTime = controlTime;
    }

    public Long getToleranceControlTime() {
        return toleranceControlTime;
    }

    public void setToleranceControlTime(Long toleranceControlTime) {
        this.toleranceControlTime = toleranceControlTime;
    }

    public Long getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(Long warningTime) {
        this.warningTime = warningTime;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first and the type control second; the Parcel constructor reads them
        // in this same order, and changing one side without the other breaks unparcelling.
        dest.writeInt(this.idOnTablet);
        dest.writeParcelable(this.typeControl, flags);
    }

    /**
     * Does not call this(), so creationDate and responses stay null here, unlike in the
     * no-argument constructor.
     */
    public Control(Parcel in) {
        this.idOnTablet = in.readInt();
        // The TypeControl class loader is passed so Android can rebuild the nested Parcelable
        // written by writeParcelable.
        this.typeControl = in.readParcelable(TypeControl.class.getClassLoader());
    }
}
