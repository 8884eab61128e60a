/*
 * Moves a surface's client code, tag, barcode and zone id between a Surface entity and this bean,
 * on top of the audited fields that the parent class handles. fill copies the entity into the
 * fields. update first lets the parent update the entity, then writes the fields back, turning the
 * zone id into a Zone through ZoneDAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.zone;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataComponentBean;

public class SurfaceBean extends AbstractAuditedDataComponentBean<Surface> {

	private Integer zone;
	private String codeClient;
	private String tag;
	private String barcode;

	@Override
	public void fill(Surface entity) throws PlatformException {
		super.fill(entity);
		// When the surface has no zone, the field is left as it was, which is null on a fresh
		// bean.
		if(entity.getZone() != null){
			this.zone = entity.getZone().getId();
		}
		this.codeClient = entity.getCodeClient();
		this.tag = entity.getTag();
		this.barcode = entity.getBarcode();
	}

	@Override
	public Surface update(Surface item)  throws PlatformException {
		item = super.update(item);
		// The zone is looked up on every update, so the stored id decides the link whatever the
		// entity held before.
		item.setZone(ZoneDAO.getInstance().loadByIdOnServer(this.zone));
		item.setCodeClient(this.codeClient);
		item.setTag(this.tag);
		item.setBarcode(this.barcode);
		return item;
	}

	@Override
	protected Surface newInstance() throws PlatformException {
		return new Surface();
	}

	public Integer getZone() {
		return zone;
	}

	public void setZone(Integer zone) {
		this.zone = zone;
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
