/*
 * Specialises the shared paged record loader to build a RecordFinishedBean for each record with
 * BeanHelper and to supply no tablet restriction id.
 */
package com.seltaren.eezytrace.app.asynctask;

import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.beans.RecordFinishedBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.models.record.Record;

import java.util.Date;

public class LoadRecordsFinishedOnScrollAsyncTask extends AbstractLoadRecordsOnScrollAsyncTask<RecordFinishedBean> {

	public LoadRecordsFinishedOnScrollAsyncTask(EezyTraceAdapter adapter, long offset, EnumTypeFilter enumTypeFilter, Date startDate,
			Date stopDate, EnumRecordState[] states) {
		super(adapter, offset, enumTypeFilter, startDate, stopDate, states);
	}

	@Override
	protected RecordFinishedBean getRecordBean(final Record record) {
		return BeanHelper.toBean(record, RecordFinishedBean.class);
	}

	/**
	 * Returns null, whereas the NC and on-going loaders return the current tablet's id from the
	 * session.
	 */
	@Override
	protected Long getTabletRestrictionId() {
		return null;
	}
}
