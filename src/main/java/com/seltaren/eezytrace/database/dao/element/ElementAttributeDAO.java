/*
 * Data access for element attributes, reached through one lazily created instance. It finds the
 * active attributes of an element, and can narrow them to one attribute type by joining to the
 * attribute-definition query that ElementListAttributeDAO builds from a code. It also builds an
 * unexecuted query that matches attributes by type and date value, which ElementDAO joins into its
 * element searches. Every SQLException is rethrown as a DatabaseException with a search code.
 */
package com.seltaren.eezytrace.database.dao.element;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ElementAttributeDAO extends BaseAuditedDao<ElementAttribute> {
    private static ElementAttributeDAO mDao = null;

    private ElementAttributeDAO() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ElementAttributeDAO getInstance() {
        if (mDao == null) {
            mDao = new ElementAttributeDAO();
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
    public List<ElementAttribute> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(final ElementAttribute purgeable) {
        return purgeable.getId();
    }

    /**
     * Retourne les ElementAttribute lié à l'Element et  du type de l'attribut si renseigné
     * @param element L'élément
     * @param codeAttribute Le code de type de l'attribut
     * @return La liste d'ElementAttribute
     * @throws DatabaseException
     */
    public List<ElementAttribute> findAttributes(final Element element, final String codeAttribute) throws DatabaseException {
        try {
            final QueryBuilder<ElementAttribute, Object> builder = getQueryBuilder();
            final Where<ElementAttribute, Object> where = builder.where();
            // The later and(2) combines the clause added here with the element_id test, so both
            // must hold.
            addActiveCondition(where, true);
            where.eq("element_id", element.getId());
            where.and(2);

            // When codeAttribute is null there is no join, and every active attribute of the
            // element is returned whatever its type.
            if (codeAttribute != null) {
                // This join uses ORMLite's foreign-field link between the two tables, so only
                // attributes whose definition is active and has the given code are kept.
                builder.join(ElementListAttributeDAO.getInstance().getAttributeQueryBuilder(codeAttribute));
            }
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementAttribute", sqle);
        }
    }

    /**
     * Returns the builder without running it, so the caller can give it an alias and join it (see
     * ElementDAO.addJoinConditions).
     */
    public QueryBuilder<ElementAttribute, Object> getAttributeQueryBuilder(final ElementAttribute attribute) throws DatabaseException {
        try {
            final QueryBuilder<ElementAttribute, Object> builder = getQueryBuilder();
            final Where<ElementAttribute, Object> where = builder.where();
            // and(3) later folds this active clause, the type test and the date_value test into
            // one AND.
            addActiveCondition(where, true);
            where.eq("type", attribute.getType());
            where.eq("date_value", attribute.getDateValue());
            where.and(3);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementAttribute", sqle);
        }
    }
}
