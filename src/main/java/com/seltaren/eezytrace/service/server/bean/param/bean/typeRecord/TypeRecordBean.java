/*
 * Mirrors a TypeRecord entity as flat values. fill copies the inherited fields and then this
 * record's settings, reducing the icon and processus to ids and the format to its
 * EnumTypeRecordFormat name. update applies them to the entity returned by the inherited update,
 * loading the icon and processus through their DAOs and parsing the format with valueOf. Category
 * is a plain Long on both sides and is copied with no lookup. Icon and processus are written back
 * only when their ids are set, so a null id leaves the entity's current link in place.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord;

import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

/**
 * Classe TypeRecordBean
 * Classe du bean TypeRecord
 */
public class TypeRecordBean extends AbstractAuditedBean<TypeRecord> {

    private String name;
    private String description;
    /**
     * Icon id. fill needs an icon on the entity, but update accepts null by keeping the entity's
     * existing icon.
     */
    private Long icon;
    private boolean showSummary;
    private boolean printable;
    private Date creationDate;
    /**
     * Optional processus id, which stays null on a fresh bean when the entity has none.
     */
    private Long processus;
    private boolean anomalySheet;
    private Integer position;
    private boolean showActionCorrectiveInTab;
    private String ncMessage;
    private boolean toValidateOnNC;
    /**
     * Kept as a raw Long on both bean and entity, with no DAO lookup in either direction.
     */
    private Long category;
    /**
     * Name of an EnumTypeRecordFormat constant, required by both fill and update.
     */
    private String format;
    private boolean controllable;

    public TypeRecordBean() {

    }

    @Override
    protected TypeRecord newInstance() throws PlatformException {
        return new TypeRecord();
    }

    @Override
    public void fill(TypeRecord entity) throws PlatformException {
        super.fill(entity);
        this.name = entity.getName();
        this.description = entity.getDescription();
        // Icon and format are dereferenced without checks, so an entity lacking either throws
        // NullPointerException. Only processus is guarded.
        this.icon = entity.getIcon().getId();
        this.showSummary = entity.isShowSummary();
        this.anomalySheet = entity.isAnomalySheet();
        this.printable = entity.isPrintable();
        this.showActionCorrectiveInTab = entity.isShowActionCorrectiveInTab();
        this.ncMessage = entity.getNcMessage();
        this.position = entity.getPosition();
        this.toValidateOnNC = entity.isToValidateOnNC();
        this.format = entity.getFormat().name();
        this.category = entity.getCategory();
        this.creationDate = entity.getCreationDate();
        if (entity.getProcessus() != null) {
            this.processus = entity.getProcessus().getId();
        }
        this.controllable = entity.isControllable();
    }

    @Override
    public TypeRecord update(TypeRecord entity) throws PlatformException {
        TypeRecord res = super.update(entity);
        res.setName(this.name);
        res.setDescription(this.description);
        res.setShowSummary(this.showSummary);
        // A null icon id skips the lookup and keeps the entity's current icon, so update cannot
        // remove an icon through this bean.
        if (this.icon != null) {
            res.setIcon(IconDAO.getInstance().findById(this.icon));
        }
        res.setAnomalySheet(anomalySheet);
        res.setPrintable(printable);
        res.setShowActionCorrectiveInTab(showActionCorrectiveInTab);
        res.setNcMessage(ncMessage);
        res.setPosition(position);
        res.setToValidateOnNC(this.toValidateOnNC);
        // Parsed after the earlier setters have run. A null or unknown format name throws here
        // with the entity already partly updated.
        res.setFormat(EnumTypeRecordFormat.valueOf(this.format));
        res.setCategory(this.category);
        res.setCreationDate(this.creationDate);
        // Same rule as the icon: a null processus id keeps the entity's processus instead of
        // clearing it.
        if (this.processus != null) {
            res.setProcessus(ProcessusDAO.getInstance().findById(this.processus));
        }
        res.setControllable(this.controllable);
        return res;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getIcon() {
        return this.icon;
    }

    public void setIcon(Long idIcon) {
        this.icon = idIcon;
    }

    public boolean isShowSummary() {
        return this.showSummary;
    }

    public void setShowSummary(boolean isShowSummary) {
        this.showSummary = isShowSummary;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Long getProcessus() {
        return this.processus;
    }

    public void setProcessus(Long processus) {
        this.processus = processus;
    }

    public boolean isAnomalySheet() { return this.anomalySheet; }

    public void setAnomalySheet(boolean anomalySheet) { this.anomalySheet = anomalySheet; }

    public Integer getPosition() { return this.position; }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public boolean isShowActionCorrectiveInTab() { return this.showActionCorrectiveInTab; }

    public void setShowActionCorrectiveInTab(boolean showActionCorrectiveInTab) {
        this.showActionCorrectiveInTab = showActionCorrectiveInTab;
    }

    public String getNcMessage() { return this.ncMessage; }

    public void setNcMessage(String ncMessage) { this.ncMessage = ncMessage; }

    public boolean isToValidateOnNC() {
        return this.toValidateOnNC;
    }

    public void setToValidateOnNC(boolean toValidateOnNC) {
        this.toValidateOnNC = toValidateOnNC;
    }

    public Long getCategory() {
        return this.category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Exposed as getControllable, while the other boolean flags use an is prefix.
     */
    public boolean getControllable() { return this.controllable; }

    public void setControllable(boolean controllable) {
        this.controllable = controllable;
    }
}
