/*
 * Converts a Tablet entity to and from a flat form in which its site is held as an id. fill copies
 * the serial number, the current revision, the active flag and the site id out of an entity.
 * create builds a new Tablet from those fields and resolves the site through SiteDAO. update
 * changes only the serial number, the revision and the active flag on an existing tablet.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.database.dao.SiteDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

public class TabletServerBean extends AbstractServerBean<Tablet> {
	private Long id;
	private String serialNumber;
	private Long currentRevision;
	private Long site;
	private boolean active;

	public TabletServerBean() {
		
	}
	
	public TabletServerBean(Tablet entity) throws PlatformException {
		super(entity);
	}

	@Override
	public void fill(Tablet entity) {
		this.id = entity.getId();
		this.serialNumber = entity.getSerialNumber();
		this.currentRevision = entity.getCurrentRevision();
		this.active = entity.isActive();
		// The entity must have a site attached, or this throws NullPointerException.
		this.site = entity.getSite().getId();
	}

	@Override
	public Tablet create() {
		Tablet tablet = new Tablet();
		tablet.setId(id);
		tablet.setSerialNumber(this.serialNumber);
		tablet.setCurrentRevision(this.currentRevision);
		tablet.setActive(this.active);
		try {
			// The site lookup runs after the scalar fields are set; any failure throws, so create
			// never returns a tablet without a site.
			Site siteBean = SiteDAO.getInstance().findById(site);
			if(siteBean == null)
				throw new IllegalArgumentException("Site with id " + site + " does not exists or has been deleted.");
			tablet.setSite(siteBean);
		} catch (DatabaseException e) {
			mLogger.error("Error in search bean.", e);
			throw new IllegalStateException("Error in search bean.", e);
		}
		return tablet;
	}

	@Override
	public Tablet update(Tablet entity) {
		entity.setSerialNumber(this.serialNumber);
		entity.setCurrentRevision(this.currentRevision);
		entity.setActive(this.active);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCurrentRevision() {
		return currentRevision;
	}

	public void setCurrentRevision(Long currentRevision) {
		this.currentRevision = currentRevision;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
