package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.SitesGrouping;

import java.util.List;

/**
 * Data access for SitesGrouping rows, shared through one lazily created instance.
 */
public class SitesGroupingDAO extends BaseAuditedDao<SitesGrouping>
{
  private static SitesGroupingDAO mDao;

  private SitesGroupingDAO()
  {
    //Private constructor to force use of getInstance to create Singleton instance
  }

  /**
   * Returns the Singleton instance of this class.
   * 
   * @return the Singleton instance.
   */
  public static SitesGroupingDAO getInstance()
  {
    if (mDao == null)
    {
      mDao = new SitesGroupingDAO();
    }
    return mDao;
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
  public List<SitesGrouping> findPurgeable() throws DatabaseException
  {
    return null;
  }

  /**
   * Purge uses the grouping's own id as its key.
   */
  @Override
  protected Object getPurgeableId(SitesGrouping purgeable)
  {
    return purgeable.getId();
  }
}
