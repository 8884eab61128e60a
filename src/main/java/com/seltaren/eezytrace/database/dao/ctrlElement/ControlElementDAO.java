/*
 * Offers one lazily created DAO for ControlElement rows, ordered and labelled by label. Lookups by
 * element list return active elements of that list, sorted by a caller-given raw ORDER BY or by
 * the base class default. findBy matches a label, optionally within one list, and findPurgeable
 * returns elements whose active column is false and that no control response still references
 * through ctrl_element_id.
 */
package com.seltaren.eezytrace.database.dao.ctrlElement;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ControlElementDAO extends BaseAuditedDataComponentDao<ControlElement>
{
  private static ControlElementDAO mDao;

  private ControlElementDAO()
  {
    // NOP
  }

  public static ControlElementDAO getInstance()
  {
    if (mDao == null)
    {
      mDao = new ControlElementDAO();
    }
    return mDao;
  }

  public List<ControlElement> findByControlElementList(ControlElementList controlElementList) throws DatabaseException
  {
    // Passing null makes the two-argument overload fall back to getOrderBy's default ordering.
    return findByControlElementList(controlElementList, null);
  }

  public List<ControlElement> findByControlElementList(ControlElementList controlElementList, String orderColumn) throws DatabaseException
  {
    try
    {
      QueryBuilder<ControlElement, Object> builder = getDao().queryBuilder();

      Where<ControlElement, Object> where = builder.where();
      addActiveCondition(where, true);
      where.eq("ctrl_element_list_id", controlElementList.getId());
      where.and(2);
      // Null and empty both select the default ordering; a non-empty value is put into the query
      // as raw SQL, for example "label DESC".
      if (orderColumn != null && !orderColumn.isEmpty())
      {
        builder.orderByRaw(orderColumn);
      }
      else
      {
        getOrderBy(builder, null);
      }

      return builder.query();
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search controlElements", sqle);
    }
  }

  @Override
  protected String getOrberByFieldName()
  {
    return "label";
  }

  @Override
  protected String getLabelFieldName()
  {
    return "label";
  }

  @Override
  public List<ControlElement> findPurgeable() throws DatabaseException
  {
    try
    {
      QueryBuilder<ControlElement, Object> builder = getDao().queryBuilder();

      // The subquery lists every ctrl_element_id found in control responses; an element qualifies
      // only if its id is absent from that list and active is false.
      builder.where().notIn("id", ControlResponseDAO.getInstance().getQueryBuilder().selectColumns("ctrl_element_id"))
          .and().eq("active", false);

      return builder.query();
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable controlElement", sqle);
    }
  }

  @Override
  protected Object getPurgeableId(ControlElement purgeable)
  {
    return purgeable.getId();
  }

  public List<ControlElement> findBy(ControlElementList elementList, String label) throws DatabaseException
  {
    try
    {
      QueryBuilder<ControlElement, Object> builder = getQueryBuilder();
      Where<ControlElement, Object> where = builder.where();

      // Wrapping label in a SelectArg binds it as a statement parameter instead of writing it into
      // the SQL text.
      SelectArg selectArg = new SelectArg(label);
      where.eq("label", selectArg);
      // Counts the clauses added so far: 1 for the label alone, 2 once a list is given; and(nbAnd)
      // joins them and is skipped for a single clause, which needs no AND.
      int nbAnd = 1;

      if (elementList != null)
      {
        where.eq("ctrl_element_list_id", elementList.getId());
        nbAnd = nbAnd + 1;
      }

      if (nbAnd > 1)
      {
        where.and(nbAnd);
      }

      return builder.query();
    } catch (SQLException sqle)
    {
      // The message includes the entity class so the failing DAO can be identified from the log.
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
    }
  }
}
