/*
 * Converts a ProductTracking to a flat, serializable form and back. fill reads the entity on the
 * sending tablet and reduces each linked object to a key: the meals to its server id, the opening
 * and closing records to their uuids, the users, client, site, section and tablet to their ids,
 * and the state to its enum name. update runs on the receiving tablet. It turns each key back into
 * an entity through the matching DAO and copies the plain values onto the result of the base
 * update.
 */
package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

/**
 * A ProductTracking passed between tablets. Its records go by uuid, since they may not be on the
 * server yet; the meals go by server id; users, client, site, section and tablet by id.
 */
public class ProductTrackingInterTabletBean extends AbstractDataBean<ProductTracking> {

	/**
	 * Server id of the meals, not its local id; it is resolved with findByIdOnServer.
	 */
	private Long meals;
	/**
	 * Uuid of the record that opened the tracking; recordClose below holds the closing one the
	 * same way.
	 */
	private String recordOpen;
	private Date dateOpen;
	private Long userOpen;
	private String recordClose;
	private Date dateClose;
	private Long userClose;
	private Date dateDlvCalculate;
	private Date dateDlcSupplier;
	private Date dateDlvCategory;
	private String lot;
	/**
	 * Name of an EnumProductTrackingState constant, as produced by name() in fill.
	 */
	private String state;
	private Double limitRed;
	private Double limitOrange;
	private Long client;
	private Long site;
	private Long section;
	private Long tablet;

	@Override
	public void fill(ProductTracking entity) throws PlatformException {
		super.fill(entity);
		// Each reference is read only when present, so a missing link leaves its key null and
		// update then skips it.
		if (entity.getMeals() != null) meals = entity.getMeals().getIdOnServer();
		if (entity.getRecordOpen() != null) recordOpen = entity.getRecordOpen().getUuid();
		dateOpen = entity.getDateOpen();
		if (entity.getUserOpen() != null) userOpen = entity.getUserOpen().getId();
		if (entity.getRecordClose() != null) recordClose = entity.getRecordClose().getUuid();
		dateClose = entity.getDateClose();
		if (entity.getUserClose() != null) userClose = entity.getUserClose().getId();
		dateDlvCalculate = entity.getDateDlvCalculate();
		dateDlcSupplier = entity.getDateDlcSupplier();
		dateDlvCategory = entity.getDateDlvCategory();
		lot = entity.getLot();
		// The state has no null check: fill requires the entity to have a state, or
		// getState().name() throws a NullPointerException.
		state = entity.getState().name();
		limitRed = entity.getLimitRed();
		limitOrange = entity.getLimitOrange();
		if (entity.getClient() != null) client = entity.getClient().getId();
		if (entity.getSite() != null) site = entity.getSite().getId();
		if (entity.getSection() != null) section = entity.getSection().getId();
		if (entity.getTablet() != null) tablet = entity.getTablet().getId();
	}

	@Override
	public ProductTracking update(ProductTracking entity) throws PlatformException {
		// Starts from the base class result. Plain values below are always written, even when
		// null. A link is only replaced when its key is non-null, so a null key keeps whatever
		// link the result already had.
		ProductTracking result = super.update(entity);
		if (meals != null) result.setMeals(MealsDAO.getInstance().findByIdOnServer(meals));
		// The record is looked up by uuid among the records stored on this tablet, so it must have
		// arrived before this update for the link to be found.
		if (recordOpen != null) result.setRecordOpen(RecordDAO.getInstance().findByUuid(recordOpen));
		result.setDateOpen(dateOpen);
		if (userOpen != null) result.setUserOpen(UserDAO.getInstance().findById(userOpen));
		if (recordClose != null) result.setRecordClose(RecordDAO.getInstance().findByUuid(recordClose));
		result.setDateClose(dateClose);
		if (userClose != null) result.setUserClose(UserDAO.getInstance().findById(userClose));
		result.setDateDlvCalculate(dateDlvCalculate);
		result.setDateDlcSupplier(dateDlcSupplier);
		result.setDateDlvCategory(dateDlvCategory);
		result.setLot(lot);
		// valueOf needs the exact constant name; an unknown name throws IllegalArgumentException
		// and a null one throws NullPointerException.
		result.setState(EnumProductTrackingState.valueOf(state));
		result.setLimitRed(limitRed);
		result.setLimitOrange(limitOrange);
		if (client != null) result.setClient(ClientDAO.getInstance().findById(client));
		if (site != null) result.setSite(SiteDAO.getInstance().findById(site));
		if (section != null) result.setSection(SectionDAO.getInstance().findById(section));
		if (tablet != null) result.setTablet(TabletDAO.getInstance().findById(tablet));
		return result;
	}

	@Override
	protected ProductTracking newInstance() throws PlatformException {
		// Returns a new ProductTracking with no values from this bean.
		return new ProductTracking();
	}

	/**
	 * The accessors expose keys and enum names rather than entities, so the bean serializes to
	 * flat values only.
	 */
	public Long getMeals() { return meals; }
	public void setMeals(Long meals) { this.meals = meals; }
	public String getRecordOpen() { return recordOpen; }
	public void setRecordOpen(String recordOpen) { this.recordOpen = recordOpen; }
	public Date getDateOpen() { return dateOpen; }
	public void setDateOpen(Date dateOpen) { this.dateOpen = dateOpen; }
	public Long getUserOpen() { return userOpen; }
	public void setUserOpen(Long userOpen) { this.userOpen = userOpen; }
	public String getRecordClose() { return recordClose; }
	public void setRecordClose(String recordClose) { this.recordClose = recordClose; }
	public Date getDateClose() { return dateClose; }
	public void setDateClose(Date dateClose) { this.dateClose = dateClose; }
	public Long getUserClose() { return userClose; }
	public void setUserClose(Long userClose) { this.userClose = userClose; }
	public Date getDateDlvCalculate() { return dateDlvCalculate; }
	public void setDateDlvCalculate(Date dateDlvCalculate) { this.dateDlvCalculate = dateDlvCalculate; }
	public Date getDateDlcSupplier() { return dateDlcSupplier; }
	public void setDateDlcSupplier(Date dateDlcSupplier) { this.dateDlcSupplier = dateDlcSupplier; }
	public Date getDateDlvCategory() { return dateDlvCategory; }
	public void setDateDlvCategory(Date dateDlvCategory) { this.dateDlvCategory = dateDlvCategory; }
	public String getLot() { return lot; }
	public void setLot(String lot) { this.lot = lot; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public Double getLimitRed() { return limitRed; }
	public void setLimitRed(Double limitRed) { this.limitRed = limitRed; }
	public Double getLimitOrange() { return limitOrange; }
	public void setLimitOrange(Double limitOrange) { this.limitOrange = limitOrange; }
	public Long getClient() { return client; }
	public void setClient(Long client) { this.client = client; }
	public Long getSite() { return site; }
	public void setSite(Long site) { this.site = site; }
	public Long getSection() { return section; }
	public void setSection(Long section) { this.section = section; }
	public Long getTablet() { return tablet; }
	public void setTablet(Long tablet) { this.tablet = tablet; }
}
