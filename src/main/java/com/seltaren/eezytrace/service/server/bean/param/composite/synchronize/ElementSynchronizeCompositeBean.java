/*
 * Builds a synchronization payload from an Element. After the inherited fill, it wraps the element
 * in an ElementBean and turns each of its sections into an ElementSectionBean. The getters return
 * the fields themselves, so element stays null until fill or setElement runs.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.synchronize;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class ElementSynchronizeCompositeBean extends AbstractCompositeBean<Element> {

    private ElementBean element;

    /**
     * Starts empty, and fill only appends to it, so a null or empty section collection leaves it
     * empty. The getter hands out this same list, not a copy.
     */
    private List<ElementSectionBean> elementSections = new ArrayList<ElementSectionBean>();

    @Override
    public void fill(Element data) throws PlatformException {
        // The inherited fill runs before any bean of this class is built from the same data.
        super.fill(data);

        element = new ElementBean();
        element.fill(data);

        //ELEMENT SECTIONS
        if(data.getElementSections() != null && !data.getElementSections().isEmpty()) {
            for (ElementSection elementSection : data.getElementSections()) {
                ElementSectionBean elementSectionBean = new ElementSectionBean();
                elementSectionBean.fill(elementSection);
                elementSections.add(elementSectionBean);
            }
        }
    }

    public ElementBean getElement() {
        return element;
    }

    public void setElement(ElementBean element) {
        this.element = element;
    }

    public List<ElementSectionBean> getElementSections() {
        return elementSections;
    }

    public void setElementSections(List<ElementSectionBean> elementSections) {
        this.elementSections = elementSections;
    }
}
