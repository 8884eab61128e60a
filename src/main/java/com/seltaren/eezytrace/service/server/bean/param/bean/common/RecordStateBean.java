/*
 * Maps a record state's id and label between the entity and this bean. create starts a new entity
 * from the bean's id and hands it to update, which copies only the label. equals and hashCode
 * depend on the id alone, so two beans with the same id and different labels compare equal.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.common;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;

public class RecordStateBean extends AbstractBean<RecordState>{

	private Integer				id;
	private String				label;

	@Override
	public void fill(final RecordState eo) {
		this.id = eo.getId();
		this.label = eo.getLabel();
	}

	@Override
	public RecordState create() throws PlatformException {

		final RecordState e = new RecordState();
		// update never writes the id, so this is the only place it reaches an entity.
		e.setId(this.id);

		return update(e);
	}

	@Override
	public RecordState update(final RecordState e) throws PlatformException {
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
			// Compares exact runtime classes, so an instance of a subclass never equals a plain
			// bean.
			if ((o == null) || (getClass() != o.getClass())) {
				equal = false;
			} else {
				final RecordStateBean alertBean = (RecordStateBean) o;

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
