/*
 * Builds a fixed sequence of twenty part savers from one init or update answer, each given its own
 * composite bean and the whole answer. saveInTransaction runs every saver's save() in list order
 * inside one ORMLite transaction. Only after that transaction commits does it run every saver's
 * executeAfterSave() in the same order. A failure in any save() rolls back the writes of all
 * parts.
 */
package com.seltaren.eezytrace.service.server.service;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.service.param.AlertServiceBean;
import com.seltaren.eezytrace.service.server.service.param.AlertsServiceBean;
import com.seltaren.eezytrace.service.server.service.param.AnomalyReasonServiceBean;
import com.seltaren.eezytrace.service.server.service.param.CommonServiceBean;
import com.seltaren.eezytrace.service.server.service.param.CoreServiceBean;
import com.seltaren.eezytrace.service.server.service.param.CtrlElementServiceBean;
import com.seltaren.eezytrace.service.server.service.param.ElementServiceBean;
import com.seltaren.eezytrace.service.server.service.param.FeedstockServiceBean;
import com.seltaren.eezytrace.service.server.service.param.FilterServiceBean;
import com.seltaren.eezytrace.service.server.service.param.GedServiceBean;
import com.seltaren.eezytrace.service.server.service.param.MealsServiceBean;
import com.seltaren.eezytrace.service.server.service.param.PrinterServiceBean;
import com.seltaren.eezytrace.service.server.service.param.RecipeServiceBean;
import com.seltaren.eezytrace.service.server.service.param.ResidualServiceBean;
import com.seltaren.eezytrace.service.server.service.param.SupplierServiceBean;
import com.seltaren.eezytrace.service.server.service.param.ThingServiceBean;
import com.seltaren.eezytrace.service.server.service.param.TodoServiceBean;
import com.seltaren.eezytrace.service.server.service.param.TypeRecordServiceBean;
import com.seltaren.eezytrace.service.server.service.param.WorkCalendarServiceBean;
import com.seltaren.eezytrace.service.server.service.param.ZoneServiceBean;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Saves the parameters that the server sent at init or update, part after part (each after the
 * parts that it refers to), in one transaction.
 */
public class InitOrUpdateServiceBean
{
    /**
     * Fixed-size list from Arrays.asList; its order is the save order and also the order of the
     * after-save hooks.
     */
    private final List<AbstractParamServiceBean<?>> mServiceBeans;

    public InitOrUpdateServiceBean(InitOrUpdateBean bean)
    {
        // All savers are built here, before any transaction starts. Reordering the entries changes
        // which parts are already written when a later part saves.
        mServiceBeans = Arrays.<AbstractParamServiceBean<?>>asList(
                new WorkCalendarServiceBean(bean.getWorkCalendarCompositeBean(), bean),
                new CoreServiceBean(bean.getCoreCompositeBean(), bean),
                new CommonServiceBean(bean.getCommonCompositeBean(), bean),
                new AnomalyReasonServiceBean(bean.getAnomalyReasonCompositeBean(), bean),
                new ElementServiceBean(bean.getElementCompositeBean(), bean),
                new CtrlElementServiceBean(bean.getCtrlElementCompositeBean(), bean),
                new FilterServiceBean(bean.getFilterCompositeBean(), bean),
                new SupplierServiceBean(bean.getSupplierCompositeBean(), bean),
                new FeedstockServiceBean(bean.getFeedstockCompositeBean(), bean),
                new MealsServiceBean(bean.getMealsCompositeBean(), bean),
                new ResidualServiceBean(bean.getResidualCompositeBean(), bean),
                new ThingServiceBean(bean.getThingCompositeBean(), bean),
                new ZoneServiceBean(bean.getZoneCompositeBean(), bean),
                new TypeRecordServiceBean(bean.getTypeRecordCompositeBean(), bean),
                new RecipeServiceBean(bean.getRecipeCompositeBean(), bean),
                new GedServiceBean(bean.getGedCompositeBean(), bean),
                new PrinterServiceBean(bean.getPrinterCompositeBean(), bean),
                new AlertServiceBean(bean.getAlertCompositeBean(), bean),
                new AlertsServiceBean(bean.getAlertsCompositeBean(), bean),
                new TodoServiceBean(bean.getTodoCompositeBean(), bean));
    }

    /**
     * Either everything is saved and the hooks run, or an exception is thrown with nothing saved
     * and no hook run.
     */
    public void saveInTransaction() throws PlatformException
    {
        try
        {
            // One transaction covers all parts. For example, if the ninth saver (feedstock)
            // throws, the writes of the first eight are rolled back as well, and no after-save
            // hook runs.
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    // Stops at the first saver that throws; the savers after it are not called.
                    for (AbstractParamServiceBean<?> serviceBean : mServiceBeans)
                    {
                        serviceBean.save();
                    }
                    return null;
                }
            });
        }
        catch (SQLException sqle)
        {
            // A PlatformException thrown by a saver comes back as the cause of ORMLite's
            // SQLException and is rethrown unchanged. Any other failure is reported under the
            // tablet init code.
            if (sqle.getCause() instanceof PlatformException) throw (PlatformException) sqle.getCause();
            throw new DatabaseException(CodeException.UI_TABLET_INIT, "Error during init or update tablet", sqle);
        }
        // Runs outside the transaction, after commit, so a hook that throws leaves all saved data
        // in place and skips the hooks after it. The base hook does nothing.
        for (AbstractParamServiceBean<?> serviceBean : mServiceBeans)
        {
            serviceBean.executeAfterSave();
        }
    }
}
