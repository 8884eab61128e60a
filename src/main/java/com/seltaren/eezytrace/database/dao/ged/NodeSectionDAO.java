/*
 * Handles the NodeSection rows that link nodes to sections. Besides purging inactive rows and
 * finding the link for a node and section pair, it builds an unexecuted query on these rows that
 * NodeDAO.findByTypeRecord joins onto its node query.
 */
package com.seltaren.eezytrace.database.dao.ged;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.ged.NodeSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class NodeSectionDAO extends BaseAuditedDao<NodeSection> {

    private static NodeSectionDAO mDao = null;

    public static NodeSectionDAO getInstance() {
        if (mDao == null) {
            mDao = new NodeSectionDAO();
        }
        return mDao;
    }

    private NodeSectionDAO() { }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<NodeSection> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<NodeSection, Object> qb = getDao().queryBuilder();

            // Purgeable links are all inactive rows.
            Where<NodeSection, Object> where = qb.where();
            where.eq("active", false);

            return qb.query();
        } catch (SQLException e) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search bean : " + getEntityClass(), e);
        }
    }

    @Override
    protected Object getPurgeableId(NodeSection purgeable) {
        return null;
    }

    /**
     * Returns the builder without running it, for the caller to join; SQL errors while building
     * the where are wrapped as DatabaseException.
     */
    public QueryBuilder<NodeSection, Object> getQueryBuilder(Section section) throws DatabaseException {
        try {
            QueryBuilder<NodeSection, Object> qb = getDao().queryBuilder();

            Where<NodeSection, Object> where = qb.where();
            // With a section, rows must have its id and be active, joined by and(2). With null,
            // only rows with no section match, and active is not checked.
            if (section != null) {
                where.eq("section_id", section.getId());

                where.eq("active", true);
                where.and(2);
            } else {
                where.isNull("section_id");
            }

            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    /**
     * Returns the first link with this node id and section id, or null if there is none.
     */
    public NodeSection findBy(int node, long section) throws DatabaseException {
        try {
            NodeSection nodeSection;
            QueryBuilder<NodeSection, Object> qb = getDao().queryBuilder();

            Where<NodeSection, Object> where = qb.where();

            where.eq("node_id", node);
            where.eq("section_id", section);
            where.and(2);

            nodeSection = qb.queryForFirst();

            return nodeSection;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

}
