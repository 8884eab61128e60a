/*
 * Maps a Control entity to a flat data bean and back, replacing each referenced entity (type
 * control, user, state, element list, filter list) by its id and each enum by its constant name.
 * fill reads the entity after the base class fill. update takes the entity from the base update,
 * resolves ids through the DAO singletons and parses names back into enums. Child responses travel
 * as ControlResponseBean objects: fill builds one per response, and update matches them by uuid,
 * updating each match in place or creating a new response. Several optional fields are written
 * back only when non-null, so clearing them in the bean leaves the entity unchanged.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterListDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ControlBean extends AbstractDataBean<Control> {

    /**
     * Id of the TypeControl. fill reads the entity's type control without a null check, so the
     * entity must have one.
     */
    private Long typeControl;
    private Long user;
    /**
     * ControlState id; as with typeControl, fill expects the entity's state to be set.
     */
    private Integer state;
    private Date creationDate;
    private Date endDate;
    private Double maxValue;
    private Double minValue;
    private Double maxTolerance;
    private Double minTolerance;
    private Long controlTime;
    private Long toleranceControlTime;
    private Long warningTime;
    private Integer position;
    private boolean visibleInHistory;
    /**
     * Name of an EnumConformityLevel constant, or null when the entity has none.
     */
    private String conformityLevel;
    /**
     * Name of an EnumPhaseTypeControl constant. fill and update both require it, since update
     * passes it straight to valueOf, which throws on null or on an unknown name.
     */
    private String phase;
    private String title;
    private String subtitle;
    private String description;
    private Long elementList;
    private Long filterList;
    private boolean main;
    private boolean showAllElement;
    private boolean magicFilter;
    private String code;
    private String initExpression;

    /**
     * Starts empty; fill appends one bean per entity response.
     */
    private List<ControlResponseBean> controlResponses = new ArrayList<>();

    /**
     * Optional references (user, conformity level, element list, filter list, tolerance time) are
     * copied only when present, so otherwise the bean keeps its previous value, which is null for
     * a new bean. Type control, state and phase are read without guards and must be present.
     */
    @Override
    public void fill(Control control) throws PlatformException {
        super.fill(control);

        this.title = control.getTitle();
        this.subtitle = control.getSubtitle();
        this.description = control.getDescription();
        this.typeControl = control.getTypeControl().getId();
        if(control.getUser() != null){
            this.user = control.getUser().getId();
        }
        this.state = control.getState().getId();
        this.creationDate = control.getCreationDate();
        this.endDate = control.getEndDate();
        this.maxValue = control.getMaxValue();
        this.minValue = control.getMinValue();
        this.maxTolerance = control.getMaxTolerance();
        this.minTolerance = control.getMinTolerance();
        this.controlTime = control.getControlTime();
        if(control.getToleranceControlTime() != null){
            this.toleranceControlTime = control.getToleranceControlTime();
        }
        this.warningTime = control.getWarningTime();
        this.visibleInHistory = control.getVisibleInHistory();
        this.position = control.getPosition();
        if(control.getConformityLevel() != null){
            this.conformityLevel = control.getConformityLevel().name();
        }
        this.phase = control.getPhase().name();
        if(control.getToleranceControlTime() != null){
            this.toleranceControlTime = control.getToleranceControlTime();
        }

        // Each response is wrapped through the ControlResponseBean constructor that takes the
        // entity. A null collection leaves the list as it was.
        if(control.getResponses() != null){
            for(ControlResponse response : control.getResponses()){
                this.controlResponses.add(new ControlResponseBean(response));
            }
        }

        if(control.getElementList() != null) {
            this.elementList = control.getElementList().getId();
        }
        if(control.getFilterList() != null) this.filterList = control.getFilterList().getId();
        this.showAllElement = control.isShowAllElement();
        this.main = control.isMain();
        this.magicFilter = control.isMagicFilter();
        this.code = control.getCode();
        this.initExpression = control.getInitExpression();
    }

    /**
     * Dates, limits, times, titles and texts are copied as they are, so nulls in the bean
     * overwrite the entity. Type control and state are looked up by id on every update.
     */
    @Override
    public Control update(Control entity) throws PlatformException {
        Control entity1 = super.update(entity);

        entity1.setTitle(this.title);
        entity1.setSubtitle(this.subtitle);
        entity1.setDescription(this.description);
        entity1.setTypeControl(TypeControlDAO.getInstance().findById(this.typeControl));
        // A null user id keeps the entity's current user instead of clearing it. Position,
        // conformity level, tolerance time, element list and filter list follow the same rule
        // below.
        if(this.user != null){
            entity1.setUser(UserDAO.getInstance().findById(this.user));
        }
        entity1.setState(ControlStateDAO.getInstance().findById(this.state));
        entity1.setCreationDate(this.creationDate);
        entity1.setEndDate(this.endDate);
        entity1.setMaxValue(this.maxValue);
        entity1.setMinValue(this.minValue);
        entity1.setMaxTolerance(this.maxTolerance);
        entity1.setMinTolerance(this.minTolerance);
        entity1.setControlTime(this.controlTime);
        if(this.toleranceControlTime != null){
            entity1.setToleranceControlTime(this.toleranceControlTime);
        }
        entity1.setWarningTime(this.warningTime);
        entity1.setVisibleInHistory(this.visibleInHistory);
        if(this.position != null){
            entity1.setPosition(this.position);
        }
        if(this.conformityLevel != null){
            entity1.setConformityLevel(EnumConformityLevel.valueOf(this.conformityLevel));
        }
        // valueOf needs the exact constant name, so an unknown or null phase throws before any
        // responses are merged.
        entity1.setPhase(EnumPhaseTypeControl.valueOf(this.phase));

        // Responses are merged by uuid with a nested scan. A match is updated in place; a bean
        // with no match creates a new ControlResponse. Entity responses absent from the bean list
        // are kept. Example: the bean holds A and B and the entity holds A and C; A is updated, B
        // is created and appended, and C stays, giving A, C, B.
        if(this.controlResponses != null){
            for(ControlResponseBean controlResponseServerBean : this.controlResponses){
                boolean found = false;
                for(ControlResponse controlResponse : entity1.getResponses()){
                    // A compareTo result of 0 counts as equal uuids. entity1's response collection
                    // must be non-null, since the loop iterates it directly.
                    if(controlResponse.getUuid().compareTo(controlResponseServerBean.getUuid()) == 0){
                        controlResponseServerBean.update(controlResponse);
                        found = true;
                        break;
                    }
                }

                if(!found){
                    // The bean's create supplies the new response; the back-link is set here so
                    // that the response refers to entity1.
                    ControlResponse controlResponse = controlResponseServerBean.create();
                    controlResponse.setControl(entity1);
                    entity1.getResponses().add(controlResponse);
                }
            }
        }
        if(this.elementList != null) {
            entity1.setElementList(ElementListDAO.getInstance().findById(this.elementList));
        }
        if(this.filterList != null){
            entity1.setFilterList(FilterListDAO.getInstance().findById(this.filterList));
        }
        // These flags and strings are written unconditionally, so a false or null in the bean
        // always replaces the entity's value.
        entity1.setShowAllElement(this.showAllElement);
        entity1.setMain(this.main);
        entity1.setMagicFilter(this.magicFilter);
        entity1.setCode(this.code);
        entity1.setInitExpression(this.initExpression);
        return entity1;
    }

    @Override
    protected Control newInstance() throws PlatformException {
        return new Control();
    }

    public Long getTypeControl() {
        return typeControl;
    }

    public void setTypeControl(Long typeControl) {
        this.typeControl = typeControl;
    }

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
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

    public String getConformityLevel() {
        return conformityLevel;
    }

    public void setConformityLevel(String conformityLevel) {
        this.conformityLevel = conformityLevel;
    }

    /**
     * Returns the live list. The setter may store null, in which case update skips the response
     * merge.
     */
    public List<ControlResponseBean> getControlResponses() {
        return controlResponses;
    }

    public void setControlResponses(List<ControlResponseBean> controlResponses) {
        this.controlResponses = controlResponses;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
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

    public Long getElementList() {
        return elementList;
    }

    public void setElementList(Long elementList) {
        this.elementList = elementList;
    }

    public Long getFilterList() {
        return filterList;
    }

    public void setFilterList(Long filterList) {
        this.filterList = filterList;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isShowAllElement() {
        return showAllElement;
    }

    public void setShowAllElement(boolean showAllElement) {
        this.showAllElement = showAllElement;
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
}
