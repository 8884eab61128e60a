/*
 * Converts a SiteEmployee assignment to and from a flat form that carries the site and the
 * employee as ids. fill reads the ids off the linked objects. create resolves both ids through
 * SiteDAO and EmployeeDAO before it builds a new entity. update changes nothing on an existing
 * entity except its active flag.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.bean.SiteEmployee;
import com.seltaren.eezyandroidlib.database.dao.EmployeeDAO;
import com.seltaren.eezyandroidlib.database.dao.SiteDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

public class SiteEmployeeServerBean extends AbstractServerBean<SiteEmployee> {
	private Long id;
	private Long site;
	private Long employee;
	private boolean active;

	public SiteEmployeeServerBean() {
		
	}
	
	public SiteEmployeeServerBean(SiteEmployee entity) throws PlatformException {
		super(entity);
	}

	@Override
	public void fill(SiteEmployee entity) {
		this.id = entity.getId();
		this.site = entity.getSite().getId();
		// Both the site and the employee must be set on the entity, or a NullPointerException is
		// thrown.
		this.employee = entity.getEmployee().getId();
		this.active = entity.isActive();
	}

	@Override
	public SiteEmployee create() {
		Site siteBean = null;
		Employee employeeBean = null;
		try {
			// The site is looked up before the employee, so when both ids are unknown the error
			// names the site.
			siteBean = SiteDAO.getInstance().findById(site);
			if(siteBean == null)
				throw new IllegalArgumentException("Site with id " + site + " does not exists or has been deleted.");
			employeeBean = EmployeeDAO.getInstance().findById(employee);
			if(employeeBean == null)
				throw new IllegalArgumentException("Employee with id " + employee + " does not exists or has been deleted.");
		} catch (DatabaseException e) {
			mLogger.error("Error in search bean.", e);
			throw new IllegalStateException("Error in search bean.", e);
		}
		SiteEmployee entity = new SiteEmployee(siteBean, employeeBean);
		entity.setActive(this.active);
		entity.setId(this.id);
		return entity;
	}

	@Override
	public SiteEmployee update(SiteEmployee entity) {
		entity.setActive(this.active);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public Long getEmployee() {
		return employee;
	}

	public void setEmployee(Long employee) {
		this.employee = employee;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
