/*
 * Manages Node rows that form a tree through a parent column, through one lazily created instance.
 * It lists the active, downloaded children of a node or the roots, finds nodes by uuid, and
 * reports inactive nodes as purgeable. It also tracks file nodes that still need downloading.
 * countToDownload and findToDownload share one filter so a caller can count the work and then
 * fetch it in batches. downloaded marks a node as done and saves it, which drops it from that
 * filter.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Node;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class NodeDAO extends BaseActivatedDao<Node> {

	private static NodeDAO mDao;
	
	private NodeDAO() {
		super();
	}
	
	/**
	 * Creates the instance once on demand and returns it afterwards.
	 */
	public static NodeDAO getInstance() {
		if (mDao == null) {
			mDao = new NodeDAO();
		}
		return mDao;
	}

	@Override
	protected String getOrberByFieldName() {
		return "name";
	}

	/**
	 * Inactive nodes are the candidates for purging.
	 */
	@Override
	public List<Node> findPurgeable() throws DatabaseException {
		try {
			QueryBuilder<Node, Object> builder = getDao().queryBuilder();
			Where<Node, Object> where = builder.where();
			where.eq("active", false);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(20, "Error during search bean : " + getEntityClass(), sqle);
        }
	}

	@Override
	protected Object getPurgeableId(Node purgeable) {
		return null;
	}
	
	/**
	 * Returns the first node with this uuid, or null when none matches.
	 */
	public Node findByUuid(String uuid) throws DatabaseException {
		try {
			QueryBuilder<Node, Object> builder = getDao().queryBuilder();
			builder.where().eq("uuid", uuid);
			return builder.queryForFirst();
		} catch (SQLException sqle) {
            throw new DatabaseException(20, "Error during search bean : " + getEntityClass(), sqle);
        }
	}
	
    /**
     * Unlike the other finders, this throws the raw SQLException to the caller. and(3) merges the
     * parent clause, active and downloaded, so only nodes that are both visible and present
     * locally come back. Results are sorted by title, ascending.
     */
    public List<Node> findChildren(Node inParentNode) throws SQLException {
    	QueryBuilder<Node, Object> builder = getDao().queryBuilder();
    	Where<Node, Object> where = builder.where();
    	// A null parent selects the root nodes
    	if (inParentNode != null) {
	    	where.eq("parent", inParentNode.getId());
    	} else {
    		where.isNull("parent");
    	}
    	where.eq("active", true);
    	where.eq("downloaded", true);
    	where.and(3);
    	builder.orderBy("title", true);
    	return builder.query();
    }
    
	/**
	 * Applies no where clause, so inactive rows are included too.
	 */
	public List<Node> findAllActiveOrNot() throws DatabaseException {
		try {
			return getDao().queryBuilder().query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search bean : " + getEntityClass(), sqle);
        }
	}	
    
	/**
	 * Counts active, non-folder nodes not yet downloaded; folders are skipped because only file
	 * nodes are fetched.
	 */
	public long countToDownload() throws DatabaseException {
		try {
			QueryBuilder<Node, Object> builder = getDao().queryBuilder();
			Where<Node, Object> where = builder.where();
			where.eq("downloaded", false); 
			where.eq("active", true); 
			where.eq("folder", false);
			where.and(3);
			return builder.countOf();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with Node to download", sqle);
        }
	}	

	/**
	 * Same three conditions as countToDownload, with at most lLimit rows returned.
	 */
	public List<Node> findToDownload(long lLimit) throws DatabaseException {
		try {
			QueryBuilder<Node, Object> builder = getDao().queryBuilder();
			Where<Node, Object> where = builder.where();
			where.eq("downloaded", false);
			where.eq("active", true);
			where.eq("folder", false);
			where.and(3);
			builder.limit(lLimit);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with Node to download", sqle);
        }
	}	
	
	/**
	 * Stores the file-system name as the downloaded path along with the flag and date, saves
	 * through createOrUpdate, and returns the same object.
	 */
	public Node downloaded(Node n, String nodeNameOnFS) throws DatabaseException {
		n.setDownloaded(true);
		n.setDownloadDate(new Date());
		n.setDownloadedPath(nodeNameOnFS);
		createOrUpdate(n);
		return n;
	}
}
