/*
 * Writes feedstocks and feedstock sections received from the server into the local database,
 * feedstocks first and then sections, each in list order. save reads the inherited data composite
 * and matches every received bean to a stored record by server id. When no record matches,
 * feedstocks fall back to a local record with the same label and no server id, but sections do
 * not. The bean's create or update builds the model, and the matching DAO's createOrUpdate
 * persists it.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockSectionDAO;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.FeedstockCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

public class FeedstockServiceBean extends AbstractParamServiceBean<FeedstockCompositeBean> {

    public FeedstockServiceBean(FeedstockCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // A null composite makes save do nothing. A null or empty list skips only its own block,
        // so sections are still saved when no feedstocks are received.
        if (this.data != null) {
            if (this.data.getFeedstocks() != null && !this.data.getFeedstocks().isEmpty()) {
                for (FeedstockBean feedstockServerBean : this.data.getFeedstocks()) {
                    Feedstock feedstock = FeedstockDAO.getInstance().findByIdOnServer(feedstockServerBean.getIdOnServer());
                    if (feedstock == null) {
                        // Reuse a local feedstock with the same label that is not yet linked to the server
                        List<Feedstock> feedstocks = FeedstockDAO.getInstance().findBy(feedstockServerBean.getLabel());
                        if (feedstocks != null && !feedstocks.isEmpty()) {
                            Feedstock unlinkedFeedstock = null;
                            // The loop takes the first candidate with no server id, and records
                            // already linked to a server id are never reused. Example: two local
                            // rows labelled Flour, one with server id 7 and one with none, lead to
                            // updating the second row.
                            for (Feedstock candidate : feedstocks) {
                                if (candidate.getIdOnServer() == null) {
                                    unlinkedFeedstock = candidate;
                                    break;
                                }
                            }
                            // When every same-label record is already linked, a new record is
                            // built instead of overwriting one of them.
                            if (unlinkedFeedstock == null) {
                                feedstock = feedstockServerBean.create();
                            } else {
                                feedstock = feedstockServerBean.update(unlinkedFeedstock);
                            }
                        } else {
                            feedstock = feedstockServerBean.create();
                        }
                    } else {
                        feedstock = feedstockServerBean.update(feedstock);
                    }
                    FeedstockDAO.getInstance().createOrUpdate(feedstock);
                }
            }

            if (this.data.getFeedstockSections() != null && !this.data.getFeedstockSections().isEmpty()) {
                for (FeedstockSectionBean feedstockSectionServerBean : this.data.getFeedstockSections()) {
                    // Sections have no label fallback, so an unknown server id always yields a new
                    // section.
                    FeedstockSection feedstockSection = FeedstockSectionDAO.getInstance().findByIdOnServer(feedstockSectionServerBean.getIdOnServer());
                    if (feedstockSection == null) {
                        feedstockSection = feedstockSectionServerBean.create();
                    } else {
                        feedstockSection = feedstockSectionServerBean.update(feedstockSection);
                    }
                    FeedstockSectionDAO.getInstance().createOrUpdate(feedstockSection);
                }
            }
        }
    }
}
