/*
 * Data access for attribute definitions of element lists, reached through one lazily created
 * instance. Its main use is the code-filtered query that ElementAttributeDAO joins in
 * findAttributes.
 */
package com.seltaren.eezytrace.database.dao.element;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.element.ElementListAttribute;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ElementListAttributeDAO extends BaseAuditedDao<ElementListAttribute> {
    private static ElementListAttributeDAO mDao = null;

    private ElementListAttributeDAO() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ElementListAttributeDAO getInstance() {
        if (mDao == null) {
            mDao = new ElementListAttributeDAO();
        }
        return mDao;
    }

    @Override
    protected String getOrberByFieldName() {
        return "id";
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<ElementListAttribute> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(final ElementListAttribute purgeable) {
        return purgeable.getId();
    }

    /**
     * Builds an unexecuted query for active definitions with the given code. and(2) folds the
     * active clause and the code test.
     */
    public QueryBuilder<ElementListAttribute, Object> getAttributeQueryBuilder(final String code) throws DatabaseException {
        try {
            final QueryBuilder<ElementListAttribute, Object> builder = getQueryBuilder();
            final Where<ElementListAttribute, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("code", code);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementListAttribute", sqle);
        }
    }
}
