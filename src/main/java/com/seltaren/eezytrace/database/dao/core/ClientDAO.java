/*
 * Gives the program one shared DAO for Client rows, created lazily by getInstance. Its only lookup
 * reads the first stored client, and ORMLite SQLExceptions come back as DatabaseException with a
 * search code.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.core.Client;

import java.sql.SQLException;

public class ClientDAO extends BaseDao<Client> {
    private static ClientDAO mDao;

    private ClientDAO() {
    }

    public static ClientDAO getInstance() {
        if (mDao == null) {
            mDao = new ClientDAO();
        }
        return mDao;
    }

    public Client findFirst() throws DatabaseException {
        try {
            // The prepared query has no filter or ordering, so the row returned is whichever the
            // database yields first; queryForFirst gives null when the table is empty.
            return getDao().queryForFirst(getDao().queryBuilder().prepare());
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }
}
