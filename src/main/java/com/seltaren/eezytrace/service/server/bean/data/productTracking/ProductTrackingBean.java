/*
 * Flattens a ProductTracking entity for synchronization, replacing related objects by ids. fill
 * first checks that the opening record exists and has a server id, and that a closing record, if
 * present, has one too, throwing SYNCHRONIZE_ERROR otherwise; only then does it copy fields.
 * Records and meals are carried by getIdOnServer, while users, client, site, section and tablet
 * are carried by getId. The class overrides only fill and newInstance, the latter supplying an
 * empty ProductTracking.
 */
package com.seltaren.eezytrace.service.server.bean.data.productTracking;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

public class ProductTrackingBean extends AbstractDataBean<ProductTracking> {
	
	/**
	 * Server id of the meals entity, or null when the tracking has none.
	 */
	private Long meals;
	
	/**
	 * In the open and close groups, the record is a server id while the user is a getId value;
	 * each field stays null when its counterpart on the entity is null.
	 */
	private Long recordOpen;
	private Date dateOpen;
	private Long userOpen;
	
	private Long recordClose;
	private Date dateClose;
	private Long userClose;
	
	/**
	 * These three dates are copied unchanged, without the UTC conversion AttendanceBean applies to
	 * its consumption date.
	 */
	private Date dateDlvCalculate;
	private Date dateDlcSupplier;
	private Date dateDlvCategory;
	private String lot;
	private String state;
	
	/**
	 * Thresholds copied as they are; no check on their values or order.
	 */
	private Double limitRed;
	private Double limitOrange;
	
	private Long client;
	private Long site;
	private Long section;
	private Long tablet;

	public ProductTrackingBean() {
	}

	/**
	 * @param entity
	 * @throws PlatformException
	 */
	public ProductTrackingBean(ProductTracking entity) throws PlatformException {
		super(entity);
	}
	
	@Override
	public void fill(ProductTracking entity) throws PlatformException {
		super.fill(entity);
		
		// Both checks run before any of this class's fields are set, so a failure leaves them as
		// they were.
		Record tempRecordOpen = entity.getRecordOpen();
		if(tempRecordOpen == null || tempRecordOpen.getIdOnServer() == null ) {
			throw new PlatformException(CodeException.SYNCHRONIZE_ERROR,
					"Impossible to synchronize productTracking " + entity.getIdOnTablet() + " without recordOpen or not already synchronized");
		}
		
		Record tempRecordClose = entity.getRecordClose();
		// A missing closing record is allowed; only one that exists without a server id is
		// rejected.
		if(tempRecordClose != null && tempRecordClose.getIdOnServer() == null ) {
			throw new PlatformException(CodeException.SYNCHRONIZE_ERROR,
					"Impossible to synchronize productTracking " + entity.getIdOnTablet() + " without recordClose not already synchronized");
		}
		
		if(entity.getMeals() != null) {
			this.meals = entity.getMeals().getIdOnServer();
		}
		
		// Cannot throw here because the check above already rejected a null record or id.
		this.recordOpen = tempRecordOpen.getIdOnServer();
		this.dateOpen = entity.getDateOpen();
		if(entity.getUserOpen() != null) {
			this.userOpen = entity.getUserOpen().getId();
		}
		
		if(tempRecordClose != null) {
			this.recordClose = tempRecordClose.getIdOnServer();
		}
		// dateClose is copied even when there is no closing record.
		this.dateClose = entity.getDateClose();
		if(entity.getUserClose() != null) {
			this.userClose = entity.getUserClose().getId();
		}
	
		this.dateDlvCalculate = entity.getDateDlvCalculate();
		this.dateDlcSupplier = entity.getDateDlcSupplier();
		this.dateDlvCategory = entity.getDateDlvCategory();
		this.lot = entity.getLot();
		// getState() must be non-null, since only its enum name is stored.
		this.state = entity.getState().name();
		
		this.limitRed = entity.getLimitRed();
		this.limitOrange = entity.getLimitOrange();
		
		// Client, site and tablet must be non-null or this throws NullPointerException; section
		// alone is optional and stays null when absent.
		this.client = entity.getClient().getId();
		this.site = entity.getSite().getId();
		if(entity.getSection() != null) {
			this.section = entity.getSection().getId();
		}
		this.tablet = entity.getTablet().getId();
	}
	
	@Override
	protected ProductTracking newInstance() throws PlatformException {
		return new ProductTracking();
	}

	public Long getMeals() {
		return meals;
	}

	public void setMeals(Long meals) {
		this.meals = meals;
	}

	public Long getRecordOpen() {
		return recordOpen;
	}

	public void setRecordOpen(Long recordOpen) {
		this.recordOpen = recordOpen;
	}

	public Date getDateOpen() {
		return dateOpen;
	}

	public void setDateOpen(Date dateOpen) {
		this.dateOpen = dateOpen;
	}

	public Long getUserOpen() {
		return userOpen;
	}

	public void setUserOpen(Long userOpen) {
		this.userOpen = userOpen;
	}

	public Long getRecordClose() {
		return recordClose;
	}

	public void setRecordClose(Long recordClose) {
		this.recordClose = recordClose;
	}

	public Date getDateClose() {
		return dateClose;
	}

	public void setDateClose(Date dateClose) {
		this.dateClose = dateClose;
	}

	public Long getUserClose() {
		return userClose;
	}

	public void setUserClose(Long userClose) {
		this.userClose = userClose;
	}

	public Date getDateDlvCalculate() {
		return dateDlvCalculate;
	}

	public void setDateDlvCalculate(Date dateDlvCalculate) {
		this.dateDlvCalculate = dateDlvCalculate;
	}

	public Date getDateDlcSupplier() {
		return dateDlcSupplier;
	}

	public void setDateDlcSupplier(Date dateDlcSupplier) {
		this.dateDlcSupplier = dateDlcSupplier;
	}

	public Date getDateDlvCategory() {
		return dateDlvCategory;
	}

	public void setDateDlvCategory(Date dateDlvCategory) {
		this.dateDlvCategory = dateDlvCategory;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Double getLimitRed() {
		return limitRed;
	}

	public void setLimitRed(Double limitRed) {
		this.limitRed = limitRed;
	}

	public Double getLimitOrange() {
		return limitOrange;
	}

	public void setLimitOrange(Double limitOrange) {
		this.limitOrange = limitOrange;
	}

	public Long getClient() {
		return client;
	}

	public void setClient(Long client) {
		this.client = client;
	}

	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public Long getSection() {
		return section;
	}

	public void setSection(Long section) {
		this.section = section;
	}

	public Long getTablet() {
		return tablet;
	}

	public void setTablet(Long tablet) {
		this.tablet = tablet;
	}
}
