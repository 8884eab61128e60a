/*
 * Gathers twenty composite beans, one per area named by its type, plus an init flag into one
 * object, with a JavaBean getter and setter pair for each. The constructor creates every member
 * eagerly, so a new instance has no null members and its init flag is false. After that the object
 * is a plain mutable holder: getters hand out live references and setters swap members outright.
 * No logic couples one area to another.
 */
package com.seltaren.eezytrace.service.server.bean.param;

import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.AlertCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.AlertsCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.AnomalyReasonCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.CommonCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.CoreCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.CtrlElementCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ElementCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.FeedstockCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.FilterCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.GedCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.MealsCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.PrinterCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.RecipeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ResidualCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.SupplierCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ThingCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.TodoCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.TypeRecordCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.WorkCalendarCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ZoneCompositeBean;

/**
 * Extends AbstractCompositeBean, so it is itself a composite bean and can be used wherever that
 * base type is expected; it adds only fields and accessors and overrides nothing.
 */
public class InitOrUpdateBean extends AbstractCompositeBean {

    /**
     * Starts false; because the accessors are isInit and setInit, JavaBean introspection names
     * this property init, not isInit, so any mapping by property name must use init.
     */
    private boolean isInit;

    /**
     * Like every composite field below, this reference is filled by the constructor and replaced
     * only by its own setter; no other method writes it.
     */
    private CoreCompositeBean coreCompositeBean;

    private CommonCompositeBean commonCompositeBean;

    private AnomalyReasonCompositeBean anomalyReasonCompositeBean;

    /**
     * alertCompositeBean and alertsCompositeBean are separate fields of separate types, so
     * replacing one through its setter leaves the other untouched.
     */
    private AlertCompositeBean alertCompositeBean;

    private AlertsCompositeBean alertsCompositeBean;

    private CtrlElementCompositeBean ctrlElementCompositeBean;

    private ElementCompositeBean elementCompositeBean;

    private FeedstockCompositeBean feedstockCompositeBean;

    private GedCompositeBean gedCompositeBean;

    private MealsCompositeBean mealsCompositeBean;

    private RecipeCompositeBean recipeCompositeBean;

    private ResidualCompositeBean residualCompositeBean;

    private SupplierCompositeBean supplierCompositeBean;

    private ThingCompositeBean thingCompositeBean;

    private ZoneCompositeBean zoneCompositeBean;

    private TypeRecordCompositeBean typeRecordCompositeBean;

    private FilterCompositeBean filterCompositeBean;

    private WorkCalendarCompositeBean workCalendarCompositeBean;

    private PrinterCompositeBean printerCompositeBean;

    /**
     * This is the last of the twenty composite fields; a field added after it needs a matching
     * line in the constructor, or its getter returns null on a fresh instance.
     */
    private TodoCompositeBean todoCompositeBean;

    /**
     * Each of the twenty composite fields gets a new instance here, so the getters return non-null
     * until a caller passes null to a setter; the init flag is set to false explicitly, which
     * matches the default for a boolean field.
     */
    public InitOrUpdateBean() {
        isInit = false;

        // No member is given another member or this bean, so the creation order below, which
        // differs from the field order, can be changed freely.
        coreCompositeBean = new CoreCompositeBean();
        commonCompositeBean = new CommonCompositeBean();

        anomalyReasonCompositeBean = new AnomalyReasonCompositeBean();
        alertCompositeBean = new AlertCompositeBean();
        alertsCompositeBean = new AlertsCompositeBean();
        ctrlElementCompositeBean = new CtrlElementCompositeBean();
        elementCompositeBean = new ElementCompositeBean();
        feedstockCompositeBean = new FeedstockCompositeBean();
        gedCompositeBean = new GedCompositeBean();
        mealsCompositeBean = new MealsCompositeBean();
        recipeCompositeBean = new RecipeCompositeBean();
        residualCompositeBean = new ResidualCompositeBean();
        supplierCompositeBean = new SupplierCompositeBean();
        thingCompositeBean = new ThingCompositeBean();
        zoneCompositeBean = new ZoneCompositeBean();
        typeRecordCompositeBean = new TypeRecordCompositeBean();
        workCalendarCompositeBean = new WorkCalendarCompositeBean();
        filterCompositeBean = new FilterCompositeBean();
        printerCompositeBean = new PrinterCompositeBean();
        todoCompositeBean = new TodoCompositeBean();
    }

    /**
     * Returns the live member rather than a copy, so changes made through the returned object show
     * up in this bean.
     */
    public CoreCompositeBean getCoreCompositeBean() {
        return coreCompositeBean;
    }

    /**
     * Replaces the member wholesale: a reference obtained earlier from the getter still points at
     * the old instance, and passing null makes the getter return null.
     */
    public void setCoreCompositeBean(CoreCompositeBean coreCompositeBean) {
        this.coreCompositeBean = coreCompositeBean;
    }

    public CommonCompositeBean getCommonCompositeBean() {
        return commonCompositeBean;
    }

    public void setCommonCompositeBean(CommonCompositeBean commonCompositeBean) {
        this.commonCompositeBean = commonCompositeBean;
    }

    public AlertCompositeBean getAlertCompositeBean() {
        return alertCompositeBean;
    }

    public void setAlertCompositeBean(AlertCompositeBean alertCompositeBean) {
        this.alertCompositeBean = alertCompositeBean;
    }

    public CtrlElementCompositeBean getCtrlElementCompositeBean() {
        return ctrlElementCompositeBean;
    }

    public void setCtrlElementCompositeBean(CtrlElementCompositeBean ctrlElementCompositeBean) {
        this.ctrlElementCompositeBean = ctrlElementCompositeBean;
    }

    public ElementCompositeBean getElementCompositeBean() {
        return elementCompositeBean;
    }

    public void setElementCompositeBean(ElementCompositeBean elementCompositeBean) {
        this.elementCompositeBean = elementCompositeBean;
    }

    public FeedstockCompositeBean getFeedstockCompositeBean() {
        return feedstockCompositeBean;
    }

    public void setFeedstockCompositeBean(FeedstockCompositeBean feedstockCompositeBean) {
        this.feedstockCompositeBean = feedstockCompositeBean;
    }

    public GedCompositeBean getGedCompositeBean() {
        return gedCompositeBean;
    }

    public void setGedCompositeBean(GedCompositeBean gedCompositeBean) {
        this.gedCompositeBean = gedCompositeBean;
    }

    public MealsCompositeBean getMealsCompositeBean() {
        return mealsCompositeBean;
    }

    public void setMealsCompositeBean(MealsCompositeBean mealsCompositeBean) {
        this.mealsCompositeBean = mealsCompositeBean;
    }

    public ResidualCompositeBean getResidualCompositeBean() {
        return residualCompositeBean;
    }

    public void setResidualCompositeBean(ResidualCompositeBean residualCompositeBean) {
        this.residualCompositeBean = residualCompositeBean;
    }

    public SupplierCompositeBean getSupplierCompositeBean() {
        return supplierCompositeBean;
    }

    public void setSupplierCompositeBean(SupplierCompositeBean supplierCompositeBean) {
        this.supplierCompositeBean = supplierCompositeBean;
    }

    public ThingCompositeBean getThingCompositeBean() {
        return thingCompositeBean;
    }

    public void setThingCompositeBean(ThingCompositeBean thingCompositeBean) {
        this.thingCompositeBean = thingCompositeBean;
    }

    public ZoneCompositeBean getZoneCompositeBean() {
        return zoneCompositeBean;
    }

    public void setZoneCompositeBean(ZoneCompositeBean zoneCompositeBean) {
        this.zoneCompositeBean = zoneCompositeBean;
    }

    public TypeRecordCompositeBean getTypeRecordCompositeBean() {
        return typeRecordCompositeBean;
    }

    public void setTypeRecordCompositeBean(TypeRecordCompositeBean typeRecordCompositeBean) {
        this.typeRecordCompositeBean = typeRecordCompositeBean;
    }

    public FilterCompositeBean getFilterCompositeBean() {
        return filterCompositeBean;
    }

    public void setFilterCompositeBean(FilterCompositeBean filterCompositeBean) {
        this.filterCompositeBean = filterCompositeBean;
    }

    public WorkCalendarCompositeBean getWorkCalendarCompositeBean() {
        return workCalendarCompositeBean;
    }

    public void setWorkCalendarCompositeBean(WorkCalendarCompositeBean workCalendarCompositeBean) {
        this.workCalendarCompositeBean = workCalendarCompositeBean;
    }

    public PrinterCompositeBean getPrinterCompositeBean() {
        return printerCompositeBean;
    }

    public void setPrinterCompositeBean(PrinterCompositeBean printerCompositeBean) {
        this.printerCompositeBean = printerCompositeBean;
    }

    public AlertsCompositeBean getAlertsCompositeBean() {
        return alertsCompositeBean;
    }

    public void setAlertsCompositeBean(AlertsCompositeBean alertsCompositeBean) {
        this.alertsCompositeBean = alertsCompositeBean;
    }

    public TodoCompositeBean getTodoCompositeBean() {
        return todoCompositeBean;
    }

    public void setTodoCompositeBean(TodoCompositeBean todoCompositeBean) {
        this.todoCompositeBean = todoCompositeBean;
    }

    public RecipeCompositeBean getRecipeCompositeBean() {
        return recipeCompositeBean;
    }

    public void setRecipeCompositeBean(RecipeCompositeBean recipeCompositeBean) {
        this.recipeCompositeBean = recipeCompositeBean;
    }

    public AnomalyReasonCompositeBean getAnomalyReasonCompositeBean() {
        return anomalyReasonCompositeBean;
    }

    public void setAnomalyReasonCompositeBean(AnomalyReasonCompositeBean anomalyReasonCompositeBean) {
        this.anomalyReasonCompositeBean = anomalyReasonCompositeBean;
    }

    /**
     * Returns the flag last stored by setInit or the constructor; nothing in this class sets it to
     * true on its own.
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * Changes only the flag and neither rebuilds nor clears any composite member, so switching
     * between true and false keeps whatever the members already hold.
     */
    public void setInit(boolean init) {
        isInit = init;
    }
}
