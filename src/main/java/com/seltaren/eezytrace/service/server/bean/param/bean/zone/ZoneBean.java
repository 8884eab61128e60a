/*
 * Moves a zone's site, type, section, tolerance bounds, temperature bounds, client code, tag and
 * barcode between a Zone entity and this bean, after the audited fields that the parent handles.
 * Site, type and section travel as ids: fill keeps only getId() of each, and update resolves them
 * back through the site, type-of-zone and section DAOs. update first calls the parent and then
 * works on the object the parent returns. newInstance gives the parent a blank Zone whenever one
 * has to be built.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.zone;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.TypeZoneDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataComponentBean;

public class ZoneBean extends AbstractAuditedDataComponentBean<Zone> {

	private Double maxTolerance;
	private Double minTolerance;
	private Integer type;
	private Double temperatureMin;
	private Double temperatureMax;
	private Long section;
	private Long site;
	private String codeClient;
	private String tag;
	private String barcode;

	@Override
	public void fill(Zone entity) throws PlatformException {
		super.fill(entity);
		// The site is read with no null check, unlike type and section below, so fill expects
		// every zone it receives to have a site.
		this.site = entity.getSite().getId();
		if(entity.getType() != null){
			this.type = entity.getType().getId();
		}
		// Each optional value is copied only when the entity has it; a null on the entity keeps
		// whatever the bean already held, which is null on a fresh bean.
		if(entity.getMaxTolerance() != null){
			this.maxTolerance = entity.getMaxTolerance();
		}
		if(entity.getMinTolerance() != null){
			this.minTolerance = entity.getMinTolerance();
		}
		if(entity.getTemperatureMin() != null){
			this.temperatureMin = entity.getTemperatureMin();
		}
		if(entity.getTemperatureMax() != null){
			this.temperatureMax = entity.getTemperatureMax();
		}
		if(entity.getSection() != null){
			this.section = entity.getSection().getId();
		}
		this.codeClient = entity.getCodeClient();
		this.tag = entity.getTag();
		this.barcode = entity.getBarcode();
	}

	@Override
	public Zone update(Zone item) throws PlatformException {
		item = super.update(item);
		// Type, section and site are replaced only when an id is set, so a null id keeps the
		// entity's current link. For example, a bean with no section applied to a zone whose
		// section has id 5 leaves that zone in section 5.
		if(this.type != null) {
			item.setType(TypeZoneDAO.getInstance().findById(this.type));
		}
		// The tolerance and temperature bounds are written unconditionally, so a null field here
		// clears the value on the entity.
		item.setMinTolerance(this.minTolerance);
		item.setMaxTolerance(this.maxTolerance);
		item.setTemperatureMin(this.temperatureMin);
		item.setTemperatureMax(this.temperatureMax);
		if(this.section != null) {
			item.setSection(SectionDAO.getInstance().findById(section));
		}
		if(this.site != null) {
			item.setSite(SiteDAO.getInstance().findById(this.site));
		}
		item.setCodeClient(this.codeClient);
		item.setTag(this.tag);
		item.setBarcode(this.barcode);
		return item;
	}

	@Override
	protected Zone newInstance() throws PlatformException {
		return new Zone();
	}

	public Double getMaxTolerance() {
		return maxTolerance;
	}

	public void setMaxTolerance(Double maxTolerance) {
		this.maxTolerance = maxTolerance;
	}

	public Double getMinTolerance() {
		return minTolerance;
	}

	public void setMinTolerance(Double minTolerance) {
		this.minTolerance = minTolerance;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Double getTemperatureMin() {
		return temperatureMin;
	}

	public void setTemperatureMin(Double temperatureMin) {
		this.temperatureMin = temperatureMin;
	}

	public Double getTemperatureMax() {
		return temperatureMax;
	}

	public void setTemperatureMax(Double temperatureMax) {
		this.temperatureMax = temperatureMax;
	}

	public Long getSection() {
		return section;
	}

	public void setSection(Long section) {
		this.section = section;
	}

	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public String getCodeClient() {
		return codeClient;
	}

	public void setCodeClient(String codeClient) {
		this.codeClient = codeClient;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
