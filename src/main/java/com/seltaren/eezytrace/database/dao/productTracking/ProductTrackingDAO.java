/*
 * Queries the ProductTracking table with ORMLite query builders, through one shared instance
 * created on first use. Screens page through and count ongoing trackings, narrowed by section, by
 * the session tablet and by a meals filter. Sync code fetches and counts rows that the server does
 * not yet hold or that are flagged as updated, but only when their opening record, and their
 * closing record if one is set, are already synchronized. Each SQLException is rethrown as a
 * DatabaseException with a search code.
 */
package com.seltaren.eezytrace.database.dao.productTracking;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ProductTrackingDAO extends BaseDataDao<ProductTracking> {

	
	/**
	 * Single shared instance, created by the first getInstance call and reused after that.
	 */
	private static ProductTrackingDAO mDao = null;
	
	private ProductTrackingDAO() {
		
	}
	
	public static ProductTrackingDAO getInstance() {
		
		if( mDao == null) {
			mDao = new ProductTrackingDAO();
		}
		
		return mDao;
	}
	
	
	
   /**
    * Returns one page of ongoing trackings for the session tablet, and for the session section
    * when one is set, sorted by date_dlv_calculate ascending. filter must not be null, and an
    * empty string skips the meals join. Example: offset 20 and limit 10 give matching rows 21 to
    * 30. A null or negative offset starts at the first row, and a null or zero limit returns all
    * rows.
    */
   public List<ProductTracking> findOpenedOffsetLimit(String filter, Long offset, Long limit) throws DatabaseException {
        
        try {
        	
            QueryBuilder<ProductTracking, Object> builder = getDao().queryBuilder();
            Where<ProductTracking, Object> where = builder.where();
            
            
        	if(filter.length() > 0){
        		
            	// The meals builder made from the filter is left-joined, so its own conditions
            	// also narrow which trackings are returned.
            	builder.leftJoin(MealsDAO.getInstance().getQueryBuilderFromFilter(filter));
            	
        	}
        	
        	
        	
        	// Only ongoing product trackings
       		where.eq("state", EnumProductTrackingState.ON_GOING);
        	
       		// WHERE
        	
       		int nbAnd = 1;
   			// Add section condition
        	if (SessionApplication.getInstance().getSection() != null) {
        		where.eq("section_id", SessionApplication.getInstance().getSection().getId());
        		nbAnd++;
        	}
        	
            
            where.eq("tablet_id", SessionApplication.getInstance().getTablet().getId());   
                
   			// The tablet clause is always added, so nbAnd is 2 without a section and 3 with one,
   			// and the and below always runs.
   			nbAnd += 1;
        	
        	if (nbAnd > 1) {
        		// AND of previous conditions
        		where.and(nbAnd);
        	}
        	
            builder.orderBy("date_dlv_calculate", true);
        	
        	if (offset != null && offset >= 0) {
    	        builder.offset(offset);
        	}
        	
        	if (limit != null && limit > 0) {
    			builder.limit(limit);
        	}
        	
        	return builder.query();
        	
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search bean : " + getEntityClass(), sqle);
        }
        
    }
    
    /**
     * Counts ongoing trackings in the given section, or in all sections when it is null. It has no
     * tablet clause and no meals filter, so its total can differ from the rows
     * findOpenedOffsetLimit returns. Example: with a section, nbAnd becomes 2 and and(2) joins the
     * state and section clauses.
     */
    public long countAllOpened(Section section) throws DatabaseException {
        try {
            QueryBuilder<ProductTracking, Object> builder = getDao().queryBuilder();
            Where<ProductTracking, Object> where = builder.where();
            
        	// Only ongoing product trackings
       		where.eq("state", EnumProductTrackingState.ON_GOING);
        	
        	int nbAnd = 1;
        	
        	// Add section condition
        	if (section != null) {
        		where.eq("section_id", section.getId());
        		nbAnd++;
        	}
        	// AND of previous conditions
        	if (nbAnd > 1) {
        		where.and(nbAnd);
        	}
        	
        	return builder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search bean : " + getEntityClass(), sqle);
        }
    }
    
	
	
	
	/**
	 * Look for ProductTrackings to synchronize
	 * */
	public List<ProductTracking> findToSynchronize(long maxProductTrackings) throws DatabaseException {
        
        // The where is built as (idOnServer null OR 0 OR updated) AND record_open_id in the
        // synchronized records' idOnTablet AND (record_close_id null OR in those ids). The
        // three-argument or folds its clauses into one. or(2) joins the last two pushed clauses
        // and and(3) joins the last three, so the call order matters. The result is capped at
        // maxProductTrackings rows.
        try {
            QueryBuilder<ProductTracking, Object> qBuilder = getDao().queryBuilder();
            Where<ProductTracking, Object> where = qBuilder.where();
            
            // Entity to add on Server
            Where<ProductTracking, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<ProductTracking, Object> whereIdServerZero = where.eq("idOnServer", 0);
            Where<ProductTracking, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            // Entity linked to a Record synchronized
            where.in("record_open_id", 
            		RecordDAO.getInstance().getSynchronizedRecordQueryBuilder()
            		.selectColumns("idOnTablet"));
            where.isNull("record_close_id");
            where.in("record_close_id", 
            		RecordDAO.getInstance().getSynchronizedRecordQueryBuilder()
            		.selectColumns("idOnTablet"));
            // Conditions
            where.or(2);
            where.and(3);
            // Max limit
            qBuilder.limit(maxProductTrackings);
            
            List<ProductTracking> objs = qBuilder.query();
            
            return objs;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search ProductTrackings", sqle);
        }
	}
	
	/**
	 * Counts the same rows that findToSynchronize selects, using the same clause sequence but with
	 * no row limit, so the count can exceed one batch. The two methods must keep identical
	 * conditions, or the count and the batches disagree.
	 */
	public long countToSynchronize() throws DatabaseException {
        try {
        	QueryBuilder<ProductTracking, Object> qBuilder = getDao().queryBuilder();
        	Where<ProductTracking, Object> where = qBuilder.where();
        	
        	// Entity to add on Server
        	Where<ProductTracking, Object> whereIdServerNull = where.isNull("idOnServer");
        	Where<ProductTracking, Object> whereIdServerZero = where.eq("idOnServer", 0);
        	Where<ProductTracking, Object> whereUpdated = where.eq("updated", true);
        	where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            // Entity linked to a Record synchronized
            where.in("record_open_id", 
            		RecordDAO.getInstance().getSynchronizedRecordQueryBuilder()
            		.selectColumns("idOnTablet"));
            where.isNull("record_close_id");
            where.in("record_close_id", 
            		RecordDAO.getInstance().getSynchronizedRecordQueryBuilder()
            		.selectColumns("idOnTablet"));
            // Conditions
            where.or(2);
            where.and(3);

        	long ProductTrackingsToSynchronize = qBuilder.countOf();

            return ProductTrackingsToSynchronize;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search ProductTrackings", sqle);
        }
	}
    /**
     * Adds updated = false to each update built through this hook. A row written this way leaves
     * the updated branch of the sync queries until the flag is set again.
     */
    @Override
	protected UpdateBuilder<ProductTracking, Object> addUpdateColumns(
			UpdateBuilder<ProductTracking, Object> uBuilder,
			ProductTracking bean) throws SQLException {
		uBuilder.updateColumnValue("updated", false);
		return uBuilder;
	}
    
	
	
	
    /**
     * Returns every tracking of the given meals, in any state and in no set order, or an empty
     * list when there are none.
     */
    public List<ProductTracking> findBy(Meals mealsBean) throws DatabaseException {
        try {
            QueryBuilder<ProductTracking, Object> builder = getDao().queryBuilder();
            Where<ProductTracking, Object> where = builder.where();
			
            where.eq("meals_id", mealsBean.getId());
            
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search bean : " + getEntityClass(), sqle);
        }
    }
    
    /**
     * An empty list means no tracking of this meals is currently ongoing.
     */
    public List<ProductTracking> findProductTrackingAlreadyOpenMeals(Meals mealsBean) throws DatabaseException {
        try {
        	QueryBuilder<ProductTracking, Object> builder = builderCheckIfMealsIsOpen(mealsBean);
            
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search bean : " + getEntityClass(), sqle);
        }
    }
    
    /**
     * Check if a record is already open. (if a record is NOT closed)
     *
     */
    private QueryBuilder<ProductTracking, Object> builderCheckIfMealsIsOpen(Meals mealsBean) throws DatabaseException {
        try {
            // The no-argument and() joins the meals clause with the state clause that follows it.
            // The builder is returned without running it.
            QueryBuilder<ProductTracking, Object> builder = getDao().queryBuilder();
            Where<ProductTracking, Object> where = builder.where();
			
            // Same Meals
            where.eq("meals_id", mealsBean.getId());
            // Not Closed
            where.and();
            where.eq("state", EnumProductTrackingState.ON_GOING);
            
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search bean : " + getEntityClass(), sqle);
        }
    }
    
    /**
     * Returns the first tracking whose record_close_id equals recordClose, or null when none
     * matches. No order is set, so when several rows match, which one comes back is not fixed.
     */
    public ProductTracking findProductTrackingByRecordClose(Integer recordClose) throws DatabaseException{
    	
        try {
            QueryBuilder<ProductTracking, Object> builder = getDao().queryBuilder();
            builder.where().eq("record_close_id", recordClose);            
            return builder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search bean : " + getEntityClass(), sqle);
        }
    }
}
