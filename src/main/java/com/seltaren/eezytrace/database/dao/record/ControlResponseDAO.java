package com.seltaren.eezytrace.database.dao.record;

import android.database.sqlite.SQLiteException;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.service.todo.TodoService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ControlResponseDAO extends BaseDataDao<ControlResponse> {

	private static ControlResponseDAO            mDao = null;

	private ControlResponseDAO(){}

	@Override
	public boolean delete(ControlResponse bean) throws DatabaseException {
		// The tag is invalidated before the row is removed, whether or not the delete then
		// succeeds.
		if(bean.getSurface() != null)
			TodoService.invalidateTag(HashHelper.computeTag(bean.getSurface()));
		return super.delete(bean);
	}

	@Override
	public boolean delete(List<ControlResponse> beans) throws DatabaseException {
		// Each response in the list that has a surface triggers its own invalidation, so a surface
		// shared by several responses is invalidated once per response; all of this happens before
		// the bulk delete.
		for(ControlResponse bean : beans)
			if(bean.getSurface() != null)
				TodoService.invalidateTag(HashHelper.computeTag(bean.getSurface()));
		return super.delete(beans);
	}

	@Override
	public boolean createOrUpdate(ControlResponse bean) throws DatabaseException {
		boolean result = super.createOrUpdate(bean);

		// Unlike delete, invalidation follows the write and happens only when the write reported
		// success.
		if(result && bean.getSurface() != null)
			TodoService.invalidateTag(HashHelper.computeTag(bean.getSurface()));

		return result;
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the private
	 * constructor leaves this as the only way to obtain one.
	 */
	public static ControlResponseDAO getInstance(){
		if(mDao == null)
			mDao = new ControlResponseDAO();
		return mDao;
	}

	public List<ControlResponse> findByControl(Integer ctrlId) throws DatabaseException {

		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			// Returns every response of the control, whatever its type.
			builder.where().eq("control_id", ctrlId);

			return builder.query();
		} catch (SQLException | SQLiteException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control responses", sqle);
		}
	}

	public List<ControlResponse> findByControlAndType(Integer ctrlId, TypeResponse.EnumTypeResponse typeResponse) throws DatabaseException {

		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where where = builder.where();
			where.eq("control_id", ctrlId);
			where.and().eq("type_response_id", typeResponse.getId());

			return builder.query();
		} catch (SQLException | SQLiteException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control responses", sqle);
		}
	}

	public List<ControlResponse> findByControlAndTypeAndSurface(Control ctrl, TypeResponse.EnumTypeResponse typeResponse, Surface surface) throws DatabaseException {

		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where where = builder.where();
			where.eq("control_id", ctrl.getIdOnTablet());
			where.eq("type_response_id", typeResponse.getId());
			// nbAnd counts the clauses pushed so far so that and(nbAnd) combines all of them: with
			// a surface it becomes 3; otherwise it stays 2, and responses on every surface for
			// this control and type are returned.
			int nbAnd = 2;

			if(surface != null) {
				where.eq("surface_id", surface.getId());
				nbAnd++;
			}

			where.and(nbAnd);

			return builder.query();
		} catch (SQLException | SQLiteException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control responses", sqle);
		}
	}

	public List<ControlResponse> findByControlAndTypeAndCtrlElement(Control ctrl, TypeResponse.EnumTypeResponse typeResponse, ControlElement controlElement) throws DatabaseException {

		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where where = builder.where();
			where.eq("control_id", ctrl.getIdOnTablet());
			where.eq("type_response_id", typeResponse.getId());
			// Same counting as above: a null control element leaves ctrl_element_id unfiltered.
			int nbAnd = 2;

			if(controlElement != null) {
				where.eq("ctrl_element_id", controlElement.getId());
				nbAnd++;
			}

			where.and(nbAnd);

			return builder.query();
		} catch (SQLException | SQLiteException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control responses", sqle);
		}
	}

	public List<ControlResponse> findByControlAndTypeAndElement(Integer ctrlId, TypeResponse.EnumTypeResponse typeResponse, Element element) throws DatabaseException {

		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where where = builder.where();
			where.eq("control_id", ctrlId);
			where.eq("type_response_id", typeResponse.getId());
			// A null element gives the two-clause query; here the control is given as an id rather
			// than as a Control.
			int nbAnd = 2;

			if(element != null) {
				where.eq("element_id", element.getId());
				nbAnd++;
			}

			where.and(nbAnd);

			return builder.query();
		} catch (SQLException | SQLiteException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control responses", sqle);
		}
	}

	public List<ControlResponse> findByRecordAndType(Integer record, TypeResponse.EnumTypeResponse typeResponse) throws DatabaseException {

		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where where = builder.where();
			where.in("control_id", ControlDAO.getInstance().getQueryBuilderByRecord(record).selectColumns("idOnTablet"));
			where.and().eq("type_response_id", typeResponse.getId());

			return builder.query();
		} catch (SQLException | SQLiteException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control responses", sqle);
		}
	}

	/**
	 * Get the query builder to find control responses relative to a given surface
	 *
	 * @param surface Surface
	 * @return QueryBuilder<ControlResponse, Object>
	 * @throws DatabaseException Thrown if the query encounters a problem
	 */
	public QueryBuilder<ControlResponse, Object> getQueryBuilderBySurface(Surface surface) throws DatabaseException {
		try {
			// Only the surface_id filter is built here; the surface must be non-null, and the
			// caller decides whether to execute the builder or join it.
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("surface_id", surface.getId());

			return builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search TypeRecord builder by Profile.", sqle);
		}
	}

	public List<ControlResponse> findByControlAndTypeAndIngredient(Control ctrl, TypeResponse.EnumTypeResponse enumType, Ingredient ingredient) throws DatabaseException {

			try {
				QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
				Where where = builder.where();
				where.eq("control_id", ctrl.getIdOnTablet());
				where.eq("type_response_id", enumType.getId());
				// Same optional third clause, here on ingredient_id.
				int nbAnd = 2;

				if(ingredient != null) {
					where.eq("ingredient_id", ingredient.getId());
					nbAnd++;
				}

				where.and(nbAnd);

				return builder.query();
			} catch (SQLException | SQLiteException sqle) {
				throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control responses", sqle);
			}
		}

	/**
	 * Each findBy overload matches one foreign key column against the given entity's id and
	 * returns every matching response, or an empty list; the argument must not be null.
	 */
	public List<ControlResponse> findBy(Meals meals) throws DatabaseException {
		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("meals_id", meals.getId());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
		}
	}

	public List<ControlResponse> findBy(Thing thing) throws DatabaseException {
		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("thing_id", thing.getId());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
		}
	}

	public List<ControlResponse> findBy(Element element) throws DatabaseException {
		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("element_id", element.getId());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
		}
	}

	/**
	 * Filters on ctrl_element_id, the column that findByControlAndTypeAndCtrlElement uses for its
	 * optional clause.
	 */
	public List<ControlResponse> findBy(ControlElement controlElement) throws DatabaseException {
		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("ctrl_element_id", controlElement.getId());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
		}
	}

	public List<ControlResponse> findBy(Feedstock feedstock) throws DatabaseException {
		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("feedstock_id", feedstock.getId());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
		}
	}

	public List<ControlResponse> findBy(Residual residual) throws DatabaseException {
		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("residual_id", residual.getId());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
		}
	}

	public List<ControlResponse> findBy(Supplier supplier) throws DatabaseException {
		try {
			QueryBuilder<ControlResponse, Object> builder = getDao().queryBuilder();
			Where<ControlResponse, Object> where = builder.where();
			where.eq("supplier_id", supplier.getId());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
		}
	}
}
