/*
 * Builds a synchronization payload from a Feedstock. The inherited fill runs first. Then the
 * feedstock is copied into a FeedstockBean, and each of its sections becomes a
 * FeedstockSectionBean. The sections are appended in the iteration order of the source collection.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.synchronize;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class FeedstocksSynchronizeCompositeBean extends AbstractCompositeBean<Feedstock> {
    private FeedstockBean feedstocks;

    /**
     * fill adds to this list rather than replacing it. A null or empty source collection leaves it
     * as created here, empty.
     */
    private List<FeedstockSectionBean> feedstocksSections = new ArrayList<FeedstockSectionBean>();


    @Override
    public void fill(Feedstock data) throws PlatformException {
        super.fill(data);

        feedstocks = new FeedstockBean();
        feedstocks.fill(data);

        //FEEDSTOCKS SECTIONS
        if(data.getFeedstockSections() != null && !data.getFeedstockSections().isEmpty()) {
            // Reached only for a non-null, non-empty collection. Each section gets a newly created
            // bean that is filled before being added.
            for (FeedstockSection feedstockSection : data.getFeedstockSections()) {
                FeedstockSectionBean feedstockSectionBean = new FeedstockSectionBean();
                feedstockSectionBean.fill(feedstockSection);
                feedstocksSections.add(feedstockSectionBean);
            }
        }
    }

    public FeedstockBean getFeedstocks() {
        return feedstocks;
    }

    public void setFeedstocks(FeedstockBean feedstocks) {
        this.feedstocks = feedstocks;
    }

    public List<FeedstockSectionBean> getFeedstocksSections() {
        return feedstocksSections;
    }

    public void setFeedstocksSections(List<FeedstockSectionBean> feedstocksSections) {
        this.feedstocksSections = feedstocksSections;
    }
}
