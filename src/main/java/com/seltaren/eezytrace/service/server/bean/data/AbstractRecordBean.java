/*
 * Flattens a record entity into plain values and writes them back. fill turns each related entity
 * (users, site, section, tablet, type, state, filters) into its id, copies the scalars, and builds
 * nested beans for the NCInterne and each control. update reverses this: it resolves each id
 * through its DAO singleton and merges the nested beans onto the entity. References are written
 * only when their id is non-null, while text, dates, control time and temperatures are always
 * written. newInstance returns a plain Record, so create in the base class yields a fully
 * populated new record.
 */
package com.seltaren.eezytrace.service.server.bean.data;

import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.server.bean.data.record.ControlBean;
import com.seltaren.eezytrace.service.server.bean.data.record.NCInterneBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractRecordBean extends AbstractDataBean<Record>
{
    private String title;
    private String description;
    /**
     * Holds the enum constant's name, and update turns it back with valueOf, so it must match a
     * constant of EnumTypeRecordFormat exactly.
     */
    private String format;
    private Long visa;
    private Long validateBy;
    private Long site;
    private Long section;
    private Long tablet;
    private Long typeRecord;
    private Integer state;
    private Double startTemperature;
    private Double stopTemperature;
    private Date creationDate;
    private Date endDate;
    private Long controlTime;
    /**
     * Starts empty and fill appends to it; setControls may replace it with null, which update
     * tolerates.
     */
    private List<ControlBean> controls = new ArrayList<>();
    private NCInterneBean ncInterne;
    private Long filter;
    private Long filterSupplier ;
    /**
     * Uuid of the parent record, which update resolves to the parent by uuid rather than by id.
     */
    private String uuidParentRecord;


    @Override
    public void fill(Record record) throws PlatformException
    {
        super.fill(record);
        // Text fields and dates are copied even when null, unlike the references, which only
        // overwrite when present.
        title = record.getTitle();
        description = record.getDescription();
        if (record.getVisa() != null) visa = record.getVisa().getId();
        if (record.getValidateBy() != null) validateBy = record.getValidateBy().getId();

        if (record.getFormat() != null) format = record.getFormat().name();

        if (record.getSite() != null) site = record.getSite().getId();
        if (record.getTablet() != null) tablet = record.getTablet().getId();
        if (record.getTypeRecord() != null) typeRecord = record.getTypeRecord().getId();
        if (record.getState() != null) state = record.getState().getId();

        creationDate = record.getCreationDate();
        endDate = record.getEndDate();
        controlTime = record.getControlTime();
        startTemperature = record.getStartTemperature();
        stopTemperature = record.getStopTemperature();
        if (record.getSection() != null) section = record.getSection().getId();
        if (record.getFilter() != null) filter = record.getFilter().getId();
        if (record.getFilterSupplier() != null) filterSupplier = record.getFilterSupplier().getId();

        if (record.getNcInterne() != null)
        {
            // A new nested bean is built each time, so earlier NCInterne data in this bean is
            // replaced rather than merged.
            ncInterne = new NCInterneBean();
            ncInterne.fill(record.getNcInterne());
        }

        // Beans are appended to the existing list, so filling the same bean twice lists each
        // control twice. An empty or null list leaves controls unchanged.
        if (record.getControls() != null && !record.getControls().isEmpty())
        {
            for (Control control : record.getControls())
            {
                ControlBean controlBean = new ControlBean();
                controlBean.fill(control);
                controls.add(controlBean);
            }
        }

        uuidParentRecord = record.getRecordParentUuid();
    }


    @Override
    public Record update(Record entity) throws PlatformException
    {
        // The base sets idOnServer and returns the same object, so entity1 and entity are one
        // instance.
        Record entity1 = super.update(entity);
        entity1.setTitle(title);
        entity1.setDescription(description);
        // valueOf throws IllegalArgumentException if format is not a constant name. fill always
        // stores name(), so a value that came from fill round-trips.
        if (format != null) entity1.setFormat(EnumTypeRecordFormat.valueOf(format));
        // Each reference is resolved by its DAO only when the id is set, and a null id leaves the
        // entity's current reference in place.
        if (visa != null) entity1.setVisa(UserDAO.getInstance().findById(visa));
        if (validateBy != null) entity1.setValidateBy(UserDAO.getInstance().findById(validateBy));
        if (site != null) entity1.setSite(SiteDAO.getInstance().findById(site));
        if (section != null) entity1.setSection(SectionDAO.getInstance().findById(section));
        if (tablet != null) entity1.setTablet(TabletDAO.getInstance().findById(tablet));
        if (typeRecord != null) entity1.setTypeRecord(TypeRecordDAO.getInstance().findById(typeRecord));
        if (state != null) entity1.setState(RecordStateDAO.getInstance().findById(state));
        // These are written unconditionally, so a null in the bean clears the entity's value.
        entity1.setCreationDate(creationDate);
        entity1.setEndDate(endDate);
        entity1.setControlTime(controlTime);
        entity1.setStartTemperature(startTemperature);
        entity1.setStopTemperature(stopTemperature);
        if (filter != null) entity1.setFilter(FilterDAO.getInstance().findById(filter));
        if (filterSupplier != null) entity1.setFilterSupplier(FilterDAO.getInstance().findById(filterSupplier));

        // Merges into the existing NCInterne when the record has one and otherwise creates a new
        // one. A null bean leaves the entity's NCInterne untouched.
        if (ncInterne != null)
        {
            if (entity1.getNcInterne() != null) entity1.setNcInterne(ncInterne.update(entity1.getNcInterne()));
            else entity1.setNcInterne(ncInterne.create());
        }

        // Both the raw uuid and the parent entity looked up by it are set, and a null uuid leaves
        // both as they were.
        if (uuidParentRecord != null)
        {
            entity1.setRecordParentUuid(uuidParentRecord);
            entity1.setRecordParent(RecordDAO.getInstance().findByUuid(uuidParentRecord));
        }

        // Match controls by uuid: update existing ones, attach new ones to the record
        if (controls != null && !controls.isEmpty()) {
            // Example: bean controls with uuids a and c against entity controls a and b update a
            // in place and create c, linked to this record. Control b is left untouched, because
            // controls missing from the bean are never removed.
            for (ControlBean controlBean : controls) {
                boolean found = false;
                for (Control control : entity1.getControls()) {
                    // Compares the bean's string uuid with the control's uuid as text, where
                    // compareTo returning 0 means the strings are equal. The bean's uuid must be
                    // non-null here, and the entity's control list must exist.
                    if (controlBean.getUuid().compareTo(control.getUuid().toString()) == 0) {
                        controlBean.update(control);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Control ctrl = controlBean.create();
                    // The back-reference is set before adding, so the new control points at this
                    // record.
                    ctrl.setRecord(entity1);
                    entity1.getControls().add(ctrl);
                }
            }
        }

        return entity1;
    }


    @Override
    protected Record newInstance() throws PlatformException
    {
        // Subclasses need not override this, since every record bean builds a plain Record.
        return new Record();
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public Long getVisa()
    {
        return visa;
    }

    public void setVisa(Long visa)
    {
        this.visa = visa;
    }

    public Long getValidateBy()
    {
        return validateBy;
    }

    public void setValidateBy(Long validateBy)
    {
        this.validateBy = validateBy;
    }

    public Long getSite()
    {
        return site;
    }

    public void setSite(Long site)
    {
        this.site = site;
    }

    public Long getSection()
    {
        return section;
    }

    public void setSection(Long section)
    {
        this.section = section;
    }

    public Long getTablet()
    {
        return tablet;
    }

    public void setTablet(Long tablet)
    {
        this.tablet = tablet;
    }

    public Long getTypeRecord()
    {
        return typeRecord;
    }

    public void setTypeRecord(Long typeRecord)
    {
        this.typeRecord = typeRecord;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    /**
     * Returns the live list, so callers that add to it change what update merges.
     */
    public List<ControlBean> getControls()
    {
        return controls;
    }

    public void setControls(List<ControlBean> controls)
    {
        this.controls = controls;
    }

    public NCInterneBean getNcInterne()
    {
        return ncInterne;
    }

    public void setNcInterne(NCInterneBean ncInterne)
    {
        this.ncInterne = ncInterne;
    }

    public Long getControlTime()
    {
        return controlTime;
    }

    public void setControlTime(Long controlTime)
    {
        this.controlTime = controlTime;
    }

    public Double getStartTemperature()
    {
        return startTemperature;
    }

    public void setStartTemperature(Double startTemperature)
    {
        this.startTemperature = startTemperature;
    }

    public Double getStopTemperature()
    {
        return stopTemperature;
    }

    public void setStopTemperature(Double stopTemperature)
    {
        this.stopTemperature = stopTemperature;
    }

    public Long getFilter()
    {
        return filter;
    }

    public void setFilter(Long filter)
    {
        this.filter = filter;
    }

    public Long getFilterSupplier()
    {
        return filterSupplier;
    }

    public void setFilterSupplier(Long filterSupplier)
    {
        this.filterSupplier = filterSupplier;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUuidParentRecord()
    {
        return uuidParentRecord;
    }

    public void setUuidParentRecord(String uuidParentRecord)
    {
        this.uuidParentRecord = uuidParentRecord;
    }
}
