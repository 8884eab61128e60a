/*
 * Persists employee-to-role links and builds queries that tie employees to roles, either directly
 * or through the permissions those roles grant. One lazily created instance serves all callers.
 * createOrUpdate reuses the id of an existing employee and role pair, so a repeated save updates
 * the stored row. findForQueryBuilder chains into RolePermissionDAO. It takes that DAO's builder
 * for the requested permissions and keeps only its role_id column. That column becomes the set of
 * roles an active link must point to.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.EmployeeRole;
import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.bean.Role;
import com.seltaren.eezyandroidlib.bean.RolePermission;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class EmployeeRoleDAO extends BaseActivatedDao<EmployeeRole> {

	private static EmployeeRoleDAO mDao;
	
	private EmployeeRoleDAO() {
	}
	
	/**
	 * Creates the instance on first call and hands back the same object afterwards; the private
	 * constructor leaves no other route.
	 */
	public static EmployeeRoleDAO getInstance() {
		if (mDao == null) {
			mDao = new EmployeeRoleDAO();
		}
		return mDao;
	}
	
	/**
	 * Returns the first link matching both the employee and role ids, or null when none exists;
	 * both arguments must be non-null because their ids are read directly.
	 */
	private EmployeeRole findRelation(Employee inEmployee, Role inRole) throws DatabaseException {
		try {
			QueryBuilder<EmployeeRole, Object> dBuilder = getDao().queryBuilder();
			Where<EmployeeRole, Object> where = dBuilder.where();
			where.eq("employee_id", inEmployee.getId());
			where.and();
			where.eq("role_id", inRole.getId());
			return dBuilder.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(24, "Error during to search if relation EmployeeRole exists.", sqle);
		}
	}
	
	@Override
	public EmployeeRole createOrUpdate(EmployeeRole data) throws DatabaseException {
		// Reuse the id of an existing relation so that no duplicate is created
		if (data.getId() == null) {
			EmployeeRole er = findRelation(data.getEmployee(), data.getRole());
			if (er != null) {
				// Pointing the new object at the stored row's id turns the base save into an
				// update of that row.
				data.setId(er.getId());
			}
		}
		return super.createOrUpdate(data);
	}
	
	/**
	 * Returned unexecuted; RoleDAO joins it so that only roles linked to this employee by an
	 * active link remain.
	 */
	public QueryBuilder<EmployeeRole, Object> findByEmployeeQueryBuilder(Integer employeeID)throws DatabaseException {
		try {
			QueryBuilder<EmployeeRole, Object> builder = getDao().queryBuilder();
			
			builder.where().eq("employee_id", employeeID).and().eq("active", true);
			
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }
	}
	
	public QueryBuilder<EmployeeRole, Object> findForQueryBuilder(List<Permission> inPermissions)throws DatabaseException {
		try {
			QueryBuilder<EmployeeRole, Object> builder = getDao().queryBuilder();
			// The builder obtained here is changed in place by selectColumns below, so it serves
			// only as this subquery.
			QueryBuilder<RolePermission, Object> rolePermissionQueryBuilder = RolePermissionDAO.getInstance().findForQueryBuilder(inPermissions);
			
			// Result: active links whose role_id is among the roles that RolePermissionDAO selects
			// for the given permissions.
			builder.where().in("role_id", rolePermissionQueryBuilder.selectColumns("role_id")).and().eq("active", true);
			
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }
	}

	@Override
	protected String getOrberByFieldName() {
		// Returns null, so the base class gets no order field name from this DAO.
		return null;
	}

	@Override
	public List<EmployeeRole> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(EmployeeRole purgeable) {
		return null;
	}
}
