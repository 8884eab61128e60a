/*
 * Mirrors a TypeRecordSections link between a type record and a section as two ids. fill copies
 * the inherited fields and then each relation's id. update loads the section through SectionDAO
 * and the type record through TypeRecordDAO onto the entity returned by the inherited update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordSections;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Classe TypeRecordSectionBean
 * Classe du bean TypeRecordSection
 */
public class TypeRecordSectionBean extends AbstractAuditedBean<TypeRecordSections> {

    private Long typeRecord;
    private Long section;

    public TypeRecordSectionBean() {

    }

    @Override
    protected TypeRecordSections newInstance() throws PlatformException {
        return new TypeRecordSections();
    }

    @Override
    public void fill(TypeRecordSections entity) throws PlatformException {
        super.fill(entity);
        // Neither relation is checked for null, so an entity missing its section or type record
        // throws NullPointerException here.
        this.section = entity.getSection().getId();
        this.typeRecord = entity.getTypeRecord().getId();
    }

    @Override
    public TypeRecordSections update(TypeRecordSections entity) throws PlatformException {
        TypeRecordSections res = super.update(entity);
        // The ids go to the DAOs unchecked, so the bean must carry both before update is called.
        res.setSection(SectionDAO.getInstance().findById(this.section));
        res.setTypeRecord(TypeRecordDAO.getInstance().findById(this.typeRecord));
        return res;
    }

    public Long getSection() {
        return this.section;
    }

    public void setSection(Long section) {
        this.section = section;
    }

    public Long getTypeRecord() {
        return this.typeRecord;
    }

    public void setTypeRecord(Long typeRecord) {
        this.typeRecord = typeRecord;
    }
}
