/*
 * Copies a composite of record-type definitions into local storage, group by group: type records,
 * then actions, controls, sections, profiles and corrective actions. The constructor hands the
 * composite and its init-or-update bean to AbstractParamServiceBean, and save() reads it back
 * through the inherited data field. Each group is processed with the same upsert pattern: look up
 * the stored entity by the bean's id, create a new entity or update the found one from the bean,
 * then write it with the group's DAO singleton.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeActionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordProfileDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordSectionDAO;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordActionCorrectives;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordProfile;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordSections;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeActionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeControlBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordActionCorrectiveBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordProfileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.TypeRecordCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class TypeRecordServiceBean extends AbstractParamServiceBean<TypeRecordCompositeBean> {

    /**
     * Both arguments go straight to the superclass, and this class keeps no state of its own.
     */
    public TypeRecordServiceBean(TypeRecordCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // With no data, save returns without touching any DAO.
        if (data != null) {
            // Type records
            if (data.getTypeRecords() != null && !data.getTypeRecords().isEmpty()) {
                // A null or empty list skips only this group, and the following groups are still
                // processed.
                for (TypeRecordBean typeRecordServerBean : data.getTypeRecords()) {
                    // The bean's id is the match key: a stored row with the same id is updated,
                    // and any other id leads to a new entity.
                    TypeRecord typeRecord = TypeRecordDAO.getInstance().findById(typeRecordServerBean.getId());
                    if (typeRecord == null) {
                        // Example: a bean with id 7 and no stored row with id 7 gets a fresh
                        // entity built from the bean alone.
                        typeRecord = typeRecordServerBean.create();
                    } else {
                        // The object returned by update, not the one fetched, is what gets
                        // written, so whatever update returns is what ends up stored.
                        typeRecord = typeRecordServerBean.update(typeRecord);
                    }
                    // The same createOrUpdate call handles both the newly created and the updated
                    // entity, so the branch above only decides how the object is built.
                    TypeRecordDAO.getInstance().createOrUpdate(typeRecord);
                }
            }
            // Actions
            if (data.getTypeActions() != null && !data.getTypeActions().isEmpty()) {
                // Actions are written only after every type record in the list has been written.
                // If any call throws, the exception leaves save and all later items and groups are
                // skipped.
                for (TypeActionBean typeActionServerBean : data.getTypeActions()) {
                    TypeAction typeAction = TypeActionDAO.getInstance().findById(typeActionServerBean.getId());
                    if (typeAction == null) {
                        typeAction = typeActionServerBean.create();
                    } else {
                        typeAction = typeActionServerBean.update(typeAction);
                    }
                    TypeActionDAO.getInstance().createOrUpdate(typeAction);
                }
            }
            // Controls
            if (data.getTypeControls() != null && !data.getTypeControls().isEmpty()) {
                // Controls use the same id lookup and upsert, with their own DAO.
                for (TypeControlBean typeControlServerBean : data.getTypeControls()) {
                    TypeControl typeControl = TypeControlDAO.getInstance().findById(typeControlServerBean.getId());
                    if (typeControl == null) {
                        typeControl = typeControlServerBean.create();
                    } else {
                        typeControl = typeControlServerBean.update(typeControl);
                    }
                    TypeControlDAO.getInstance().createOrUpdate(typeControl);
                }
            }
            // Sections
            if (data.getTypeRecordSections() != null && !data.getTypeRecordSections().isEmpty()) {
                for (TypeRecordSectionBean typeRecordSectionServerBean : data.getTypeRecordSections()) {
                    // The lookup is split over two lines but is the same findById match on the
                    // bean's id.
                    TypeRecordSections typeRecordSection = TypeRecordSectionDAO
                            .getInstance().findById(typeRecordSectionServerBean.getId());
                    if (typeRecordSection == null) {
                        typeRecordSection = typeRecordSectionServerBean.create();
                    } else {
                        typeRecordSection = typeRecordSectionServerBean.update(typeRecordSection);
                    }
                    TypeRecordSectionDAO.getInstance().createOrUpdate(typeRecordSection);
                }
            }
            // Profiles
            if (data.getTypeRecordProfiles() != null && !data.getTypeRecordProfiles().isEmpty()) {
                for (TypeRecordProfileBean typeRecordProfileServerBean : data.getTypeRecordProfiles()) {
                    // Profiles follow sections and use the same create-or-update choice.
                    TypeRecordProfile typeRecordProfile = TypeRecordProfileDAO.getInstance().findById(typeRecordProfileServerBean.getId());
                    if (typeRecordProfile == null) {
                        typeRecordProfile = typeRecordProfileServerBean.create();
                    } else {
                        typeRecordProfile = typeRecordProfileServerBean.update(typeRecordProfile);
                    }
                    TypeRecordProfileDAO.getInstance().createOrUpdate(typeRecordProfile);
                }
            }
            // Action correctives
            if (data.getTypeRecordActionCorrectives() != null && !data.getTypeRecordActionCorrectives().isEmpty()) {
                for (TypeRecordActionCorrectiveBean typeRecordActionCorrectiveServerBean : data.getTypeRecordActionCorrectives()) {
                    // Corrective actions are the last group, so they are written after all five
                    // earlier groups in the same call.
                    TypeRecordActionCorrectives typeRecordActionCorrective = TypeRecordActionCorrectiveDAO
                            .getInstance().findById(typeRecordActionCorrectiveServerBean.getId());
                    if (typeRecordActionCorrective == null) {
                        typeRecordActionCorrective = typeRecordActionCorrectiveServerBean.create();
                    } else {
                        typeRecordActionCorrective = typeRecordActionCorrectiveServerBean.update(typeRecordActionCorrective);
                    }
                    TypeRecordActionCorrectiveDAO.getInstance().createOrUpdate(typeRecordActionCorrective);
                }
            }
        }
    }

}
