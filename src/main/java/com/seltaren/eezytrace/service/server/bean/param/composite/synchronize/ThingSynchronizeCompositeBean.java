/*
 * Converts a Thing into a synchronization payload. The inherited fill runs, then a ThingBean is
 * made from the thing. Each thing section becomes a ThingSectionBean, appended in the source's
 * order.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.synchronize;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class ThingSynchronizeCompositeBean extends AbstractCompositeBean<Thing> {
    private ThingBean thing;

    /**
     * Only appended to by fill, so it stays empty for a null or empty section collection. The
     * getter returns this live list.
     */
    private List<ThingSectionBean> thingSections = new ArrayList<ThingSectionBean>();

    @Override
    public void fill(Thing data) throws PlatformException {
        super.fill(data);

        thing = new ThingBean();
        thing.fill(data);

        //THING SECTION
        if(data.getThingSections() != null && !data.getThingSections().isEmpty()) {
            // Runs only when the sections exist and are non-empty. Every section is turned into
            // its own filled bean.
            for (ThingSection thingSection : data.getThingSections()) {
                ThingSectionBean thingSectionBean = new ThingSectionBean();
                thingSectionBean.fill(thingSection);
                thingSections.add(thingSectionBean);
            }
        }
    }

    public ThingBean getThing() {
        return thing;
    }

    public void setThing(ThingBean thing) {
        this.thing = thing;
    }

    public List<ThingSectionBean> getThingSections() {
        return thingSections;
    }

    public void setThingSections(List<ThingSectionBean> thingSections) {
        this.thingSections = thingSections;
    }
}
