/*
 * Persists an init or update response in one ORMLite transaction. save first runs the core upserts
 * held by coreBeanManager, then the subclass's injectDataToSave. fill does nothing, so the data to
 * save must already be on the core bean manager and the subclass before save is called.
 */
package com.seltaren.eezyandroidlib.service.bean;

import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.database.EezyDatabaseManager;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * This class represents the service response for init/update tablet service
 */
public abstract class InitOrUpdateServiceBean extends AbstractServiceBean {
    CoreServiceBeanManager coreBeanManager = new CoreServiceBeanManager();

    protected InitOrUpdateServiceBean() {
    }

    @Override
    public void fill(IEezyBean iEezyBean) {
        //Do nothing, the core stuff is already done
    }

    /**
     * An exception from either step makes callInTransaction roll back, so core rows and subclass
     * rows are kept together or not at all. A SQLException from it is rethrown as
     * DatabaseException code 52.
     */
    @Override
    public void save() throws PlatformException {
        try {
            ConnectionSource connSource = EezyDatabaseManager.getInstance().getHelper().getConnectionSource();
            TransactionManager.callInTransaction(connSource, new Callable<Tablet>() {
                @Override
                public Tablet call() throws Exception {

                    //Common core stuff
                    coreBeanManager.injectData();

                    //Specific stuff
                    injectDataToSave();
                    // save ignores the Callable's result, so nothing is returned.
                    return null;
                }
            });
        } catch (SQLException sqle) {
            throw new DatabaseException(52, "Error during init tablet", sqle);
        }

    }

    protected abstract void injectDataToSave() throws PlatformException;

    public CoreServiceBeanManager getCoreBeanManager() {
        return coreBeanManager;
    }

    public void setCoreBeanManager(CoreServiceBeanManager coreBeanManager) {
        this.coreBeanManager = coreBeanManager;
    }
}
