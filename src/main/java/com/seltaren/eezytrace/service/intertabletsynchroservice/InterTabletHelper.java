package com.seltaren.eezytrace.service.intertabletsynchroservice;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataDAO;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataTabletDAO;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventRecordDAO;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.intern.TabletSynchroDataTablet;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.productTracking.ProductTrackingBeanForm;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventForm;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventHistoryBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventProfileBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventProfileHistoryBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventRecordBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.ProductTrackingInterTabletBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.TabletSynchroDataBean;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Holds no fields, and every method is static, so calls can come in any order from any caller.
 */
public class InterTabletHelper {


    /**
     * Copies both values as given, without checking them, so a null hmac or statement ends up in
     * the envelope.
     */
    public static EnvelopBean createEnvlopBean(String hmac, EnvelopBean.Statement statement){
        EnvelopBean envelopBean = new EnvelopBean();
        envelopBean.setStatement(statement);
        envelopBean.setHmac(hmac);
        return  envelopBean;
    }


    /**
     * Both saves share one transaction, so if the link row fails the synchro entry is rolled back
     * too. The callable always returns null, so its return type carries no value, and SQLException
     * reaches the caller unwrapped.
     */
    public static void saveUUIDFounded(final TabletSynchroData tabletSynchroData, final TabletSynchroDataTablet tabletSynchroDataTablet) throws SQLException {
        ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();
        TransactionManager.callInTransaction(connSource,
                new Callable<Tablet>() {
                    public Tablet call() throws Exception {
                        TabletSynchroDataDAO.getInstance().createOrUpdate(tabletSynchroData);
                        TabletSynchroDataTabletDAO.getInstance().createOrUpdate(tabletSynchroDataTablet);
                        return  null;
                    }
                });
    }


    /**
     * Builds a synchro entry from just uuid, date and type and saves it with one createOrUpdate
     * call, outside any transaction.
     */
    public static void createInterTablet(String uuid,Date date, TabletSynchroData.EnumTabletSynchroType enumTabletSynchroType) throws DatabaseException {
        TabletSynchroData tabletSynchroData = new TabletSynchroData();
        tabletSynchroData.setUuid(uuid);
        tabletSynchroData.setCreatedAt(date);
        tabletSynchroData.setObjectType(enumTabletSynchroType);
        TabletSynchroDataDAO.getInstance().createOrUpdate(tabletSynchroData);
    }

    /**
     * Marks every link row for this tracking's uuid as needing an update. UUID.fromString throws
     * on a malformed uuid. Each row is saved on its own, so a failure partway leaves the earlier
     * rows already flagged.
     */
    public static void closeProductTrackingInterTablet(ProductTracking productTracking) throws DatabaseException {
        List<TabletSynchroDataTablet> tabletSynchroDataTablets = TabletSynchroDataTabletDAO.getInstance().findInterTabletDataByUuid(UUID.fromString(productTracking.getUuid()));
        if(tabletSynchroDataTablets != null && !tabletSynchroDataTablets.isEmpty()){
            for (TabletSynchroDataTablet tabletSynchroDataTablet : tabletSynchroDataTablets) {
                tabletSynchroDataTablet.setNeedsUpdate(true);
                TabletSynchroDataTabletDAO.getInstance().createOrUpdate(tabletSynchroDataTablet);
            }
        }
    }


    /**
     * Works like closeProductTrackingInterTablet but sets the downloaded flag instead. The uuid
     * string must parse as a UUID, and no row is changed when nothing matches.
     */
    public static void updateValidateRecord(String uuid) throws DatabaseException {
        List<TabletSynchroDataTablet> tabletSynchroDataTablets = TabletSynchroDataTabletDAO.getInstance().findInterTabletDataByUuid(UUID.fromString(uuid));
        if(tabletSynchroDataTablets != null && !tabletSynchroDataTablets.isEmpty()){
            for (TabletSynchroDataTablet tabletSynchroDataTablet : tabletSynchroDataTablets) {
                tabletSynchroDataTablet.setDownloaded(true);
                TabletSynchroDataTabletDAO.getInstance().createOrUpdate(tabletSynchroDataTablet);
            }
        }
    }


    /**
     * Always returns a new list, which is empty when the input is null or empty.
     */
    public static List<TabletSynchroDataBean> getListOfTabletSynchro(List<TabletSynchroData> tabletSynchroDatas, TabletSynchroData.EnumTabletSynchroType objType){
        List<TabletSynchroDataBean> tabletSynchroDataBeen = new ArrayList<>();
          if(tabletSynchroDatas != null && !tabletSynchroDatas.isEmpty()){
              for (TabletSynchroData tab : tabletSynchroDatas) {
                  TabletSynchroDataBean bean = new TabletSynchroDataBean();
                  bean.fill(tab);

                  // Set after fill, so objType replaces any type fill may have copied from the
                  // entry; every bean in the result gets the same type.
                  bean.setObjectType(objType);

                  tabletSynchroDataBeen.add(bean);

              }
          }
        return tabletSynchroDataBeen;
    }



    /**
     * The uuid is used only to obtain the link row for this tablet and entry. Unlike
     * saveUUIDFounded, the two saves here run without a transaction, so the entry can be saved
     * while the link save fails.
     */
    public static void createBy(String uuid,TabletSynchroData tabletSynchroData,Tablet tablet) throws DatabaseException {
          TabletSynchroDataTablet tabletSynchroDataTablet = TabletSynchroDataTabletDAO.getInstance().getTabletSynchroDataTablet(uuid, tablet,tabletSynchroData);
        TabletSynchroDataDAO.getInstance().createOrUpdate(tabletSynchroData);
        TabletSynchroDataTabletDAO.getInstance().createOrUpdate(tabletSynchroDataTablet);
    }


     // Finds an active tablet whose hmac contains the given address, ignoring its first three characters
     public static Tablet ifTabletIsFromSite(String macAdress) throws DatabaseException {
         Tablet tablet;
         Collection<Tablet> list = null ;
         // Prefers the tablets attached to the current site and falls back to every stored tablet
         // when there is no site or its collection is null.
         if(SessionApplication.getInstance().getSite()!=null){
             list = SessionApplication.getInstance().getSite().getTablets();
         }
         if(list  == null){
             list = TabletDAO.getInstance().findAll();
            }
         if (!list.isEmpty()) {
             Iterator<Tablet> iterator = list.iterator();
             while (iterator.hasNext()) {
                 tablet = iterator.next();
                 // Inactive tablets and tablets without an hmac are skipped. The first match in
                 // the collection's iteration order wins, and null means no active tablet matched.
                 if (tablet.isActive()) {
                     if (tablet.getHmac() != null) {
                         // Both sides are lower-cased and the first three characters of the
                         // address are dropped before the substring test. For example "02:AA:BB"
                         // becomes "aa:bb" and matches an hmac containing "AA:BB". An address
                         // shorter than three characters makes substring throw.
                         if (tablet.getHmac().toLowerCase().contains(macAdress.toLowerCase().substring(3))) {
                             return tablet;
                         }
                     }

                 }
             }
         }
         return null;
     }


    public static int countActiveTabletInsite() throws DatabaseException {
        int count = 0;
        Collection<Tablet> list = null ;
        // Picks tablets the same way ifTabletIsFromSite does, site first and then all stored
        // tablets.
        if(SessionApplication.getInstance().getSite()!=null){
            list = SessionApplication.getInstance().getSite().getTablets();
        }
        if(list  == null){
            list = TabletDAO.getInstance().findAll();
        }
        // Counts only active tablets. For example, three tablets with two active gives 2, and an
        // empty collection gives 0.
        if (!list.isEmpty()) {
            for (Tablet tab : list) {
                if(tab.isActive()){
                    count ++ ;
                }
            }
        }
        return count;
    }


    public static void saveProductTracking(final ProductTrackingInterTabletBean product) throws PlatformException {
        try {
            ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();
            TransactionManager.callInTransaction(connSource,new Callable<Tablet>() {public Tablet call() throws Exception {
                        // Inserts the received tracking only when no row has its uuid. An existing
                        // row is left as it is, so receiving the same product twice creates
                        // nothing new.
                        ProductTracking existingProductTracking = ProductTrackingDAO.getInstance().findByUuid(product.getUuid());
                        if (existingProductTracking == null) {
                            ProductTracking productTracking = product.create();
                            ProductTrackingDAO.getInstance().createOrUpdate(productTracking);
                        }
                        return null;
                    }
                });
        } catch (SQLException sqle) {
            // SQLException from the transaction is wrapped with SYNCHRONIZE_ERROR, so callers see
            // one error code for any database failure here.
            throw new DatabaseException(CodeException.SYNCHRONIZE_ERROR , "Error during save inter tablet  product ", sqle);
        }
    }
    /**
     * Updates an existing tracking from a form and never creates one. The form must carry the uuid
     * of a stored tracking.
     */
    public static void saveProductTracking(final ProductTrackingBeanForm productTrackingBeanForm) throws PlatformException {
        try {
            ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();
            TransactionManager.callInTransaction(connSource,new Callable<Tablet>() {public Tablet call() throws Exception {
                        ProductTracking product = ProductTrackingDAO.getInstance().findByUuid(productTrackingBeanForm.getUuid());
                        if (product == null) {
                            // Throwing inside the callable rolls the transaction back, so nothing
                            // is written for an unknown uuid.
                            throw  new DatabaseException(CodeException.SYNCHRONIZE_ERROR , "Error during save inter tablet  product don't exist uuid="+productTrackingBeanForm.getUuid() );
                        }else{
                            // A null server id in the form keeps the stored id and never clears
                            // it.
                            if (productTrackingBeanForm.getIdOnServer()!=null){
                                product.setIdOnServer(productTrackingBeanForm.getIdOnServer());
                            }
                            // The state is always overwritten. valueOf throws for a name that is
                            // not a constant of EnumProductTrackingState, which also rolls the
                            // update back.
                            product.setState(EnumProductTrackingState.valueOf(productTrackingBeanForm.getState()));
                            if (productTrackingBeanForm.getUserClose()!=null){

                                // The closing user is set only when its id resolves locally. An
                                // unknown id is skipped silently and leaves the current value.
                                User user = UserDAO.getInstance().findById(productTrackingBeanForm.getUserClose());
                                if(user!=null){
                                    product.setUserClose(user);
                                }

                            }
                            if(productTrackingBeanForm.getDateClose()!=null){
                                product.setDateClose(productTrackingBeanForm.getDateClose());
                            }
                            if (productTrackingBeanForm.getRecordClose()!=null){
                                // As with the user, the closing record is set only when its uuid
                                // is found locally. Otherwise the stored record stays.
                                Record record = RecordDAO.getInstance().findByUuid(productTrackingBeanForm.getRecordClose());
                                if(record!=null){
                                    product.setRecordClose(record);
                                }
                            }

                            ProductTrackingDAO.getInstance().createOrUpdate(product);
                        }
                        return null;
                    }
                });
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.SYNCHRONIZE_ERROR , "Error during save inter tablet  product ", sqle);
        }
    }

    public static void saveTodo(final TodoEventForm todo) throws PlatformException {
        try {
            ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();
            TransactionManager.callInTransaction(connSource,new Callable<Tablet>() {public Tablet call() throws Exception {
                        TodoEvent todoEvent = TodoEventDAO.getInstance().findByUuid(todo.getUuid());
                        if (todoEvent != null &&  todoEvent.getIdOnServer() == null && todo.getIdOnServer() != null) {
                            todoEvent.setIdOnServer(todo.getIdOnServer());
                            TodoEventDAO.getInstance().saveSynchronized(todoEvent);
                        }


                        // Status histories follow the same rule: a missing local row or an
                        // already-known id leaves that history untouched.
                        for (TodoEventHistoryBean todoEventHistoryBean : todo.getTodoEventStatus()) {
                            TodoEventHistory todoEventHistory = TodoEventHistoryDAO.getInstance().findByUuid(todoEventHistoryBean.getUuid());
                            if (todoEventHistory != null && todoEventHistory.getIdOnServer() == null && todoEventHistoryBean.getIdOnServer() != null) {
                                todoEventHistory.setIdOnServer(todoEventHistoryBean.getIdOnServer());
                                TodoEventHistoryDAO.getInstance().saveSynchronized(todoEventHistory);
                            }
                        }

                        // Profiles are handled the same way. Their nested history loop runs even
                        // when the profile itself is not found locally.
                        for (TodoEventProfileBean todoprofilebean : todo.getTodoEventProfiles()) {
                            TodoEventProfile todoprofile = TodoEventProfileDAO.getInstance().findByUuid(todoprofilebean.getUuid());
                            if (todoprofile != null &&  todoprofile.getIdOnServer() == null && todoprofilebean.getIdOnServer() != null) {
                                todoprofile.setIdOnServer(todoprofilebean.getIdOnServer());
                                TodoEventProfileDAO.getInstance().saveSynchronized(todoprofile);
                            }
                            for (TodoEventProfileHistoryBean todoEventProfileHistoryBean : todoprofilebean.getTodoEventProfileHistorys()) {
                                TodoEventProfileHistory todoEventProfileHistory = TodoEventProfileHistoryDAO.getInstance().findByUuid(todoEventProfileHistoryBean.getUuid());
                                if (todoEventProfileHistory != null && todoEventProfileHistory.getIdOnServer() == null && todoEventProfileHistoryBean.getIdOnServer() != null) {
                                    todoEventProfileHistory.setIdOnServer(todoEventProfileHistoryBean.getIdOnServer());
                                    TodoEventProfileHistoryDAO.getInstance().saveSynchronized(todoEventProfileHistory);
                                }
                            }
                        }
                        // Records are stricter than the other children: a record uuid with no
                        // local row throws, and the transaction then undoes every id already set
                        // in this call.
                        for (TodoEventRecordBean todorecordbean : todo.getTodoEventRecords()) {
                            TodoEventRecord todorecord = TodoEventRecordDAO.getInstance().findByUuid(todorecordbean.getUuid());
                            if (todorecord == null) {
                                throw  new DatabaseException(CodeException.SYNCHRONIZE_ERROR , "Error during save inter tablet  todo_event_record don't exist uuid="+todorecordbean.getUuid());
                            }else{
                                if (todorecord.getIdOnServer() == null && todorecordbean.getIdOnServer() != null) {
                                    todorecord.setIdOnServer(todorecordbean.getIdOnServer());
                                    TodoEventRecordDAO.getInstance().saveSynchronized(todorecord);
                                }
                            }
                        }




                        return null;
                    }
                });
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.SYNCHRONIZE_ERROR , "Error during save inter tablet  todo_event_record ", sqle);
        }
    }


    /**
     * Maps each ID_ON_SERVER variant to its base type, for example ID_ON_SERVER_RECORD becomes
     * RECORD and ID_ONSERVER_PRODUCT_TRACKING becomes PRODUCT_TRACKING. Any other value comes back
     * unchanged, and a null argument makes the switch throw NullPointerException.
     */
    public static TabletSynchroData.EnumTabletSynchroType getEnumType(TabletSynchroData.EnumTabletSynchroType objectType) {
        switch (objectType){
            case ID_ON_SERVER_RECORD:
                objectType = TabletSynchroData.EnumTabletSynchroType.RECORD;
                break;

             case ID_ONSERVER_PRODUCT_TRACKING:
                objectType = TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING;
                break;

            case ID_ON_SERVER_TODO_EVENT:
                objectType = TabletSynchroData.EnumTabletSynchroType.TODO_EVENT;
                break;
        }
        return objectType;
    }



}
