/*
 * Mirrors a link between a type record and a profile as two ids. fill copies the inherited fields
 * and then both ids, dereferencing each relation without a null check. update sets both relations
 * on the entity returned by the inherited update, loading them through TypeRecordDAO and
 * ProfileDAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordProfile;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Classe TypeRecordProfileBean
 * Classe du bean TypeRecordProfile
 */
public class TypeRecordProfileBean extends AbstractAuditedBean<TypeRecordProfile> {

    /**
     * Both ids are required: fill reads them from relations it assumes are present, and update
     * looks each one up without checking for null.
     */
    private Long typeRecord;
    private Long profile;

    public TypeRecordProfileBean() {

    }

    @Override
    protected TypeRecordProfile newInstance() throws PlatformException {
        return new TypeRecordProfile();
    }

    @Override
    public void fill(TypeRecordProfile entity) throws PlatformException {
        super.fill(entity);
        this.typeRecord = entity.getTypeRecord().getId();
        this.profile = entity.getProfile().getId();
    }

    @Override
    public TypeRecordProfile update(TypeRecordProfile entity) throws PlatformException {
        TypeRecordProfile res = super.update(entity);
        res.setTypeRecord(TypeRecordDAO.getInstance().findById(this.typeRecord));
        res.setProfile(ProfileDAO.getInstance().findById(this.profile));
        return res;
    }

    public Long getTypeRecord() {
        return this.typeRecord;
    }

    public void setTypeRecord(Long typeRecord) {
        this.typeRecord = typeRecord;
    }

    public Long getProfile() {
        return this.profile;
    }

    public void setProfile(Long profile) {
        this.profile = profile;
    }
}
