/*
 * Runs a subclass's save() inside one ORMLite transaction, so all the writes for one
 * synchronization answer commit together or roll back together. Subclasses keep the answer in data
 * and implement save(); outside code starts the work through saveInTransaction().
 */
package com.seltaren.eezytrace.service.server.service;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Saves on the tablet what the server answered to a synchronization, in one transaction.
 *
 * @param <T> the bean answered by the server
 */
public abstract class AbstractSynchronizeServiceBean<T>
{
    protected T data;

    protected AbstractSynchronizeServiceBean(T data)
    {
        this.data = data;
    }

    /**
     * Called from saveInTransaction, inside the transaction.
     */
    protected abstract void save() throws PlatformException;

    public void saveInTransaction() throws PlatformException
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    save();
                    return null;
                }
            });
        }
        catch (SQLException sqle)
        {
            // ORMLite wraps a non-SQL exception thrown by save() in an SQLException. Its cause is
            // rethrown as it is, so the caller sees the original PlatformException.
            if (sqle.getCause() instanceof PlatformException) throw (PlatformException) sqle.getCause();
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during save synchronized data", sqle);
        }
    }
}
