/*
 * Selects RecipeProduced rows that still have to be sent to the server, through one shared
 * instance created on first use. A row qualifies when idOnServer is null or 0 and its
 * recipe_record_id is among the idOnTablet values of synchronized records. findToSynchronize
 * returns a capped batch of these rows, and countToSynchronize counts all of them under the same
 * conditions.
 */
package com.seltaren.eezytrace.database.dao.recipe;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.recipe.RecipeProduced;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RecipeProducedDAO extends BaseDataDao<RecipeProduced> {

	
	private static RecipeProducedDAO mDao = null;
	
	private RecipeProducedDAO() {
		
	}
	
	public static RecipeProducedDAO getInstance() {
		
		if( mDao == null) {
			mDao = new RecipeProducedDAO();
		}
		
		return mDao;
	}
	
	/**
	 * Look for RecipeProduced to synchronize
	 * */
	public List<RecipeProduced> findToSynchronize(long maxProductTrackings) throws DatabaseException {
        
        // maxProductTrackings caps the batch size, and the rows come back in no set order.
        try {
            QueryBuilder<RecipeProduced, Object> qBuilder = getDao().queryBuilder();
            // The two-argument or folds both idOnServer clauses into one, and and(2) then joins it
            // with the record clause. There is no updated branch, so a row that already holds a
            // nonzero server id is never picked again.
            Where<RecipeProduced, Object> where = qBuilder.where();
            
            // Entity to add on Server
            Where<RecipeProduced, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<RecipeProduced, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);
            // Entity linked to a Record synchronized
            where.in("recipe_record_id", 
            		RecordDAO.getInstance().getSynchronizedRecordQueryBuilder().selectColumns("idOnTablet"));
            // Conditions
            where.and(2);
            // Max limit
            qBuilder.limit(maxProductTrackings);
            
            List<RecipeProduced> objs = qBuilder.query();
            
            return objs;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search ProductTrackings", sqle);
        }
	}
	
	public long countToSynchronize() throws DatabaseException {
        try {
        	// Must keep the same clauses as findToSynchronize but with no limit, so the total can
        	// be larger than one batch.
        	QueryBuilder<RecipeProduced, Object> qBuilder = getDao().queryBuilder();
        	Where<RecipeProduced, Object> where = qBuilder.where();
        	
        	// Entity to add on Server
            Where<RecipeProduced, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<RecipeProduced, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);
            // Entity linked to a Record synchronized
            where.in("recipe_record_id", 
            		RecordDAO.getInstance().getSynchronizedRecordQueryBuilder().selectColumns("idOnTablet"));
            // Conditions
            where.and(2);

        	long recipeProducedToSynchronize = qBuilder.countOf();

            return recipeProducedToSynchronize;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search ProductTrackings", sqle);
        }
	}
}
