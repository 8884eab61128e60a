/*
 * Upserts zones and then surfaces from a composite into local storage, reading the composite
 * through the data field inherited from AbstractParamServiceBean. Unlike the other groups' lookups
 * by id, entities here are matched on the bean's id-on-server value through findByIdOnServer,
 * which decides whether a new entity is created or the stored one is updated before createOrUpdate
 * writes it.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.zone.SurfaceBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.zone.ZoneBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ZoneCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class ZoneServiceBean extends AbstractParamServiceBean<ZoneCompositeBean> {

    public ZoneServiceBean(ZoneCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // Null data, or a null or empty list, skips that work without error.
        if (data != null) {
            // Zones
            if (data.getZones() != null && !data.getZones().isEmpty()) {
                for (ZoneBean zoneServerBean : data.getZones()) {
                    // The match key is getIdOnServer, not getId, so a bean whose id-on-server
                    // value is unknown locally always produces a new zone.
                    Zone zone = ZoneDAO.getInstance().findByIdOnServer(zoneServerBean.getIdOnServer());
                    if (zone == null) {
                        zone = zoneServerBean.create();
                    } else {
                        zone = zoneServerBean.update(zone);
                    }
                    // Both branches end in this single write, of either the created zone or the
                    // one returned by update.
                    ZoneDAO.getInstance().createOrUpdate(zone);
                }
            }
            // Surfaces
            if (data.getSurfaces() != null && !data.getSurfaces().isEmpty()) {
                for (SurfaceBean surfaceServerBean : data.getSurfaces()) {
                    // Surfaces are processed after all zones, using the same id-on-server match
                    // and upsert.
                    Surface surface = SurfaceDAO.getInstance().findByIdOnServer(surfaceServerBean.getIdOnServer());
                    if (surface == null) {
                        surface = surfaceServerBean.create();
                    } else {
                        surface = surfaceServerBean.update(surface);
                    }
                    SurfaceDAO.getInstance().createOrUpdate(surface);
                }
            }
        }
    }

}
