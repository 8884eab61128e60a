/*
 * Stores the element part of a parameter sync in seven consecutive groups: element lists, list
 * relations, list attributes, elements, element sections, element relations and element
 * attributes. Each entry is looked up, built from its bean when absent or updated through the bean
 * when found, and passed to its DAO's createOrUpdate. Elements and element sections are matched by
 * idOnServer, and elements can also fall back to an unlinked local row with the same list and
 * label. All other groups are matched by local id. Lists are saved before list relations and
 * elements, and elements before element relations, because those later groups look up lists or
 * elements through the DAOs.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.element.ElementAttributeDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListAttributeDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListRelationDAO;
import com.seltaren.eezytrace.database.dao.element.ElementRelationDAO;
import com.seltaren.eezytrace.database.dao.element.ElementSectionDAO;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListAttribute;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.element.ElementRelation;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementAttributeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementListAttributeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementListBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementListRelationBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementRelationBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ElementCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.Collection;
import java.util.List;

public class ElementServiceBean extends AbstractParamServiceBean<ElementCompositeBean> {
	public ElementServiceBean(ElementCompositeBean bean, InitOrUpdateBean initOrUpdate) {
		super(bean, initOrUpdate);
	}

	@Override
	public void save() throws PlatformException {
		if (data != null) {
			if (data.getElementLists() != null && !data.getElementLists().isEmpty()) {
				// Lists come first so that the list lookups made by relations and elements below
				// can find lists from the same payload.
				for (ElementListBean elementListBean : data.getElementLists()) {
					ElementList elementList = ElementListDAO.getInstance().findById(elementListBean.getId());
					if (elementList == null) {
						elementList = elementListBean.create();
					} else {
						elementList = elementListBean.update(elementList);
					}
					ElementListDAO.getInstance().createOrUpdate(elementList);
				}
			}
			// An existing relation is updated whatever the state of its lists. The src/dst check
			// below applies only to relations not yet stored.
			Collection<ElementListRelationBean> elementListRelations = data.getElementListRelations();
			if (elementListRelations != null && !elementListRelations.isEmpty()) {
				for (ElementListRelationBean elementListRelationBean : elementListRelations) {
					ElementListRelation elementListRelation = ElementListRelationDAO.getInstance().findById(elementListRelationBean.getId());
					if (elementListRelation == null) {
						// A new relation is only created when both lists exist locally
						final ElementList srcElementList = ElementListDAO.getInstance().findById(elementListRelationBean.getSrc());
						final ElementList dstElementList = ElementListDAO.getInstance().findById(elementListRelationBean.getDst());
						// Example: src 3 and dst 9 where list 9 is not stored locally means
						// create() is not called for that bean.
						if (srcElementList != null && dstElementList != null) {
							elementListRelation = elementListRelationBean.create();
						}
					} else {
						elementListRelation = elementListRelationBean.update(elementListRelation);
					}
					ElementListRelationDAO.getInstance().createOrUpdate(elementListRelation);
				}
			}
			// List attributes are upserted by local id after lists and list relations.
			Collection<ElementListAttributeBean> elementListAttributes = data.getElementListAttributes();
			if (elementListAttributes != null && !elementListAttributes.isEmpty()) {
				for (ElementListAttributeBean elementListAttributeBean : elementListAttributes) {
					ElementListAttribute elementListAttribute = ElementListAttributeDAO.getInstance().findById(elementListAttributeBean.getId());
					if (elementListAttribute == null) {
						elementListAttribute = elementListAttributeBean.create();
					} else {
						elementListAttribute = elementListAttributeBean.update(elementListAttribute);
					}
					ElementListAttributeDAO.getInstance().createOrUpdate(elementListAttribute);
				}
			}
			if (data.getElements() != null && !data.getElements().isEmpty()) {
				for (ElementBean elementBean : data.getElements()) {
					// Elements use server ids as their primary key for matching, unlike the lists
					// above.
					Element element = ElementDAO.getInstance().findByIdOnServer(elementBean.getIdOnServer());
					if (element == null) {
						// Reuse a local entry with the same list and label that has no server id yet
						ElementList elementList = ElementListDAO.getInstance().findById(elementBean.getElementList());
						List<Element> elements = ElementDAO.getInstance().findBy(elementList, elementBean.getLabel());
						if (elements == null || elements.isEmpty()) {
							element = elementBean.create();
						} else {
							Element unlinkedElement = null;
							// Example: for idOnServer 42, list 7 and label L, with no row holding
							// 42, suppose findBy returns rows with idOnServer 10 and null. The
							// first null one is taken, and the bean updates it. If all matches
							// already carry a server id, a fresh element is created instead.
							for (Element candidate : elements) {
								if (candidate.getIdOnServer() == null) {
									unlinkedElement = candidate;
									break;
								}
							}
							if (unlinkedElement == null) {
								element = elementBean.create();
							} else {
								element = elementBean.update(unlinkedElement);
							}
						}
					} else {
						element = elementBean.update(element);
					}
					ElementDAO.getInstance().createOrUpdate(element);
				}
			}
			Collection<ElementSectionBean> elementSections = data.getElementSections();
			if (elementSections != null && !elementSections.isEmpty()) {
				for (ElementSectionBean elementSectionBean : elementSections) {
					// Element sections are matched by idOnServer, like elements, but with no
					// list-and-label fallback.
					ElementSection elementSection = ElementSectionDAO.getInstance().findByIdOnServer(elementSectionBean.getIdOnServer());
					if (elementSection == null) {
						elementSection = elementSectionBean.create();
					} else {
						elementSection = elementSectionBean.update(elementSection);
					}
					ElementSectionDAO.getInstance().createOrUpdate(elementSection);
				}
			}
			// Element relations run after elements because their src and dst are element server
			// ids, resolved with findByIdOnServer. List relations are different: their ends are
			// local list ids.
			Collection<ElementRelationBean> elementRelations = data.getElementRelations();
			if (elementRelations != null && !elementRelations.isEmpty()) {
				for (ElementRelationBean elementRelationBean : elementRelations) {
					ElementRelation elementRelation = ElementRelationDAO.getInstance().findById(elementRelationBean.getId());
					if (elementRelation == null) {
						// A new relation is only created when both elements exist locally
						final Element srcElement = ElementDAO.getInstance().findByIdOnServer(elementRelationBean.getSrc());
						final Element dstElement = ElementDAO.getInstance().findByIdOnServer(elementRelationBean.getDst());
						if (srcElement != null && dstElement != null) {
							elementRelation = elementRelationBean.create();
						}
					} else {
						// A stored relation is updated through its bean without re-checking that
						// its elements exist.
						elementRelation = elementRelationBean.update(elementRelation);
					}
					ElementRelationDAO.getInstance().createOrUpdate(elementRelation);
				}
			}
			// Element attributes are the final group, upserted by local id.
			Collection<ElementAttributeBean> elementAttributes = data.getElementAttributes();
			if (elementAttributes != null && !elementAttributes.isEmpty()) {
				for (ElementAttributeBean elementAttributeBean : elementAttributes) {
					ElementAttribute elementAttribute = ElementAttributeDAO.getInstance().findById(elementAttributeBean.getId());
					if (elementAttribute == null) {
						elementAttribute = elementAttributeBean.create();
					} else {
						elementAttribute = elementAttributeBean.update(elementAttribute);
					}
					ElementAttributeDAO.getInstance().createOrUpdate(elementAttribute);
				}
			}
		}
	}
}
