/*
 * Converts a TabletAlert, which links a tablet to an alert, to a bean that holds both as ids along
 * with the acknowledgment flag and date, and back again. update calls super.update for the active
 * flag and then resolves the ids through the TabletDAO and AlertDAO singletons; create in the base
 * class reaches the same path.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.alert;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alert.AlertDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

public class TabletAlertBean extends AbstractAuditedBean<TabletAlert> {

	private Long tablet;

	private Long alert;

	private boolean acknowledged;

	private Date acknowledgedDate;

	public TabletAlertBean() {
	}

	@Override
	protected TabletAlert newInstance() throws PlatformException {
		return new TabletAlert();
	}

	@Override
	public void fill(TabletAlert tabletAlert) throws PlatformException {
		super.fill(tabletAlert);

		// The entity's tablet and alert must be non-null, since getId is called on each.
		this.tablet = tabletAlert.getTablet().getId();
		this.alert = tabletAlert.getAlert().getId();
		this.acknowledged = tabletAlert.isAcknowledged();
		this.acknowledgedDate = tabletAlert.getAcknowledgedDate();

	}

	@Override
	public TabletAlert update(TabletAlert tabletAlert) throws PlatformException {
		// Runs first so the active flag is written before the fields below.
		tabletAlert = super.update(tabletAlert);
		// Setting the flag does not fill in the date; each value is copied exactly as the bean
		// holds it.
		tabletAlert.setAcknowledged(acknowledged);
		tabletAlert.setTablet(TabletDAO.getInstance().findById(tablet));
		tabletAlert.setAlert(AlertDAO.getInstance().findById(alert));
		tabletAlert.setAcknowledgedDate(acknowledgedDate);
		return tabletAlert;
	}

	public Long getTablet() {
		return tablet;
	}

	public void setTablet(Long tablet) {
		this.tablet = tablet;
	}

	public Long getAlert() {
		return alert;
	}

	public void setAlert(Long alert) {
		this.alert = alert;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public Date getAcknowledgedDate() {
		return acknowledgedDate;
	}

	public void setAcknowledgedDate(Date acknowledgedDate) {
		this.acknowledgedDate = acknowledgedDate;
	}

}
