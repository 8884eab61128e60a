/*
 * Form bean for an NCInterne with no fields of its own. Both fillSynchronized and fill come down
 * to the parent's fill, and newInstance gives create a blank NCInterne.
 */
package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

/**
 * Form view of an NCInterne: its uuid and its server id.
 */
public class NCInterneForm extends AbstractDataBean<NCInterne> {

    /**
     * Calls the parent's fill directly, so only what that fill copies ends up in the bean.
     */
    public void fillSynchronized(NCInterne ncInterne) throws PlatformException {
        super.fill(ncInterne);
    }

    @Override
    protected NCInterne newInstance() throws PlatformException {
        return new NCInterne();
    }
}
