/*
 * Supplies the Feedstock field names and flags that its base class asks for: order, label, client
 * code, barcode and edit date, plus section linkage and filtering. Purge candidates are inactive
 * feedstocks that no record references. Section filtering keeps feedstocks that have an active
 * link to the section, built from FeedstockSectionDAO's query.
 */
package com.seltaren.eezytrace.database.dao.feedstock;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Datas Access Object pour l'objet métier Feedstock.
 *
 */
public class FeedstockDAO extends BaseAuditedDataComponentDao<Feedstock> {

    private static FeedstockDAO mDao;

    private FeedstockDAO() {
        super();
    }

    public static FeedstockDAO getInstance() {
        if (mDao == null)
            mDao = new FeedstockDAO();

        return mDao;
    }

    /**
     * Purgeable means inactive and absent from the feedstocks_id column of the records, whose
     * builder serves as a subquery of selected column values.
     */
    @Override
    public List<Feedstock> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Feedstock, Object> builder = getQueryBuilder();
            Where<Feedstock, Object> where = builder.where();
            // Passing false, where the other lookups pass true, reverses the active filter;
            // where.and(2) then joins it with the notIn clause.
            addActiveCondition(where, false);
            where.notIn("id", RecordDAO.getInstance().getQueryBuilder().selectColumns("feedstocks_id"));
            where.and(2);
            return builder.query();
        } catch(SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable feedstocks", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(Feedstock purgeable) {
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        // Sorting and labelling both use the label column.
        return "label";
    }

    @Override
    protected String getLabelFieldName() {
        return "label";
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

    /**
     * Pushes one IN clause that keeps ids found as feedstock_id among the section's active
     * FeedstockSection links, and returns 1, the number of clauses it pushed.
     */
    @Override
    protected int addSectionCondition(Where<Feedstock, Object> where, Section section) throws SQLException, DatabaseException {
        where.in("id", FeedstockSectionDAO.getInstance().findBySectionQueryBuilder(section).selectColumns("feedstock_id"));
        return 1;
    }
}
