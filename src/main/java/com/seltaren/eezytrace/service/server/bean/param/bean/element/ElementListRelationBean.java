/*
 * Copies an ElementListRelation, which joins a source and a destination element list. Each side
 * has its own label, cardinality, propagation flag and navigable flag, and the relation has a code
 * and label of its own. fill reduces the two lists to ids and the two cardinalities to enum names,
 * after the parent copies its audited fields. update lets the parent update the entity, then loads
 * both lists through ElementListDAO and rebuilds the cardinalities with EnumCardinality.valueOf
 * before writing everything to the returned object.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.element;

import com.seltaren.eezytrace.common.enums.EnumCardinality;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

@SuppressWarnings("serial")
public class ElementListRelationBean extends AbstractAuditedBean< ElementListRelation > {
	private String code;
	/**
	 * Ids of the source and destination element lists; nothing here stops both from holding the
	 * same id.
	 */
	private Long src;
	private Long dst;
	private String label;
	private String srcLabel;
	private String dstLabel;
	/**
	 * Names of EnumCardinality constants, one per side, e.g. constant C travels as "C".
	 */
	private String srcCardinality;
	private String dstCardinality;
	/**
	 * Primitive flags: a new bean holds false for all four until fill or a setter runs.
	 */
	private boolean srcPropagation;
	private boolean dstPropagation;
	private boolean srcNavigable;
	private boolean dstNavigable;

	public ElementListRelationBean() {
		super();
	}

	@Override
	public void fill( ElementListRelation elementListRelation ) throws PlatformException {
		super.fill( elementListRelation );
		code = elementListRelation.getCode();
		// fill needs src, dst and both cardinalities set on the entity; any null one throws
		// NullPointerException.
		src = elementListRelation.getSrc().getId();
		dst = elementListRelation.getDst().getId();
		label = elementListRelation.getLabel();
		srcLabel = elementListRelation.getSrcLabel();
		dstLabel = elementListRelation.getDstLabel();
		srcCardinality = elementListRelation.getSrcCardinality().name();
		dstCardinality = elementListRelation.getDstCardinality().name();
		srcPropagation = elementListRelation.isSrcPropagation();
		dstPropagation = elementListRelation.isDstPropagation();
		srcNavigable = elementListRelation.isSrcNavigable();
		dstNavigable = elementListRelation.isDstNavigable();
	}

	@Override
	public ElementListRelation update( ElementListRelation elementListRelation ) throws PlatformException {
		elementListRelation = super.update( elementListRelation );
		elementListRelation.setCode( code );
		// Two separate lookups, one per side, even when src equals dst.
		elementListRelation.setSrc( ElementListDAO.getInstance().loadById( src ) );
		elementListRelation.setDst( ElementListDAO.getInstance().loadById( dst ) );
		elementListRelation.setLabel( label );
		elementListRelation.setSrcLabel( srcLabel );
		elementListRelation.setDstLabel( dstLabel );
		// A name that matches no constant throws IllegalArgumentException, and a null name throws
		// NullPointerException. Code, both lists and all three labels are already written to the
		// entity at that point.
		elementListRelation.setSrcCardinality( EnumCardinality.valueOf( srcCardinality ) );
		elementListRelation.setDstCardinality( EnumCardinality.valueOf( dstCardinality ) );
		elementListRelation.setSrcPropagation( srcPropagation );
		elementListRelation.setDstPropagation( dstPropagation );
		elementListRelation.setSrcNavigable( srcNavigable );
		elementListRelation.setDstNavigable( dstNavigable );
		return elementListRelation;
	}

	@Override
	protected ElementListRelation newInstance() throws PlatformException {
		return new ElementListRelation();
	}

	public String getCode() {
		return code;
	}

	public void setCode( String code ) {
		this.code = code;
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

	public String getLabel() {
		return label;
	}

	public void setLabel( String label ) {
		this.label = label;
	}

	public String getSrcLabel() {
		return srcLabel;
	}

	public void setSrcLabel( String srcLabel ) {
		this.srcLabel = srcLabel;
	}

	public String getDstLabel() {
		return dstLabel;
	}

	public void setDstLabel( String dstLabel ) {
		this.dstLabel = dstLabel;
	}

	public String getSrcCardinality() {
		return srcCardinality;
	}

	public void setSrcCardinality( String srcCardinality ) {
		this.srcCardinality = srcCardinality;
	}

	public String getDstCardinality() {
		return dstCardinality;
	}

	public void setDstCardinality( String dstCardinality ) {
		this.dstCardinality = dstCardinality;
	}

	public boolean isSrcPropagation() {
		return srcPropagation;
	}

	public void setSrcPropagation( boolean srcPropagation ) {
		this.srcPropagation = srcPropagation;
	}

	public boolean isDstPropagation() {
		return dstPropagation;
	}

	public void setDstPropagation( boolean dstPropagation ) {
		this.dstPropagation = dstPropagation;
	}

	public boolean isSrcNavigable() {
		return srcNavigable;
	}

	public void setSrcNavigable( boolean srcNavigable ) {
		this.srcNavigable = srcNavigable;
	}

	public boolean isDstNavigable() {
		return dstNavigable;
	}

	public void setDstNavigable( boolean dstNavigable ) {
		this.dstNavigable = dstNavigable;
	}
}
