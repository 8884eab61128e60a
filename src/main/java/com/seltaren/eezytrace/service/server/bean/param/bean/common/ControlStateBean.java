/*
 * Maps a control state, an id plus a label, to and from its entity. create builds a fresh entity
 * that carries the bean's id and passes it through update, so the label is copied in one place.
 * Equality and hashing use the id alone.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.common;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;

public class ControlStateBean extends AbstractBean<ControlState>{

	private Integer				id;
	private String				label;

	@Override
	public void fill(final ControlState eo) {
		this.id = eo.getId();
		this.label = eo.getLabel();
	}

	@Override
	public ControlState create() throws PlatformException {

		final ControlState e = new ControlState();
		// Only create sets the id; update never touches it, so an existing entity keeps its own
		// id.
		e.setId(this.id);

		return update(e);
	}

	@Override
	public ControlState update(final ControlState e) throws PlatformException {
		e.setLabel(this.label);

		return e;
	}

	public Integer getId() {

		return this.id;
	}

	public void setId(final Integer paramId) {

		this.id = paramId;
	}

	public String getLabel() {

		return this.label;
	}

	public void setLabel(final String paramLabel) {

		this.label = paramLabel;
	}

	@Override
	public boolean equals(final Object o) {
		boolean equal = true;

		if (this != o) {
			if ((o == null) || (getClass() != o.getClass())) {
				equal = false;
			} else {
				final ControlStateBean alertBean = (ControlStateBean) o;

				// Two beans whose ids are both null count as equal, which agrees with hashCode
				// giving 0 for a null id.
				if (this.id != null ? !this.id.equals(alertBean.id) : alertBean.id != null) {
					equal = false;
				}
			}
		}

		return equal;
	}

	@Override
	public int hashCode() {
		return this.id != null ? this.id.hashCode() : 0;

	}
}
