/*
 * Maps an anomaly-reason type, an id and a label, between its entity and this bean. fill reads
 * both values. create builds a new entity with the bean's id and lets update copy the label, so
 * update alone, when applied to an existing entity, changes only the label. Identity rests on the
 * id: equals and hashCode ignore the label.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.common;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.TypeAnomalyReason;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;

public class TypeAnomalyReasonBean extends AbstractBean<TypeAnomalyReason>{

	private Integer                id;
	private String                label;

	@Override
	public void fill(final TypeAnomalyReason eo) {
		this.id = eo.getId();
		this.label = eo.getLabel();
	}

	@Override
	public TypeAnomalyReason create() throws PlatformException {

		final TypeAnomalyReason e = new TypeAnomalyReason();
		// The id is written here and nowhere in update.
		e.setId(this.id);

		return update(e);
	}

	@Override
	public TypeAnomalyReason update(final TypeAnomalyReason e) throws PlatformException {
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
				final TypeAnomalyReasonBean alertBean = (TypeAnomalyReasonBean) o;

				// A null id equals only another null id; the label plays no part.
				if (this.id != null ? !this.id.equals(alertBean.id) : alertBean.id != null) {
					equal = false;
				}
			}
		}

		return equal;
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id, so beans that are equal under equals always hash alike.
		return this.id != null ? this.id.hashCode() : 0;

	}
}
