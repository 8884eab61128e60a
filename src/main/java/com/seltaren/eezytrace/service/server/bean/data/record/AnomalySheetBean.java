/*
 * Carries an anomaly sheet's dates, recovery flag, observation texts and linked reason ids between
 * the AnomalySheet entity and a plain data form. fill copies the entity into the bean after the
 * base class has filled its share. update writes the bean back onto the entity returned by the
 * base update, then adds the reason links that storage does not yet hold. This class's update only
 * adds reason links and never removes one.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.record.AnomalySheetDAO;
import com.seltaren.eezytrace.database.dao.record.AnomalySheetReasonDAO;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.AnomalySheetReason;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnomalySheetBean extends AbstractDataBean<AnomalySheet> {

    private Date creationDate;
    private Date endDate;
    private Boolean toRecover;
    private String observation;
    private String otherReason;
    /**
     * Holds AnomalyReason ids rather than entities. It starts empty so fill can append without a
     * null check, but the setter may replace it with null.
     */
    private List<Long> anomalyReasons = new ArrayList<>();

    @Override
    public void fill(AnomalySheet anomalySheet) throws PlatformException {
        super.fill(anomalySheet);

        this.creationDate = anomalySheet.getCreationDate();
        this.endDate = anomalySheet.getEndDate();
        this.observation = anomalySheet.getObservation();
        this.toRecover = anomalySheet.isToRecover();
        this.otherReason = anomalySheet.getOtherReason();

        // A null reason collection leaves the id list as it was; otherwise one id is appended per
        // link, without clearing first, so filling the same bean twice from the same sheet lists
        // each id twice.
        if(anomalySheet.getAnomalySheetReasons() != null){
            for(AnomalySheetReason anomalySheetReason : anomalySheet.getAnomalySheetReasons()){
                anomalyReasons.add(anomalySheetReason.getAnomalyReason().getId());
            }
        }
    }

    /**
     * The scalar fields are copied unconditionally, so a null date, flag or text in the bean
     * overwrites the entity's value.
     */
    @Override
    public AnomalySheet update(AnomalySheet entity) throws PlatformException {
        AnomalySheet entity1 = super.update(entity);

        entity1.setCreationDate(this.creationDate);
        entity1.setEndDate(this.endDate);
        entity1.setObservation(this.observation);
        entity1.setToRecover(this.toRecover);
        entity1.setOtherReason(this.otherReason);

        // A null list skips reason handling and keeps the entity's links as they are. For each id,
        // the reason and the stored sheet (found by the inherited uuid) are looked up, and a link
        // is attached only when storage holds none for that pair; e.g. ids [3, 7] with only 3
        // already linked adds one link, for 7.
        if(this.anomalyReasons != null){
            for(Long sheetReasonServerBean : this.anomalyReasons){
                AnomalyReason reason = AnomalyReasonDAO.getInstance().findById(sheetReasonServerBean);
                AnomalySheet anomalySheet = AnomalySheetDAO.getInstance().findByUuid(uuid);
                AnomalySheetReason anomalySheetReason = AnomalySheetReasonDAO.getInstance().findBy(anomalySheet, reason);
                if(anomalySheetReason == null){
                    AnomalySheetReason anomalySheetReason1 = new AnomalySheetReason();
                    anomalySheetReason1.setAnomalyReason(reason);
                    // The new link points at entity1, the object being returned, not at the sheet
                    // loaded by uuid, so both sides of the link refer to the same in-memory sheet.
                    anomalySheetReason1.setAnomalySheet(entity1);
                    entity1.getAnomalySheetReasons().add(anomalySheetReason1);
                }
            }
        }

        return entity1;
    }

    @Override
    protected AnomalySheet newInstance() throws PlatformException {
        return new AnomalySheet();
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Boolean getToRecover() {
        return toRecover;
    }

    public void setToRecover(Boolean toRecover) {
        this.toRecover = toRecover;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getOtherReason() {
        return otherReason;
    }

    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    /**
     * Returns the live list, so changes made by the caller show up in the next update.
     */
    public List<Long> getAnomalyReasons() {
        return anomalyReasons;
    }

    public void setAnomalyReasons(List<Long> anomalyReasons) {
        this.anomalyReasons = anomalyReasons;
    }

}
