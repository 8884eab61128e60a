package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.seltaren.eezytrace.service.server.bean.data.record.RecordBean;

/**
 * A whole Record passed to another tablet of the site, in the form it is sent to the server.
 */
public class RecordInterTabletBean extends RecordBean {
}
