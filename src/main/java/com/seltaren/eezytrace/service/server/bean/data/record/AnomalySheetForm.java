package com.seltaren.eezytrace.service.server.bean.data.record;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

/**
 * Form view of an AnomalySheet: its uuid and its server id.
 */
public class AnomalySheetForm extends AbstractDataBean<AnomalySheet> {

    @Override
    protected AnomalySheet newInstance() throws PlatformException {
        return new AnomalySheet();
    }
}
