/*
 * Flattens a Record and its dependents into a form bean: references become server-side ids, while
 * the internal non-conformity, anomaly sheets and controls become nested form beans. Only fill is
 * defined here; update behaviour comes from AbstractDataBean unchanged, so this class writes none
 * of these fields back to an entity.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike RecordBean, it has no recipe, ingredient or record creation version fields, and holds
 * anomaly sheets as a list rather than a single bean.
 */
public class RecordForm extends AbstractDataBean<Record> {

    private Long supplier;
    private Long zone;
    private Long meals;
    private Long residual;
    private Long thing;
    private Long feedstock;
    private Long element;
    private Long frequence;
    /**
     * Both lists start empty and fill appends to them, so a second fill on the same form
     * duplicates entries.
     */
    private List<ControlForm> controls = new ArrayList<>();
    /**
     * Stays null when the record has no internal non-conformity.
     */
    private NCInterneForm ncInterne;
    private List<AnomalySheetForm> anomalySheet = new ArrayList<>();

    /**
     * Overrides the base class's factory hook and returns a new, empty Record.
     */
    @Override
    protected Record newInstance() throws PlatformException {
        return new Record();
    }

    @Override
    public void fill(Record entity) throws PlatformException {
        super.fill(entity);
        // Both the reference and its server id must be non-null; a reference not yet known to the
        // server leaves the field untouched, null on a fresh form.
        if(entity.getSupplier() != null && entity.getSupplier().getIdOnServer() != null)
            this.supplier = entity.getSupplier().getIdOnServer();
        if(entity.getZone() != null && entity.getZone().getIdOnServer() != null)
            this.zone = entity.getZone().getIdOnServer();
        if(entity.getMeals() != null && entity.getMeals().getIdOnServer() != null)
            this.meals = entity.getMeals().getIdOnServer();
        if(entity.getResidual() != null && entity.getResidual().getIdOnServer() != null)
            this.residual = entity.getResidual().getIdOnServer();
        if(entity.getThing() != null && entity.getThing().getIdOnServer() != null)
            this.thing = entity.getThing().getIdOnServer();
        if(entity.getFeedstocks() != null && entity.getFeedstocks().getIdOnServer() != null)
            this.feedstock = entity.getFeedstocks().getIdOnServer();
        if(entity.getElement() != null && entity.getElement().getIdOnServer() != null)
            this.element = entity.getElement().getIdOnServer();
        if(entity.getFrequence() != null && entity.getFrequence().getIdOnServer() != null)
            this.frequence = entity.getFrequence().getIdOnServer();
        // The internal non-conformity and the controls are filled through fillSynchronized, while
        // anomaly sheets use plain fill.
        if(entity.getNcInterne() != null) {
            this.ncInterne = new NCInterneForm();
            ncInterne.fillSynchronized(entity.getNcInterne());
        }
        // Adds one AnomalySheetForm per sheet in the record's iteration order; a null or empty
        // list adds nothing.
        if(entity.getAnomalySheets() != null && !entity.getAnomalySheets().isEmpty()) {
            for(AnomalySheet anom : entity.getAnomalySheets()) {
                AnomalySheetForm anomaly = new AnomalySheetForm();
                anomaly.fill(anom);
                anomalySheet.add(anomaly);
            }
        }
        // Adds one ControlForm per control in iteration order; a null or empty collection adds
        // nothing.
        if(entity.getControls() != null && !entity.getControls().isEmpty()) {
            for(Control ctr : entity.getControls()) {
                ControlForm contForm = new ControlForm();
                contForm.fillSynchronized(ctr);
                controls.add(contForm);
            }
        }
    }

    public List<ControlForm> getControls() {
        return controls;
    }

    public void setControls(List<ControlForm> controls) {
        this.controls = controls;
    }

    public NCInterneForm getNcInterne() {
        return ncInterne;
    }

    public void setNcInterne(NCInterneForm ncInterne) {
        this.ncInterne = ncInterne;
    }

    public List<AnomalySheetForm> getAnomalySheet() {
        return anomalySheet;
    }

    public void setAnomalySheet(List<AnomalySheetForm> anomalySheet) {
        this.anomalySheet = anomalySheet;
    }

    public Long getSupplier() {
        return supplier;
    }

    public void setSupplier(Long supplier) {
        this.supplier = supplier;
    }

    public Long getZone() {
        return zone;
    }

    public void setZone(Long zone) {
        this.zone = zone;
    }

    public Long getMeals() {
        return meals;
    }

    public void setMeals(Long meals) {
        this.meals = meals;
    }

    public Long getResidual() {
        return residual;
    }

    public void setResidual(Long residual) {
        this.residual = residual;
    }

    public Long getThing() {
        return thing;
    }

    public void setThing(Long thing) {
        this.thing = thing;
    }

    public Long getFeedstock() {
        return feedstock;
    }

    public void setFeedstock(Long feedstock) {
        this.feedstock = feedstock;
    }

    public Long getElement() {
        return element;
    }

    public void setElement(Long element) {
        this.element = element;
    }

    public Long getFrequence() {
        return frequence;
    }

    public void setFrequence(Long frequence) {
        this.frequence = frequence;
    }
}
