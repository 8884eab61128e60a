/*
 * Holds the zone and surface bean lists of one init or update answer. Both start empty. Getters
 * return the held lists themselves and setters replace them by reference.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.zone.SurfaceBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.zone.ZoneBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the zone beans that the server sends at init or update.
 */
public class ZoneCompositeBean extends AbstractCompositeBean {

	private List<ZoneBean> zones = new ArrayList<>();
	/**
	 * A null passed to a setter replaces this empty default.
	 */
	private List<SurfaceBean> surfaces = new ArrayList<>();

	public List<ZoneBean> getZones() {
		return zones;
	}

	public void setZones(List<ZoneBean> zones) {
		this.zones = zones;
	}

	public List<SurfaceBean> getSurfaces() {
		return surfaces;
	}

	public void setSurfaces(List<SurfaceBean> surfaces) {
		this.surfaces = surfaces;
	}
}
