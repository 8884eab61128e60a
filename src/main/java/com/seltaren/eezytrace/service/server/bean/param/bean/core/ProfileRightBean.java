/*
 * Links a profile to a right by their ids and turns both ids back into entities on update. fill
 * copies the id, the active flag and the two related ids straight from the entity. update lets the
 * parent update run and then resolves both ids through their DAO singletons.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.core.RightDAO;
import com.seltaren.eezytrace.models.core.ProfileRight;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class ProfileRightBean extends AbstractAuditedBean<ProfileRight> {

    /* Id of the profile */
    private Long profile;

    /* Id of the right */
    private Long right;

    @Override
    public void fill(ProfileRight profileRight) {
        // fill does not call the parent's fill; it sets the inherited id and active fields itself.
        // It reads getRight and getProfile without null checks, so both links must be present.
        this.id = profileRight.getId();
        this.right = profileRight.getRight().getId();
        this.profile = profileRight.getProfile().getId();
        this.active = profileRight.isActive();
    }

    @Override
    public ProfileRight update(ProfileRight entity) throws PlatformException {
        ProfileRight result = super.update(entity);
        // Each update queries ProfileDAO and RightDAO, so it needs database access.
        result.setProfile(  ProfileDAO.getInstance().findById( profile )    );
        result.setRight(    RightDAO.getInstance().findById( right )        );
        return result;
    }

    @Override
    protected ProfileRight newInstance() throws PlatformException {
        return new ProfileRight();
    }

    public Long getProfile() {
        return profile;
    }

    public void setProfile(Long profile) {
        this.profile = profile;
    }

    public Long getRight() {
        return right;
    }

    public void setRight(Long right) {
        this.right = right;
    }
}
