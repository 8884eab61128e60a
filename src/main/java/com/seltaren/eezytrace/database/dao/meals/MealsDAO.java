/*
 * Gives data access for Meals records and supplies the field names and section filter that the
 * shared audited-component base class asks for, plus query builders used elsewhere. Section
 * filtering goes through the MealSection link rows as a subquery, and purge detection checks
 * record rows through RecordDAO. Builders are returned unexecuted so callers can add conditions,
 * ordering or paging before running them.
 */
package com.seltaren.eezytrace.database.dao.meals;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.meals.Meals;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class MealsDAO extends BaseAuditedDataComponentDao<Meals> {
    /**
     * Created on the first getInstance call; the private constructor means no other instance is
     * made here.
     */
    private static MealsDAO mDao;

    private MealsDAO() {
        super();
    }

    public static MealsDAO getInstance() {
        if (mDao == null) {
            mDao = new MealsDAO();
        }
        return mDao;
    }

    @Override
    protected String getEditedDateFieldName() {
        return "editedDate";
    }

    @Override
    protected boolean isLinkedSection() {
        return true;
    }

    @Override
    protected boolean isFilterable() {
        return true;
    }

    @Override
    protected String getCodeClientFieldName() {
        return "code_client";
    }

    @Override
    protected String getBarcodeFieldName() {
        return "barcode";
    }

    @Override
    public List<Meals> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Meals, Object> builder = getQueryBuilder();
            QueryBuilder idsBuilder = RecordDAO.getInstance().getQueryBuilder();
            idsBuilder.selectColumns("meals_id");
            // A meal qualifies only if it is inactive and its id appears in no record's meals_id
            // column. The subquery selects that single column so notIn has one list of ids to
            // compare against.
            builder.where().notIn("id", idsBuilder).and().eq("active", false);
            return builder.query();
        } catch(SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable meals", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(Meals purgeable) {
        return purgeable.getId();
    }

    @Override
    protected int addSectionCondition(Where<Meals, Object> where, Section section) throws SQLException, DatabaseException {
        // The link builder already holds the active-and-section test. Selecting only meals_id
        // turns it into a one-column list for the in clause, and the returned 1 matches the one
        // clause pushed onto where.
        QueryBuilder builder = MealSectionDAO.getInstance().findBySectionQueryBuilder(section);
        builder.selectColumns("meals_id");
        where.in("id", builder);
        return 1;
    }

    @Override
    protected String getOrberByFieldName() {
        return "label";
    }

    @Override
    protected String getLabelFieldName() {
        return "label";
    }

    public QueryBuilder<Meals, Object> getActiveQueryBuilder() throws DatabaseException{
        try {
            QueryBuilder<Meals, Object> builder = getQueryBuilder();
            Where<Meals, Object> where = builder.where();
            addActiveCondition(where, true);
            return builder;
        } catch(SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during to search Meals active builder." ,sqle);
        }
    }

    public QueryBuilder<Meals, Object> getQueryBuilderFromFilter(String filter) throws DatabaseException {
        try {
            QueryBuilder<Meals, Object> builder = getQueryBuilder();
            Where<Meals, Object> where = builder.where();
            // The filter is wrapped in % for a contains match, so "pan" becomes "%pan%" and
            // matches a label such as "Spanish rice". A % typed by the user also acts as a
            // wildcard, and a null filter becomes "%null%". Each LIKE gets its own SelectArg
            // because one argument binds one placeholder, and or(2) then joins the label and
            // code_client tests.
            SelectArg selectArgContains = new SelectArg("%" + filter + "%");
            where.like("label", selectArgContains);
            SelectArg selectArgContains2 = new SelectArg("%" + filter + "%");
            where.like("code_client", selectArgContains2);
            where.or(2);
            return builder;
        } catch(SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable meals", sqle);
        }
    }
}
