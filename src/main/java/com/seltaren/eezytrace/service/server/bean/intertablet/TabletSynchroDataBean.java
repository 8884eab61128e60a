package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;

/**
 * A TabletSynchroData as it travels in an EnvelopBean: its uuid, date and object type, without the
 * tablets that it is linked to.
 */
@JsonIgnoreProperties("tabletSynchroDataTablets")
public class TabletSynchroDataBean extends TabletSynchroData {

    public void fill(TabletSynchroData tabletSynchroData) {
        setUuid(tabletSynchroData.getUuid());
        setCreatedAt(tabletSynchroData.getCreatedAt());
        setObjectType(tabletSynchroData.getObjectType());
    }
}
