/*
 * Converts a TabletLastRequest record to and from a flat form that holds the owning tablet as an
 * id. Such a record pairs a service name with the date of its last request. create fills a new
 * record from the fields and then resolves the tablet through TabletDAO. update only rewrites the
 * service name and the date on an existing record, and leaves its id and tablet unchanged.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.bean.TabletLastRequest;
import com.seltaren.eezyandroidlib.database.dao.TabletDAO;
import com.seltaren.eezyandroidlib.enumeration.ServiceTabletLastRequest;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

import java.util.Date;

public class TabletLastRequestServerBean extends AbstractServerBean<TabletLastRequest>{
	private Long id;
	/**
	 * The service is kept as the enum value itself, so create and update pass it through without
	 * any conversion.
	 */
	private ServiceTabletLastRequest serviceName;
	private Date lastRequestDate;
	private Long tablet;

	public TabletLastRequestServerBean() {
		
	}
	
	public TabletLastRequestServerBean(TabletLastRequest entity) throws PlatformException {
		super(entity);
	}

	@Override
	public void fill(TabletLastRequest entity) {
		this.id = entity.getId();
		this.serviceName = entity.getServiceName();
		this.lastRequestDate = entity.getLastRequestDate();
		// The entity must have a tablet attached, or this dereference throws NullPointerException.
		this.tablet = entity.getTablet().getId();
	}

	@Override
	public TabletLastRequest create() {
		TabletLastRequest tabletLastRequest = new TabletLastRequest();
		tabletLastRequest.setId(this.id);
		tabletLastRequest.setServiceName(this.serviceName);
		tabletLastRequest.setLastRequestDate(this.lastRequestDate);
		try {
			// The tablet is resolved last; if the lookup fails, the exception discards the partly
			// filled record instead of returning it.
			Tablet tabBean = TabletDAO.getInstance().findById(tablet);
			if(tabBean == null)
				throw new IllegalArgumentException("Tablet with id " + tablet + " does not exists or has been deleted.");
			tabletLastRequest.setTablet(tabBean);
		} catch (DatabaseException e) {
			mLogger.error("Error in search bean.", e);
			// Unlike the sibling beans, this message names the tablet id, so the log shows which
			// lookup failed.
			throw new IllegalStateException("Tablet with id " + tablet + " could not be loaded.", e);
		}
		return tabletLastRequest;
	}

	@Override
	public TabletLastRequest update(TabletLastRequest entity) {
		entity.setServiceName(this.serviceName);
		entity.setLastRequestDate(this.lastRequestDate);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ServiceTabletLastRequest getServiceName() {
		return serviceName;
	}

	public void setServiceName(ServiceTabletLastRequest serviceName) {
		this.serviceName = serviceName;
	}

	public Date getLastRequestDate() {
		return lastRequestDate;
	}

	public void setLastRequestDate(Date lastRequestDate) {
		this.lastRequestDate = lastRequestDate;
	}

	public Long getTablet() {
		return tablet;
	}

	public void setTablet(Long tablet) {
		this.tablet = tablet;
	}
}
