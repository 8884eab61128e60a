/*
 * Moves a Profile's label and code between the entity and this bean, on top of the inherited
 * audited fields. fill and update call the parent first and then copy the two strings. newInstance
 * returns a blank Profile.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class ProfileBean extends AbstractAuditedBean<Profile> {

    /* Label of the profile */
    private String label;

    /* Code of the profile */
    private String code;

    @Override
    public void fill(Profile profile) throws PlatformException {
        super.fill(profile);
        this.label = profile.getLabel();
        this.code = profile.getCode();
    }

    @Override
    public Profile update(Profile entity) throws PlatformException {
        // The parent's update runs first, and the entity it returns, not the argument, receives
        // the code and label.
        Profile result = super.update(entity);
        result.setCode(code);
        result.setLabel(label);
        return result;
    }

    @Override
    protected Profile newInstance() throws PlatformException {
        return new Profile();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
