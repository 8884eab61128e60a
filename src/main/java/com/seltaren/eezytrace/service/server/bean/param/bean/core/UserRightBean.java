/*
 * Links a user to a right by their ids. fill reads both ids from the entity after the parent's
 * fill. update runs the parent's update and then replaces both links with entities looked up
 * through RightDAO and UserDAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.RightDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.models.core.UserRight;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class UserRightBean extends AbstractAuditedBean<UserRight> {

    /* Id of the user */
    private Long user;

    /* Id of the right for the user */
    private Long right;

    @Override
    public void fill(UserRight userRight) throws PlatformException {
        super.fill(userRight);
        // Both links are dereferenced without checks, so the entity must have a user and a right.
        this.user = userRight.getUser().getId();
        this.right = userRight.getRight().getId();
    }

    @Override
    public UserRight update(UserRight entity) throws PlatformException {
        UserRight result = super.update(entity);
        // Both lookups run on every update, so each needs database access, and neither id is
        // checked for null first.
        result.setRight( RightDAO.getInstance().findById( right ) );
        result.setUser( UserDAO.getInstance().findById( user ) );
        return result;
    }

    @Override
    protected UserRight newInstance() throws PlatformException {
        return new UserRight();
    }

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }

    public Long getRight() {
        return right;
    }

    public void setRight(Long right) {
        this.right = right;
    }
}
