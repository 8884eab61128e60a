/*
 * Converts an internal non-conformity entity to a flat transfer bean and applies such a bean back
 * onto an entity. fill replaces references with ids or enum names, wraps up to three attached
 * files as FileBeans and builds one NCInterneActionCorrectivesBean per child row. update resolves
 * the ids through the DAOs, parses the enum names, creates or updates the files and merges the
 * child beans into the entity's collection by uuid. Each child is filled and updated through
 * NCInterneActionCorrectivesBean's own fill and update.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneActionCorrectiveDAO;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;
import com.seltaren.eezytrace.service.server.bean.data.core.FileBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NCInterneBean extends AbstractDataBean<NCInterne> {

    private Date creationDate;
    private Date endDate;
    private Long user;
    private String otherActions;
    private String treatment;
    /**
     * Enum constant names stored as strings; update turns them back with valueOf, so they must
     * match a constant of EnumTreatmentState and EnumConformityLevel exactly.
     */
    private String treatmentState;
    private String conformityLevel;
    private FileBean photo1;
    private FileBean photo2;
    private FileBean photo3;

    /**
     * Starts empty and fill appends to it, so filling the same bean twice duplicates every child.
     */
    private List<NCInterneActionCorrectivesBean> actionCorrectives = new ArrayList<NCInterneActionCorrectivesBean>();


    @Override
    public void fill(NCInterne ncInterne) throws PlatformException {
        super.fill(ncInterne);
        creationDate = ncInterne.getCreationDate();
        endDate = ncInterne.getEndDate();
        // The entity must have a user, a treatment state and a conformity level: a null for any of
        // them throws NullPointerException here.
        user = ncInterne.getUser().getId();
        otherActions = ncInterne.getOtherActions();
        treatment = ncInterne.getTreatment();
        treatmentState = ncInterne.getTreatmentState().name();
        conformityLevel = ncInterne.getConformityLevel().name();
        if(ncInterne.getFile1() != null) {
            // The file is reloaded by its tablet-side id rather than taken from the entity
            // directly; a photo whose file is null keeps whatever value the field had before.
            File file = FileDAO.getInstance().findById(ncInterne.getFile1().getIdOnTablet());
            photo1 = new FileBean(file);
        }
        if(ncInterne.getFile2() != null) {
            File file = FileDAO.getInstance().findById(ncInterne.getFile2().getIdOnTablet());
            photo2 = new FileBean(file);
        }
        if(ncInterne.getFile3() != null) {
            File file = FileDAO.getInstance().findById(ncInterne.getFile3().getIdOnTablet());
            photo3 = new FileBean(file);
        }
        // A non-null collection only gates the load; the children themselves come from a DAO query
        // on this entity, not from the collection.
        if(ncInterne.getNcInterneActionCorrectives() != null) {
            List<NCInterneActionCorrectives> ncInterneActionCorrectives = NCInterneActionCorrectiveDAO.getInstance().findBy(ncInterne);
            for(NCInterneActionCorrectives ncInterneActionCorrective : ncInterneActionCorrectives) {
                NCInterneActionCorrectivesBean ncInterneActionCorrectivesBean = new NCInterneActionCorrectivesBean();
                ncInterneActionCorrectivesBean.fill(ncInterneActionCorrective);
                actionCorrectives.add(ncInterneActionCorrectivesBean);
            }

        }
    }

    @Override
    public NCInterne update(NCInterne entity) throws PlatformException {
        NCInterne updatedEntity = super.update(entity);
        updatedEntity.setCreationDate(creationDate);
        updatedEntity.setEndDate(endDate);
        updatedEntity.setUser(UserDAO.getInstance().findById(user));
        updatedEntity.setOtherActions(otherActions);
        updatedEntity.setTreatment(treatment);
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a null one.
        updatedEntity.setTreatmentState(EnumTreatmentState.valueOf(treatmentState));
        updatedEntity.setConformityLevel(EnumConformityLevel.valueOf(conformityLevel));
        // A null photo bean leaves the entity's file untouched; otherwise the existing file is
        // updated in place or, if the slot is empty, a new one is created. The same rule applies
        // to all three slots.
        if(photo1 != null) {
            File file = updatedEntity.getFile1();
            if(file != null) {
                file = photo1.update(file);
            } else {
                file = photo1.create();
            }
            updatedEntity.setFile1(file);
        }
        if(photo2 != null) {
            File file = updatedEntity.getFile2();
            if(file != null) {
                file = photo2.update(file);
            } else {
                file = photo2.create();
            }
            updatedEntity.setFile2(file);
        }
        if(photo3 != null) {
            File file = updatedEntity.getFile3();
            if(file != null) {
                file = photo3.update(file);
            } else {
                file = photo3.create();
            }
            updatedEntity.setFile3(file);
        }
        // Merges by uuid: each bean updates the child with an equal uuid or, if none matches,
        // creates a new child linked back to this entity. Children with no matching bean are kept,
        // never removed. Example: beans A and B against children A and C update A, add B and leave
        // C, giving A, C, B.
        if (actionCorrectives != null) {
            for (NCInterneActionCorrectivesBean action : actionCorrectives) {
                boolean found = false;
                // The entity's collection must be non-null here. The search is linear, so n beans
                // against m children cost up to n times m comparisons.
                for(NCInterneActionCorrectives ncInterneActionCorrectives : updatedEntity.getNcInterneActionCorrectives()) {
                    if (ncInterneActionCorrectives.getUuid().compareTo(action.getUuid()) == 0) {
                        action.update(ncInterneActionCorrectives);
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    NCInterneActionCorrectives ncInterneActionCorrectives = action.create();
                    // Sets the back-reference before adding, so the new child points at its parent
                    // as well as sitting in its collection.
                    ncInterneActionCorrectives.setNcInterne(updatedEntity);
                    updatedEntity.getNcInterneActionCorrectives().add(ncInterneActionCorrectives);
                }
            }
        }
        return updatedEntity;
    }

    @Override
    protected NCInterne newInstance() throws PlatformException {
        return new NCInterne();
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

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }

    public String getOtherActions() {
        return otherActions;
    }

    public void setOtherActions(String otherActions) {
        this.otherActions = otherActions;
    }

    public String getTreatment() {
        return treatment;
    }

    public void setTreatment(String treatment) {
        this.treatment = treatment;
    }

    public String getTreatmentState() {
        return treatmentState;
    }

    public void setTreatmentState(String treatmentState) {
        this.treatmentState = treatmentState;
    }

    public FileBean getPhoto1() {
        return photo1;
    }

    public void setPhoto1(FileBean photo1) {
        this.photo1 = photo1;
    }

    public FileBean getPhoto2() {
        return photo2;
    }

    public void setPhoto2(FileBean photo2) {
        this.photo2 = photo2;
    }

    public FileBean getPhoto3() {
        return photo3;
    }

    public void setPhoto3(FileBean photo3) {
        this.photo3 = photo3;
    }

    public List<NCInterneActionCorrectivesBean> getActionCorrectives() {
        return actionCorrectives;
    }

    public void setActionCorrectives(List<NCInterneActionCorrectivesBean> actionCorrectives) {
        this.actionCorrectives = actionCorrectives;
    }

    public String getConformityLevel() {
        return conformityLevel;
    }

    public void setConformityLevel(String conformityLevel) {
        this.conformityLevel = conformityLevel;
    }


}
