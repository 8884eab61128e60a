/*
 * Mirrors a link between a type record, a corrective action and a conformity level. fill copies
 * the inherited fields, then the two linked entities' ids and the level's constant name. update
 * resolves them back through TypeRecordDAO, ActionCorrectiveDAO and EnumConformityLevel.valueOf
 * onto the entity returned by the inherited update. All three values are treated as required,
 * since neither method checks for null.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordActionCorrectives;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Classe TypeRecordActionCorrectiveBean
 * Classe du bean TypeRecordActionCorrective
 */
public class TypeRecordActionCorrectiveBean extends AbstractAuditedBean<TypeRecordActionCorrectives> {

    /**
     * Ids of the two linked entities, not the entities themselves.
     */
    private Long typeRecord;
    private Long actionCorrective;
    /**
     * Constant name of an EnumConformityLevel. update throws NullPointerException when it is null
     * and IllegalArgumentException when it names no constant.
     */
    private String conformityLevel;

    public TypeRecordActionCorrectiveBean() {

    }

    @Override
    protected TypeRecordActionCorrectives newInstance() throws PlatformException {
        return new TypeRecordActionCorrectives();
    }

    @Override
    public void fill(TypeRecordActionCorrectives entity) throws PlatformException {
        super.fill(entity);
        // Each getter result is dereferenced directly, so an entity lacking its type record,
        // action or level throws NullPointerException.
        this.typeRecord = entity.getTypeRecord().getId();
        this.actionCorrective = entity.getActionCorrective().getId();
        this.conformityLevel = entity.getConformityLevel().name();
    }

    @Override
    public TypeRecordActionCorrectives update(TypeRecordActionCorrectives entity) throws PlatformException {
        TypeRecordActionCorrectives res = super.update(entity);
        res.setTypeRecord(TypeRecordDAO.getInstance().findById(this.typeRecord));
        res.setActionCorrective(ActionCorrectiveDAO.getInstance().findById(this.actionCorrective));
        res.setConformityLevel(EnumConformityLevel.valueOf(this.conformityLevel));
        return res;
    }

    public Long getTypeRecord() {
        return this.typeRecord;
    }

    public void setTypeRecord(Long typeRecord) {
        this.typeRecord = typeRecord;
    }

    public Long getActionCorrective() {
        return this.actionCorrective;
    }

    public void setActionCorrective(Long actionCorrective) {
        this.actionCorrective = actionCorrective;
    }

    public String getConformityLevel() {
        return this.conformityLevel;
    }

    public void setConformityLevel(String conformityLevel) {
        this.conformityLevel = conformityLevel;
    }
}
