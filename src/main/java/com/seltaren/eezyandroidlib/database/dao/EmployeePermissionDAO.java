/*
 * Persists employee-to-permission links through ORMLite and builds reusable queries over them,
 * with one lazily created instance serving all callers. createOrUpdate looks up an existing link
 * for the same employee and permission before handing off to the base class. As a result, saving a
 * new link object for a pair already stored overwrites that row instead of adding a second one.
 * The two query-builder methods return unexecuted builders limited to active links. PermissionDAO
 * narrows one of them with selectColumns and embeds it as a subquery.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.EmployeePermission;
import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class EmployeePermissionDAO extends BaseActivatedDao<EmployeePermission> {

	private static EmployeePermissionDAO mDao;
	
	private EmployeePermissionDAO() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static EmployeePermissionDAO getInstance() {
		if (mDao == null) {
			mDao = new EmployeePermissionDAO();
		}
		return mDao;
	}
	
	/**
	 * Matches employee_id and permission_id together and returns the first row or null. Both
	 * arguments are dereferenced for their ids, so neither may be null. SQL errors are rethrown as
	 * DatabaseException code 24.
	 */
	private EmployeePermission findRelation(Employee inEmployee, Permission inPermission) throws DatabaseException {
		try {
			QueryBuilder<EmployeePermission, Object> dBuilder = getDao().queryBuilder();
			Where<EmployeePermission, Object> where = dBuilder.where();
			where.eq("employee_id", inEmployee.getId());
			where.and();
			where.eq("permission_id", inPermission.getId());
			return dBuilder.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(24, "Error during to search if relation EmployeePermission exists.", sqle);
		}
	}
	
	@Override
	public EmployeePermission createOrUpdate(EmployeePermission data) throws DatabaseException {
		// Reuse the id of an existing relation so that no duplicate is created
		if (data.getId() == null) {
			EmployeePermission ep = findRelation(data.getEmployee(), data.getPermission());
			if (ep != null) {
				// Taking the stored row's id makes the base save update that row instead of
				// inserting a duplicate pair; a caller-supplied id skips the lookup entirely.
				data.setId(ep.getId());
			}
		}
		return super.createOrUpdate(data);
	}
	
	/**
	 * Left unexecuted so callers can pick columns or nest it in an in clause; it keeps only active
	 * links of the given employee.
	 */
	public QueryBuilder<EmployeePermission, Object> findByEmployeeQueryBuilder(Integer employeeID)throws DatabaseException {
		try {
			QueryBuilder<EmployeePermission, Object> builder = getDao().queryBuilder();
			
			builder.where().eq("employee_id", employeeID).and().eq("active", true);
			
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }
	}

	public QueryBuilder<EmployeePermission, Object> findForQueryBuilder(List<Permission> inPermissions)throws DatabaseException {
		try {
			QueryBuilder<EmployeePermission, Object> builder = getDao().queryBuilder();
			
			// Keeps active links whose permission is any member of the given list.
			builder.where().in("permission_id", inPermissions).and().eq("active", true);
			
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }
	}

	@Override
	public List<EmployeePermission> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected String getOrberByFieldName() {
		// Base-class queries on this table are ordered by id.
		return "id";
	}

	@Override
	protected Object getPurgeableId(EmployeePermission purgeable) {
		return null;
	}
}
