/*
 * Queries employees on top of the active-filtered base. One lookup by id keeps the last employee
 * it loaded. A search finds active employees allowed on the tablet who hold given permissions,
 * directly or through roles, optionally limited to one site. Subqueries from the permission, role
 * and site-employee DAOs are combined into a single ORMLite where clause.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.EmployeePermission;
import com.seltaren.eezyandroidlib.bean.EmployeeRole;
import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.bean.SiteEmployee;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class EmployeeDAO extends BaseActivatedDao<Employee>
{

	private static EmployeeDAO	mDao		= null;
	/**
	 * The last employee returned by findById, reused for as long as the same id is requested.
	 */
	private Employee			mEmployee	= null;

	private EmployeeDAO() {
	}

	public static EmployeeDAO getInstance() {
		if (mDao == null) {
			mDao = new EmployeeDAO();
		}
		return mDao;
	}

	@Override
	public Employee findById(final Object id) throws DatabaseException {

		// The id must be a Long. A cached employee is returned without being reread, so later
		// database changes to it aren't seen; when no employee is found, the cache stays null and
		// the next call queries again.
		if (mEmployee == null || mEmployee.getId().compareTo((Long) id) != 0) {
			mEmployee = super.findById(id);
		}
		return mEmployee;
	}

	public List<Employee> findFor(final List<Permission> permissions, final Site site) throws DatabaseException {

		try {
			final QueryBuilder<Employee, Object> builder = getDao().queryBuilder();
			final Where<Employee, Object> where = builder.where();

			final QueryBuilder<EmployeePermission, Object> employeePermissionQueryBuilder = EmployeePermissionDAO
					.getInstance().findForQueryBuilder(permissions);
			employeePermissionQueryBuilder.selectColumns("employee_id");
			where.in("id", employeePermissionQueryBuilder);

			// Counts the permission/role group and the active condition
			int and = 2;
			final QueryBuilder<EmployeeRole, Object> employeeRoleQueryBuilder = EmployeeRoleDAO.getInstance()
					.findForQueryBuilder(permissions);
			employeeRoleQueryBuilder.selectColumns("employee_id");
			where.in("id", employeeRoleQueryBuilder);

			where.or(2);
			where.eq("active", true);

			// Counts the access_tablet clause. The or(2) above merged the two in clauses into one
			// group (permission OR role), and and(n) below joins the last n clauses into (perm OR
			// role) AND active AND access_tablet; a site adds its membership clause, which makes n
			// 4.
			and++;
			where.eq("access_tablet", true);

			if (site != null) {
				and++;
				final QueryBuilder<SiteEmployee, Object> builderSiteEmployee = SiteEmployeeDAO.getInstance()
						.getSiteEmployeeQueryBuilder(site);
				builderSiteEmployee.selectColumns("employee_id");

				where.in("id", builderSiteEmployee);
			}
			where.and(and);

			// Sorts by first name with Android's locale-aware LOCALIZED collation, and distinct
			// asks for unique rows.
			builder.orderByRaw("firstName COLLATE LOCALIZED");
			builder.distinct();
			return builder.query();
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search users having at least a permission", sqle);
		}
	}

	@Override
	public List<Employee> findPurgeable() throws DatabaseException {
		return null;
	}

	/**
	 * Returns the primary key, which BaseActivatedDao.findAll matches against the id column to
	 * keep a requested employee in its result.
	 */
	@Override
	protected Object getPurgeableId(Employee bean) {
		return bean.getId();
	}

	@Override
	protected String getOrberByFieldName() {
		return "lastName";
	}

}
