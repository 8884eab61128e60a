/*
 * Writes one tablet model, built from the server's tablet bean, with create-or-update inside its
 * own ORMLite transaction; a null bean commits an empty transaction and returns without error.
 */
package com.seltaren.eezytrace.service.server.service;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.TabletBean;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Saves the tablet that the server answered once an init or update was saved on the tablet (its
 * new revision and dates).
 */
public class InitOrUpdateSuccessfulServiceBean
{
    private final TabletBean mTablet;

    public InitOrUpdateSuccessfulServiceBean(TabletBean tablet)
    {
        mTablet = tablet;
    }

    public void saveInTransaction() throws PlatformException
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    if (mTablet != null)
                    {
                        // With ORMLite, createOrUpdate inserts the tablet if no row has its id and
                        // updates that row otherwise, so saving the same answer twice leaves one
                        // row.
                        TabletDAO.getInstance().createOrUpdate(mTablet.create());
                    }
                    return null;
                }
            });
        }
        catch (SQLException sqle)
        {
            // A PlatformException thrown inside is unwrapped from ORMLite's SQLException. Other
            // failures are reported under the tablet init code.
            if (sqle.getCause() instanceof PlatformException) throw (PlatformException) sqle.getCause();
            throw new DatabaseException(CodeException.UI_TABLET_INIT, "Error during save tablet", sqle);
        }
    }
}
