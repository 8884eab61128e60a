/*
 * Converts an Alert entity to a flat bean and back. fill copies the label, description, sent date,
 * the severity as its enum constant name and the client as its id. update writes these values onto
 * an entity after super.update has set the active flag.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.alert;

import com.seltaren.eezytrace.common.enums.EnumSeverity;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.models.alert.Alert;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

public class AlertBean extends AbstractAuditedBean<Alert> {

	private Long client;

	private String label;

	private String description;

	private String severity;

	private Date dateSent;

	public AlertBean() {
	}

	@Override
	public void fill(Alert alert) throws PlatformException {
		super.fill(alert);

		this.label = alert.getLabel();
		this.description = alert.getDescription();
		// name() throws NullPointerException for an alert without a severity; storing the name
		// lets update restore the constant with valueOf.
		this.severity = alert.getSeverity().name();
		this.dateSent = alert.getDateSent();
		this.client = alert.getClient().getId();
	}

	@Override
	public Alert update(Alert alert) throws PlatformException {
		alert = super.update(alert);

		alert.setLabel(this.label);
		alert.setDescription(this.description);
		// valueOf is case-sensitive and throws IllegalArgumentException for a string that names no
		// EnumSeverity constant, such as a lowercase name.
		alert.setSeverity(EnumSeverity.valueOf(severity));
		alert.setDateSent(dateSent);
		// The client id is resolved through the ClientDAO singleton on every update.
		alert.setClient(ClientDAO.getInstance().findById(client));

		return alert;
	}

	@Override
	protected Alert newInstance() throws PlatformException {
		return new Alert();
	}

	public Long getClient() {
		return client;
	}

	public void setClient(Long client) {
		this.client = client;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public Date getDateSent() {
		return dateSent;
	}

	public void setDateSent(Date dateSent) {
		this.dateSent = dateSent;
	}

}
