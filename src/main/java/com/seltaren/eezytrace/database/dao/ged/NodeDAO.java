/*
 * Queries and maintains Node records in several ways. It finds children under a parent and finds
 * the node linked to a type record or recipe. It also tracks which nodes still need their file
 * downloaded and removes the node's local file on delete. Most single-node lookups ask for active
 * and downloaded rows ordered by title, and findByTypeRecord joins NodeSection rows built by
 * NodeSectionDAO.getQueryBuilder. The download flow counts or fetches pending nodes; downloaded
 * then marks each one and saves it.
 */
package com.seltaren.eezytrace.database.dao.ged;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.ged.NodeSection;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class NodeDAO extends BaseAuditedDao<Node> {

    private static NodeDAO mDao = null;

    public static NodeDAO getInstance() {
        if (mDao == null) {
            mDao = new NodeDAO();
        }
        return mDao;
    }

    private NodeDAO() { }

    @Override
    protected String getOrberByFieldName() {
        return "name";
    }

    @Override
    protected String getLabelFieldName() {
        return "name";
    }

    @Override
    public List<Node> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            // Purgeable nodes are all inactive rows, whatever their other fields.
            Where<Node, Object> where = qb.where();
            where.eq("active", false);

            return qb.query();
        } catch (SQLException e) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search bean : " + getEntityClass(), e);
        }
    }

    @Override
    protected Object getPurgeableId(Node purgeable) {
        return null;
    }

    public Node findByUuid(String uuid) throws DatabaseException {
        try {
            Node bean;
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            qb.where()
                    .eq("uuid", uuid);

            // Returns the first node with this uuid, or null if none matches.
            bean = qb.queryForFirst();

            return bean;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public List<Node> findChildren(Node node, long offset, long limit) throws DatabaseException {
        try {
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            Where<Node, Object> where = qb.where();

            // A null node means the top level, matched by a null parent column.
            if (node != null) {
                where.eq("parent", node.getId());
            } else {
                where.isNull("parent");
            }

            where.eq("active", true);
            where.eq("downloaded", true);
            where.isNull("type_record_id");
            where.isNull("recipe_id");

            where.and(5);
            // Children come in ascending title order, and limit and offset page through them:
            // offset 20 with limit 10 gives the third page of ten.
            qb.orderBy("title", true);
            qb.limit(limit).offset(offset);

            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public Node findByTypeRecord(TypeRecord typeRecord, Section section) throws DatabaseException {
        try {
            Node node = null;
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            Where<Node, Object> where = qb.where();

            // A null type record matches nodes with no type record. In both cases the node must
            // also have no recipe and be active and downloaded, and and(4) joins these four
            // clauses.
            if (typeRecord != null) {
                where.eq("type_record_id", typeRecord.getId());
            } else {
                where.isNull("type_record_id");
            }

            where.isNull("recipe_id");
            where.eq("active", true);
            where.eq("downloaded", true);

            where.and(4);

            // With a section, an inner join keeps only nodes that have an active NodeSection row
            // for that section; without one, the builder for a null section is left-joined
            // instead.
            if(section != null){
                QueryBuilder<NodeSection,Object> sectionNode = NodeSectionDAO.getInstance().getQueryBuilder(section);
                qb.join(sectionNode);
            }else{
                QueryBuilder<NodeSection,Object> sectionNode = NodeSectionDAO.getInstance().getQueryBuilder(section);
                qb.leftJoin(sectionNode);
            }

            qb.orderBy("title", true);

            // Only the first node by title is returned, or null when none matches.
            node = qb.queryForFirst();

            return node;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }


    /**
     * Returns every active node with this type record id, downloaded or not.
     */
    public List<Node> findByTypeRecord(long typeRecordId) throws DatabaseException {
        try {
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            Where<Node, Object> where = qb.where();

            where.eq("type_record_id", typeRecordId);
            where.eq("active", true);

            where.and(2);

            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }


    public Node findByRecipe(Recipe recipe) throws DatabaseException {
        try {
            Node node = null;
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            Where<Node, Object> where = qb.where();
            // Mirrors findByTypeRecord with the roles swapped: a null recipe matches nodes without
            // a recipe, and the node must also have no type record and be active and downloaded.
            // No section join applies here.
            if (recipe != null) {
                where.eq("recipe_id", recipe.getId());
            } else {
                where.isNull("recipe_id");
            }

            where.isNull("type_record_id");
            where.eq("active", true);
            where.eq("downloaded", true);

            where.and(4);

            qb.orderBy("title", true);

            node = qb.queryForFirst();

            return node;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    /**
     * Returns every active node with this recipe id, downloaded or not.
     */
    public List<Node> findByRecipe(long recipeId) throws DatabaseException {
        try {
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            Where<Node, Object> where = qb.where();

            where.eq("recipe_id", recipeId);
            where.eq("active", true);

            where.and(2);

            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public List<Node> findAllActiveWithoutTypeRecordAndRecipe() throws DatabaseException {
        try {
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            // Selects nodes whose type record and recipe are both null; no condition on active is
            // added.
            Where<Node, Object> where = qb.where();

            where.isNull("type_record_id");
            where.isNull("recipe_id");

            where.and(2);

            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public long countToDownload() throws DatabaseException {
        try {
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            // These three clauses match findToDownload, so this count is the number of nodes that
            // method can still hand out: active, non-folder and not yet downloaded.
            Where<Node, Object> where = qb.where();

            where.eq("downloaded", false);
            where.eq("active", true);
            where.eq("folder", false);

            where.and(3);

            return qb.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type  with Node to download", sqle);
        }
    }

    public List<Node> findToDownload(long limit) throws DatabaseException {
        try {
            QueryBuilder<Node, Object> qb = getDao().queryBuilder();

            Where<Node, Object> where = qb.where();

            where.eq("downloaded", false);
            where.eq("active", true);
            where.eq("folder", false);

            where.and(3);

            // Caps the batch at limit rows with no ordering, so which pending nodes come first is
            // left to the database.
            qb.limit(limit);

            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type  with Node to download", sqle);
        }
    }

    /**
     * Sets the downloaded flag, the current time and the local path on the given node, saves it
     * with createOrUpdate, and returns the same instance.
     */
    public Node downloaded(Node node, String downloadedPath) throws DatabaseException {
        node.setDownloaded(true);
        node.setDownloadDate(new Date());
        node.setDownloadedPath(downloadedPath);

        createOrUpdate(node);

        return node;
    }

    @Override
    public boolean delete(Node bean) throws DatabaseException {
        boolean is_ok = true;

        try {
            // The node's file is removed before its row. A file that cannot be deleted only logs a
            // warning, and the row is still deleted.
            File file = FileHelper.getNode(bean);
            if (file != null) {
                if (!file.delete()) {
                    mLogger.warn("Unable to delete file for Node " + bean.getId());
                }
            }

            is_ok = super.delete(bean);
        } catch (PlatformException e) {
            mLogger.error("Unable to delete file for Node " + bean.getId(), e);
            is_ok = false;
        }

        return is_ok;
    }

}
