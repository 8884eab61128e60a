/*
 * Declares the calls the tablet makes to the server. There are three downloads that return local
 * files, a set of synchronize methods that each send a bean and return a bean, tablet init and
 * update calls with their confirmations, and an upload. Every method reports failure as a
 * PlatformException, so callers handle one checked exception type.
 */
package com.seltaren.eezytrace.service;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventBean;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventUserBean;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertStatusBean;
import com.seltaren.eezytrace.service.server.bean.data.attendance.AttendanceBean;
import com.seltaren.eezytrace.service.server.bean.data.core.EezyErrorBean;
import com.seltaren.eezytrace.service.server.bean.data.core.FileBean;
import com.seltaren.eezytrace.service.server.bean.data.productTracking.ProductTrackingBean;
import com.seltaren.eezytrace.service.server.bean.data.recipe.RecipeProducedBean;
import com.seltaren.eezytrace.service.server.bean.data.record.RecordBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoStatusBean;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alert.TabletAlertBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.IconBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.TabletBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ged.NodeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.PrinterTemplateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.zone.ZoneSynchronizeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ElementSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.FeedstocksSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.MealsSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ResidualSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.SupplierSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ThingSynchronizeCompositeBean;

import java.io.File;

public interface IService {


    /**
     * Each download takes a bean describing the remote item and returns a File; where that file is
     * written is left to the implementation.
     */
    public File downloadIcon(IconBean iconBean) throws PlatformException;

    public File downloadTemplate(PrinterTemplateBean printerTemplateBean) throws PlatformException;

    public File downloadDocument(NodeBean nodeBean) throws PlatformException;

    /**
     * Each synchronize method returns the same bean type it takes, so the result can replace the
     * argument in the caller's hands.
     */
    public SupplierSynchronizeCompositeBean synchronizeSupplier(SupplierSynchronizeCompositeBean supplierSynchronizeCompositeBean) throws PlatformException;

    /**
     * The parameter names differ from the method names, but the types show what is sent: thing,
     * element, residual and feedstock composites.
     */
    public ThingSynchronizeCompositeBean synchronizeThing(ThingSynchronizeCompositeBean thingCloseBean) throws PlatformException;

    public ElementSynchronizeCompositeBean synchronizeElement(ElementSynchronizeCompositeBean elementCloseBean) throws PlatformException;

    public ResidualSynchronizeCompositeBean synchronizeResidual(ResidualSynchronizeCompositeBean aResidalBeanSynchronizeComposite) throws PlatformException;

    public FeedstocksSynchronizeCompositeBean synchronizeFeedstocks(FeedstocksSynchronizeCompositeBean feedstocksSynchronizeCompositeBean) throws PlatformException;

    /**
     * These take single beans rather than composites, each returned as the same type.
     */
    public AttendanceBean synchronizeAttendance(AttendanceBean attendanceBean) throws PlatformException;

    public ZoneSynchronizeBean synchronizeZone(ZoneSynchronizeBean zoneSynchronizeBean) throws PlatformException;

    public RecordBean synchronizeRecord(RecordBean recordBean) throws PlatformException;

    public TodoStatusBean synchronizeTodoStatus(TodoStatusBean todoStatusBean) throws PlatformException;

    public ProductTrackingBean synchronizeProductTracking(ProductTrackingBean productTrackingBean)
            throws PlatformException;

    public EezyErrorBean synchronizeError(EezyErrorBean eezyErrorBean) throws PlatformException;

    public FileBean synchronizeFile(FileBean fileBean) throws PlatformException;

    /**
     * initTablet takes no id, while updateTablet takes the tablet id; both return an
     * InitOrUpdateBean, so one handler can process either result.
     */
    public InitOrUpdateBean initTablet() throws PlatformException;

    /**
     * Both confirmation calls take the tablet id as a long and return a TabletBean.
     */
    public TabletBean successfulInitTablet(long tabletId) throws PlatformException;

    public TabletBean successfulUpdatedTablet(long tabletId) throws PlatformException;

    public InitOrUpdateBean updateTablet(long tabletId) throws PlatformException;

    public TodoEventBean synchronizeTodoEvent(TodoEventBean todoEventBean) throws PlatformException;

    public AlertEventUserBean synchronizeAlertEventUser(AlertEventUserBean alertEventUserBean)
            throws PlatformException;

    /**
     * Takes and returns a TabletAlertBean, from the param bean package, unlike the other alert
     * calls, which use data beans.
     */
    public TabletAlertBean synchronizeAlert(TabletAlertBean tabletAlertBean) throws PlatformException;

    /**
     * The meals composite follows the same pattern as the other composites: it is sent and a
     * composite of the same type is returned.
     */
    public MealsSynchronizeCompositeBean synchronizeMeals(MealsSynchronizeCompositeBean mealsSynchronizeCompositeBean)
            throws PlatformException;

    public AlertStatusBean synchronizeAlertStatus(AlertStatusBean alertStatusBean) throws PlatformException;

    public RecipeProducedBean synchronizeRecipeProduced(RecipeProducedBean recipeProducedBean)
            throws PlatformException;

    public AlertEventBean synchronizeAlertEvent(AlertEventBean alertEventBean) throws PlatformException;

    /**
     * upload and synchronizeFile both take and return a FileBean, so a caller holding a FileBean
     * can use either signature.
     */
    public FileBean upload(FileBean fileBean) throws PlatformException;

    /**
     * Control elements use a ControlElementBean from the param package for both the argument and
     * the result.
     */
    public ControlElementBean synchronizeCtrlElement(ControlElementBean controlElementBean)
            throws PlatformException;
}
