package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

/**
 * Form view of a Control: its uuid and its server id.
 */
public class ControlForm extends AbstractDataBean<Control> {

    public void fillSynchronized(Control control) throws PlatformException {
        super.fill(control);
    }

    @Override
    protected Control newInstance() throws PlatformException {
        return new Control();
    }
}
