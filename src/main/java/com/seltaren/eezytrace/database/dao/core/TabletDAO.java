package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Data Access Object specific to Tablets.<br/>
 */
public class TabletDAO extends BaseAuditedDao<Tablet>
{
  private static TabletDAO mDao;

  private TabletDAO()
  {
    //Private constructor to force use of getInstance to create Singleton instance
  }

  /**
   * Returns the Singleton instance of this class.
   * 
   * @return the Singleton instance.
   */
  public static TabletDAO getInstance()
  {
    if (mDao == null)
    {
      mDao = new TabletDAO();
    }
    return mDao;
  }

  /**
   * Returns the first tablet whose serialnumber equals the given value, or null when no row
   * matches. If several rows match, only the first one comes back.
   */
  public Tablet findBySerialNumber(Object serialTablet) throws DatabaseException
  {
    try
    {
      QueryBuilder<Tablet, Object> builder = getDao().queryBuilder();
      builder.where().eq("serialnumber", serialTablet);
      return builder.queryForFirst();
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Site of Tablet", sqle);
    }
  }

  /**
   * Writes only the lastSynchronizationDate column of the row whose id matches the tablet's. Other
   * changed fields on the object are not saved.
   */
  public Tablet updateLastSynchronization(Tablet tablet) throws DatabaseException
  {
    try
    {
      UpdateBuilder<Tablet, Object> uaBuilder = getDao().updateBuilder();
      uaBuilder.where().eq("id", tablet.getId());
      uaBuilder.updateColumnValue("lastSynchronizationDate", tablet.getLastSynchronizationDate());
      uaBuilder.update();
      
      
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during synchronized record", sqle);
    }
    // The same object that was passed in is returned, with no reload from the database.
    return tablet;
  }

  /**
   * Search a tablet with the Hmac equal to a specific value
   * 
   * @param hmac
   *          value of the HMAC
   * @return Tablet HMAC corresponding
   * @throws DatabaseException
   */
  public Tablet findTabletByHmac(String hmac) throws DatabaseException
  {
    try
    {
      // Only the first match is returned, and the result is null when no tablet has this hmac.
      QueryBuilder<Tablet, Object> builder = getDao().queryBuilder();
      builder.where().eq("hmac", hmac);
      return builder.queryForFirst();
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search tablet in database", sqle);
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
  public List<Tablet> findPurgeable() throws DatabaseException
  {
    return null;
  }

  @Override
  protected Object getPurgeableId(Tablet purgeable)
  {
    return null;
  }
}
