/*
 * Mirrors one link between an internal non-conformity and an action corrective as a transfer bean:
 * fill flattens the linked action corrective to its id, and update resolves that id back through
 * ActionCorrectiveDAO.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ActionCorrectiveDAO;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

public class NCInterneActionCorrectivesBean extends AbstractDataBean<NCInterneActionCorrectives> {
    private Long actionCorrective;

    protected NCInterneActionCorrectivesBean() {
        super();
    }

    @Override
    public void fill(NCInterneActionCorrectives entity) throws PlatformException {
        super.fill(entity);
        // Assumes the entity always has an action corrective; a null link makes getId throw a
        // NullPointerException.
        actionCorrective = entity.getActionCorrective().getId();
    }

    @Override
    public NCInterneActionCorrectives update(NCInterneActionCorrectives entity) throws PlatformException {
        NCInterneActionCorrectives updatedEntity = super.update(entity);
        // A null id keeps whatever action corrective the entity already has instead of clearing
        // it; the lookup uses the local id, not a server id.
        if(actionCorrective != null)
            updatedEntity.setActionCorrective(ActionCorrectiveDAO.getInstance().findById(actionCorrective));
        return updatedEntity;
    }

    @Override
    protected NCInterneActionCorrectives newInstance() throws PlatformException {
        return new NCInterneActionCorrectives();
    }

    public Long getActionCorrective() {
        return actionCorrective;
    }

    public void setActionCorrective(Long actionCorrective) {
        this.actionCorrective = actionCorrective;
    }

}
