/*
 * Holds a frequency's short label, code, client code, position, main flag and tag, on top of the
 * fields its audited data-component parent handles. fill lets the parent copy its share from the
 * entity, then reads these six. update works in the same order: the parent produces the target
 * entity first, then these six fields overwrite it and it is returned, so a later parent write
 * cannot undo them.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.common;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataComponentBean;

public class FrequenceBean extends AbstractAuditedDataComponentBean<Frequence> {

	private String		labelShort;
	private String		code;
	private String		codeClient;
	/**
	 * Boxed, so a null position passes unchanged through both fill and update.
	 */
	private Integer		position;
	/**
	 * A primitive, so a bean that was never filled reads false rather than null, and update always
	 * writes a definite value.
	 */
	private boolean		main;
	private String		tag;

	@Override
	public void fill(final Frequence paramEntity) throws PlatformException {
		super.fill(paramEntity);

		this.labelShort = paramEntity.getLabelShort();
		this.code = paramEntity.getCode();
		this.position = paramEntity.getPosition();
		this.main = paramEntity.isMain();
		this.codeClient = paramEntity.getCodeClient();
		this.tag = paramEntity.getTag();
	}

	@Override
	public Frequence update(final Frequence paramEntity) throws PlatformException {
		final Frequence f = super.update(paramEntity);

		f.setCode(this.code);
		f.setLabelShort(this.labelShort);
		f.setPosition(this.position);
		f.setMain(this.main);
		f.setTag(this.tag);
		f.setCodeClient(this.codeClient);

		return f;
	}

	@Override
	protected Frequence newInstance() throws PlatformException {

		return new Frequence();
	}


	public String getLabelShort() {

		return this.labelShort;
	}

	public void setLabelShort(final String paramLabelShort) {

		this.labelShort = paramLabelShort;
	}

	public String getCode() {

		return this.code;
	}

	public void setCode(final String paramCode) {

		this.code = paramCode;
	}

	public Integer getPosition() {

		return this.position;
	}

	public void setPosition(final Integer paramPosition) {

		this.position = paramPosition;
	}

	public boolean isMain() {

		return this.main;
	}

	public void setMain(final boolean paramMain) {

		this.main = paramMain;
	}

	public String getTag() {

		return this.tag;
	}

	public void setTag(final String paramTag) {

		this.tag = paramTag;
	}

	public String getCodeClient() {

		return this.codeClient;
	}

	public void setCodeClient(final String paramCodeClient) {

		this.codeClient = paramCodeClient;
	}

}
