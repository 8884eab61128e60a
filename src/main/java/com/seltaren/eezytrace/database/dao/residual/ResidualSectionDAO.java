/*
 * Singleton data access for link rows between residuals and sections. findBySectionQueryBuilder
 * returns an unexecuted builder over the active link rows of one section. ResidualDAO narrows that
 * builder to residual_id and embeds it as an IN subquery. findRelation looks up the link row for a
 * residual and section pair without any active condition. The ordering, label and purge hooks
 * return null, so the base class gets no field names and no purge list from this table.
 */
package com.seltaren.eezytrace.database.dao.residual;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO to manage {@link ResidualSection} object.
 */
public class ResidualSectionDAO extends BaseAuditedDataDao<ResidualSection>
{
   private static ResidualSectionDAO mDao;

   public static ResidualSectionDAO getInstance()
   {
      if( mDao == null )
      {
         mDao = new ResidualSectionDAO();
      }
      return mDao;
   }

   /**
    * Find data by section.
    *
    * @param section Section
    *
    * @return QueryBuilder
    */
   public QueryBuilder<ResidualSection, Object> findBySectionQueryBuilder( Section section )
      throws DatabaseException
   {
      try
      {
         QueryBuilder<ResidualSection, Object> qb = getDao().queryBuilder();
         Where<ResidualSection, Object> where = qb.where();
         addActiveCondition( where, true );
         where.eq( "section_id", section.getId() );
         where.and( 2 );
         // Left unexecuted so callers can pick columns and use it as a subquery.
         return qb;
      }
      catch( SQLException e )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search ResidualSection",
                                      e );
      }
   }

   public ResidualSection findRelation( Residual residual, Section section )
      throws DatabaseException
   {
      try
      {
         QueryBuilder<ResidualSection, Object> dBuilder = getDao().queryBuilder();
         Where<ResidualSection, Object> where = dBuilder.where();
         where.eq( "section_id", section.getId() );
         where.and();
         where.eq( "residual_id", residual.getId() );
         // queryForFirst gives the first matching row, or null when none exists, and inactive
         // links are found too.
         return dBuilder.queryForFirst();
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during to search if relation ResidualSection exists.",
                                      sqle );
      }
   }

   @Override
   protected String getOrberByFieldName()
   {
      return null;
   }

   @Override
   protected String getLabelFieldName()
   {
      return null;
   }

   @Override
   public List<ResidualSection> findPurgeable() throws DatabaseException
   {
      // Callers get null here, not an empty list.
      return null;
   }

   @Override
   protected Object getPurgeableId( ResidualSection purgeable )
   {
      return null;
   }
}
