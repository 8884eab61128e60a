package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.ged.NodeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the document (GED) beans that the server sends at init or update.
 */
public class GedCompositeBean extends AbstractCompositeBean {

	private List<NodeBean> nodes = new ArrayList<>();

	public List<NodeBean> getNodes() {
		return nodes;
	}

	public void setNodes(List<NodeBean> nodes) {
		this.nodes = nodes;
	}
}
