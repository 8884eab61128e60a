/*
 * Copies an ElementRelation, which joins two Elements through an ElementListRelation. The two
 * elements travel by their server-side id: getIdOnServer in fill and loadByIdOnServer in update.
 * The relation definition travels by its ordinary id. update lets the parent update the entity
 * first, then sets the looked-up references and the display flag on the returned object.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.element;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListRelationDAO;
import com.seltaren.eezytrace.models.element.ElementRelation;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

@SuppressWarnings("serial")
public class ElementRelationBean extends AbstractAuditedBean< ElementRelation > {
	/**
	 * Server-side ids of the source and destination elements, not their local ids.
	 */
	private Long src;
	private Long dst;
	private boolean display;
	/**
	 * Id of the ElementListRelation that this link belongs to.
	 */
	private Long relation;

	public ElementRelationBean() {
		super();
	}

	@Override
	public void fill( ElementRelation elementRelation ) throws PlatformException {
		super.fill( elementRelation );
		// Needs src, dst and relation set on the entity; a null one throws NullPointerException.
		src = elementRelation.getSrc().getIdOnServer();
		dst = elementRelation.getDst().getIdOnServer();
		display = elementRelation.isDisplay();
		relation = elementRelation.getRelation().getId();
	}

	@Override
	public ElementRelation update( ElementRelation elementRelation ) throws PlatformException {
		elementRelation = super.update( elementRelation );
		// Both ends are fetched by server id, so the same values map to the same elements wherever
		// the relation is loaded.
		elementRelation.setSrc( ElementDAO.getInstance().loadByIdOnServer( src ) );
		elementRelation.setDst( ElementDAO.getInstance().loadByIdOnServer( dst ) );
		elementRelation.setDisplay( display );
		elementRelation.setRelation( ElementListRelationDAO.getInstance().loadById( relation ) );
		return elementRelation;
	}

	@Override
	protected ElementRelation newInstance() throws PlatformException {
		return new ElementRelation();
	}

	public Long getSrc() {
		return src;
	}

	public void setSrc( Long src ) {
		this.src = src;
	}

	public Long getDst() {
		return dst;
	}

	public void setDst( Long dst ) {
		this.dst = dst;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay( boolean display ) {
		this.display = display;
	}

	public Long getRelation() {
		return relation;
	}

	public void setRelation( Long relation ) {
		this.relation = relation;
	}
}
