/*
 * Copies an ElementSection, which ties an Element to a section, with both kept as ids. fill lets
 * the parent copy its data, then stores the section id and the element id. update lets the parent
 * update the entity, then loads the section with SectionDAO.loadById and the element with
 * ElementDAO.loadByIdOnServer.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.element;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataBean;

@SuppressWarnings("serial")
public class ElementSectionBean extends AbstractAuditedDataBean< ElementSection > {
	private Long section;
	/**
	 * Integer here, while the section id is a Long.
	 */
	private Integer element;

	public ElementSectionBean() {
		super();
	}

	@Override
	public void fill( ElementSection elementSection ) throws PlatformException {
		super.fill( elementSection );
		// A section or element that is null makes fill throw NullPointerException.
		section = elementSection.getSection().getId();
		element = elementSection.getElement().getId();
	}

	@Override
	public ElementSection update( ElementSection elementSection ) throws PlatformException {
		// Both references are set on the object the parent's update returns.
		elementSection = super.update( elementSection );
		elementSection.setSection( SectionDAO.getInstance().loadById( section ) );
		elementSection.setElement( ElementDAO.getInstance().loadByIdOnServer( element ) );
		return elementSection;
	}

	@Override
	protected ElementSection newInstance() throws PlatformException {
		return new ElementSection();
	}

	public Long getSection() {
		return section;
	}

	public void setSection( Long section ) {
		this.section = section;
	}

	public Integer getElement() {
		return element;
	}

	public void setElement( Integer element ) {
		this.element = element;
	}
}
