/*
 * Copies a Right's label and code between the entity and the bean after the parent class handles
 * the inherited fields. update returns whatever the parent's update returned, with the two strings
 * set. newInstance gives a blank Right.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class RightBean extends AbstractAuditedBean<Right> {

    /* Label of the right */
    private String label;

    /* Code of the right */
    private String code;

    @Override
    public void fill(Right permission) throws PlatformException {
        // The argument is passed to the parent and then read without a null check, so it must not
        // be null.
        super.fill(permission);
        this.label = permission.getLabel();
        this.code = permission.getCode();
    }

    @Override
    public Right update(Right entity) throws PlatformException {
        Right result = super.update(entity);
        result.setLabel( label );
        result.setCode( code );
        return result;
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

    @Override
    protected Right newInstance() throws PlatformException {
        return new Right();
    }
}
