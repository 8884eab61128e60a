/*
 * Singleton data access for link rows between things and sections. findBySectionQueryBuilder hands
 * back an unexecuted builder over the active links of one section. ThingDAO reduces that builder
 * to thing_id and uses it as an IN subquery. findRelation fetches the link for a thing and section
 * pair whatever its active state. The label, ordering and purge hooks return null, so the base
 * class gets no field names or purge list from this table.
 */
package com.seltaren.eezytrace.database.dao.thing;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO to manage {@link ThingSection} object.
 */
public class ThingSectionDAO extends BaseAuditedDataDao<ThingSection>
{
   private static ThingSectionDAO mDao;

   public static ThingSectionDAO getInstance()
   {
      if( mDao == null )
      {
         mDao = new ThingSectionDAO();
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
   public QueryBuilder<ThingSection, Object> findBySectionQueryBuilder( Section section )
      throws DatabaseException
   {
      try
      {
         QueryBuilder<ThingSection, Object> qb = getDao().queryBuilder();
         Where<ThingSection, Object> where = qb.where();
         addActiveCondition( where, true );
         where.eq( "section_id", section.getId() );
         where.and( 2 );
         return qb;
      }
      catch( SQLException e )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search ThingSection",
                                      e );
      }
   }

   public ThingSection findRelation( Thing thing, Section section ) throws DatabaseException
   {
      try
      {
         QueryBuilder<ThingSection, Object> dBuilder = getDao().queryBuilder();
         Where<ThingSection, Object> where = dBuilder.where();
         where.eq( "section_id", section.getId() );
         where.and();
         where.eq( "thing_id", thing.getId() );
         // Yields null when no link row exists for the pair.
         return dBuilder.queryForFirst();
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during to search if relation ThingSection exists.",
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
   public List<ThingSection> findPurgeable() throws DatabaseException
   {
      // Returns null instead of an empty list.
      return null;
   }

   @Override
   protected Object getPurgeableId( ThingSection purgeable )
   {
      return null;
   }
}
