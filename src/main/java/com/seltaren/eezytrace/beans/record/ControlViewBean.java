/*
 * Holds an editable, screen-side copy of one Control entity, including its responses as child
 * ControlResponseViewBean objects. A bean is seeded in one of three ways: from a TypeControl
 * template for a new control, from a saved entity through fill, or from a Parcel. update writes
 * the fields back into an entity, looking the record up again by its tablet id and merging
 * responses by uuid. Only the tablet id and the type control travel through a Parcel, so every
 * other field must be refilled after the bean crosses that boundary.
 */
package com.seltaren.eezytrace.beans.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Fields mirror those of Control, except record, which is kept as the record's tablet id (an
 * Integer) rather than the Record object and is turned back into an entity only in update.
 */
public class ControlViewBean extends AbstractViewDataBean<Control> implements Parcelable {

    private String                          title;
    private String                          subtitle;
    private String                          description;
    private TypeControl                     typeControl;
    private Integer                         record;
    private User                            user;
    private ControlState                    state;
    private Date                            creationDate;
    private Date                            endDate;
    private Double                          maxValue;
    private Double                          minValue;
    private Double                          maxTolerance;
    private Double                          minTolerance;
    private Long                            toleranceControlTime;
    private Long                            controlTime;
    private Long                            warningTime;
    private boolean                         visibleInHistory;
    private Integer                         position;
    private ElementList                     elementList;
    private EnumConformityLevel             conformityLevel;
    private EnumPhaseTypeControl            phase;
    /**
     * Starts as an empty list so getResponses returns a list on a fresh bean; setControlResponses
     * can still replace it with null, a case that update handles.
     */
    private List<ControlResponseViewBean>   controlResponses = new ArrayList<>();

    private FilterList                filterList;
    private boolean                         showAllElement;
    private boolean                         main;

    private String code;
    private String initExpression;

    /**
     * Not copied by fill or update and not written to the Parcel, so it lives only as long as this
     * bean instance.
     */
    private boolean onFilterFragment;

    /**
     * Stamps the creation time with the current moment; a later fill overwrites it with the
     * entity's stored date.
     */
    public ControlViewBean() {
        super();
        this.creationDate = new GregorianCalendar().getTime();
        this.onFilterFragment = false;
    }

    /**
     * Reads the values in the same order writeToParcel writes them: an int id, then the type
     * control. An id of -1 means none was written, so idOnTablet is left as the base constructor
     * set it. All other fields keep their defaults, including a null creation date and an empty
     * response list.
     */
    public ControlViewBean(Parcel in) {
        super();
        int id = in.readInt();
        if(id != -1) {
            this.idOnTablet = id;
        }
        this.typeControl = in.readParcelable(TypeControl.class.getClassLoader());
    }

    /**
     * Seeds a new control from its template and the owning record's id. User, state, end date and
     * tablet id stay unset, and the response list stays empty. typeControl must not be null, since
     * its getters are called right away.
     */
    public ControlViewBean(TypeControl typeControl, Integer recordId) {
        super();
        this.creationDate = new GregorianCalendar().getTime();
        this.typeControl = typeControl;
        this.record = recordId;
        this.title = typeControl.getName();
        this.subtitle = typeControl.getSubtitle();
        this.description = typeControl.getDescription();
        this.position = typeControl.getPosition();
        this.minValue = typeControl.getMinValue();
        this.maxValue = typeControl.getMaxValue();
        this.maxTolerance = typeControl.getMaxTolerance();
        this.minTolerance = typeControl.getMinTolerance();
        this.controlTime = typeControl.getControlTime();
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
        this.toleranceControlTime = typeControl.getToleranceControlTime();
    }

    @Override
    protected Control newInstance() throws PlatformException {
        return new Control();
    }

    @Override
    public void fill(Control entity) {
        // Base fields are copied first, then the control's own fields.
        super.fill(entity);
        this.title = entity.getTitle();
        this.subtitle = entity.getSubtitle();
        this.description = entity.getDescription();
        // When the entity has no record, the record id held from an earlier fill or constructor is
        // kept rather than cleared.
        if(entity.getRecord() != null) {
            this.record = entity.getRecord().getIdOnTablet();
        }
        this.typeControl = entity.getTypeControl();
        this.user = entity.getUser();
        this.state = entity.getState();
        this.creationDate = entity.getCreationDate();
        this.endDate = entity.getEndDate();
        this.maxValue = entity.getMaxValue();
        this.minValue = entity.getMinValue();
        this.maxTolerance = entity.getMaxTolerance();
        this.minTolerance = entity.getMinTolerance();
        this.toleranceControlTime = entity.getToleranceControlTime();
        this.controlTime = entity.getControlTime();
        this.warningTime = entity.getWarningTime();
        this.visibleInHistory = entity.getVisibleInHistory();
        this.position = entity.getPosition();
        this.conformityLevel = entity.getConformityLevel();
        this.phase = entity.getPhase();
        // Responses are rebuilt from scratch on each fill into a new list, so beans from an earlier
        // fill are dropped, and a save filling the bean in the background never changes the list
        // while the screen reads it. Each child points back to this bean, not to the entity.
        List<ControlResponseViewBean> responses = new ArrayList<>();
        // entity.getResponses() must not be null here, because isEmpty is called on it directly.
        if(!entity.getResponses().isEmpty()) {
            for(ControlResponse controlResponse : entity.getResponses()) {
                ControlResponseViewBean controlResponseViewBean = new ControlResponseViewBean();
                controlResponseViewBean.fill(controlResponse);
                controlResponseViewBean.setControl(this);
                responses.add(controlResponseViewBean);
            }
        }
        this.controlResponses = responses;
        this.elementList = entity.getElementList();
        this.filterList  = entity.getFilterList();
        this.showAllElement = entity.isShowAllElement();
        this.main = entity.isMain();
        this.code = entity.getCode();
        this.initExpression = entity.getInitExpression();
    }

    @Override
    public Control update(Control entity) throws PlatformException {
        // The entity returned by the base class is the one written into and returned, so the
        // reassignment must stay.
        entity = super.update(entity);
        entity.setTitle(title);
        entity.setSubtitle(subtitle);
        entity.setDescription(description);
        entity.setTypeControl(typeControl);
        entity.setUser(user);
        // The record is fetched from the DAO on every update, so the entity gets the stored Record
        // for that id. A null id unlinks the record.
        if(record != null) {
            entity.setRecord(RecordDAO.getInstance().findById(record));
        } else {
            entity.setRecord(null);
        }
        entity.setState(state);
        entity.setCreationDate(creationDate);
        entity.setEndDate(endDate);
        entity.setMaxValue(maxValue);
        entity.setMinValue(minValue);
        entity.setMaxTolerance(maxTolerance);
        entity.setMinTolerance(minTolerance);
        entity.setToleranceControlTime(toleranceControlTime);
        entity.setControlTime(controlTime);
        entity.setWarningTime(warningTime);
        entity.setVisibleInHistory(visibleInHistory);
        entity.setPosition(position);
        entity.setConformityLevel(conformityLevel);
        entity.setPhase(phase);
        // Merges rather than replaces. Each non-null bean is matched to an existing response with
        // an equal uuid and updated in place. A bean with no match is created as a new response
        // and appended. Responses on the entity with no matching bean are kept. Example: the
        // entity holds uuids A and B and the beans hold A and C; A is updated, C is added, and B
        // stays, leaving three responses.
        if(controlResponses != null && !controlResponses.isEmpty()) {
            for(ControlResponseViewBean controlResponseServerBean:controlResponses) {
                boolean found = false;
                if(controlResponseServerBean != null) {
                    for (ControlResponse controlResponse : entity.getResponses()) {
                        if (controlResponse.getUuid().compareTo(controlResponseServerBean.getUuid()) == 0) {
                            controlResponseServerBean.update(controlResponse);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // The new response is linked back to this entity before it is added, so it
                        // belongs to the control being saved.
                        ControlResponse controlResponse = controlResponseServerBean.create();
                        controlResponse.setControl(entity);
                        entity.getResponses().add(controlResponse);
                    }
                }
            }
        }
        else {
            // Only a null or empty bean list removes responses from the entity, and then it
            // removes all of them.
            entity.getResponses().clear();
        }
        entity.setElementList(elementList);
        entity.setFilterList(filterList);
        entity.setShowAllElement(showAllElement);
        entity.setMain(main);
        entity.setCode(code);
        entity.setInitExpression(initExpression);
        return entity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TypeControl getTypeControl() {
        return typeControl;
    }

    public void setTypeControl(TypeControl typeControl) {
        this.typeControl = typeControl;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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

    public Long getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(Long warningTime) {
        this.warningTime = warningTime;
    }

    public boolean isVisibleInHistory() {
        return visibleInHistory;
    }

    public void setVisibleInHistory(boolean visibleInHistory) {
        this.visibleInHistory = visibleInHistory;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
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

    public ElementList getElementList() {
        return elementList;
    }

    public void setElementList(ElementList elementList) {
        this.elementList = elementList;
    }

    public ControlState getState() {
        return state;
    }

    public void setState(ControlState state) {
        this.state = state;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in this bean and in
     * the next update.
     */
    public List<ControlResponseViewBean> getResponses() {
        return controlResponses;
    }

    /**
     * Removes from the live list the bean of this response, found by its tablet id.
     */
    public void removeResponse(ControlResponse response) {
        // Ids are compared as strings, so an Integer 5 and a Long 5 both give "5" and match, and
        // two null ids both give "null" and also match. Only the first match is removed.
        Iterator<ControlResponseViewBean> it = controlResponses.iterator();
        while (it.hasNext()) {
            if (String.valueOf(it.next().getIdOnTablet()).equals(String.valueOf(response.getIdOnTablet()))) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Unlike fill, this does not point the children back to this bean.
     */
    public void setControlResponses(List<ControlResponseViewBean> controlResponses) {
        this.controlResponses = controlResponses;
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

    public Integer getRecord() {
        return record;
    }

    public void setRecord(Integer record) {
        this.record = record;
    }

    public String getCode() {
        return code;
    }

    public Long getToleranceControlTime() {
        return toleranceControlTime;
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

    public void setToleranceControlTime(Long toleranceControlTime) {
        this.toleranceControlTime = toleranceControlTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a missing id for the Parcel constructor, which means a bean whose real tablet
        // id is -1 comes back with its id unset.
        if(this.idOnTablet != null) {
            dest.writeInt(this.idOnTablet);
        }
        else {
            dest.writeInt(-1);
        }
        // Only the id and the type control are written; any field added here must be read in the
        // same order in the Parcel constructor.
        dest.writeParcelable(typeControl, flags);
    }

    /**
     * Android uses this creator to rebuild beans and arrays of beans from a Parcel.
     */
    public static final Parcelable.Creator<ControlViewBean> CREATOR = new Parcelable.Creator<ControlViewBean>() {
        @Override
        public ControlViewBean createFromParcel(Parcel parcel) {
            return new ControlViewBean(parcel);
        }

        @Override
        public ControlViewBean[] newArray(int i) {
            return new ControlViewBean[i];
        }
    };

    /**
     * Returns true as soon as the state id equals the id of one of the finished states, and false
     * if none match or that list is empty. state must be set first, through fill or setState, or
     * this throws a NullPointerException.
     */
    public boolean isFinished() {
        boolean result = false;
        for(EnumControlState cs : EnumControlState.getFinishedStates()) {
            if(this.state.getId() == cs.getId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Default false; set to true only through the setter below.
     */
    public boolean isOnFilterFragment() {
        return onFilterFragment;
    }

    public void setOnFilterFragment(boolean onFilterFragment) {
        this.onFilterFragment = onFilterFragment;
    }
}
