/*
 * Holds a feedstock-to-section link as two bare ids. fill copies the ids out of the linked objects
 * after the parent bean's fill, and update lets the parent bean update the entity first, then
 * turns the ids back into objects through the DAOs and sets them on it.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.feedstock;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataBean;

/**
 * FeedstockSection Bean.
 *
 */
public class FeedstockSectionBean extends AbstractAuditedDataBean<FeedstockSection> {
    
    private Long section;
    private Integer feedstock;
    
    @Override
    public void fill(FeedstockSection entity) throws PlatformException {
        super.fill(entity);
        // Both links must be present on the entity, since their ids are read without a null check.
        this.section = entity.getSection().getId();
        this.feedstock = entity.getFeedstock().getId();
    }
    
    @Override
    public FeedstockSection update(FeedstockSection entity) throws PlatformException {
        FeedstockSection entity2 = super.update(entity);
        // The section and feedstock are fetched again on each update, so a changed id on the bean
        // re-points the link.
        entity2.setSection(SectionDAO.getInstance().findById(this.section));
        entity2.setFeedstock(FeedstockDAO.getInstance().loadByIdOnServer(this.feedstock));
        return entity2;
    }
    
    @Override
    protected FeedstockSection newInstance() throws PlatformException {
        return new FeedstockSection();
    }
    
    public Long getSection() {
        return this.section;
    }
    
    public void setSection(Long section) {
        this.section = section;
    }
    
    public Integer getFeedstock() {
        return this.feedstock;
    }
    
    public void setFeedstock(Integer feedstock) {
        this.feedstock = feedstock;
    }
    
}
