/*
 * Specialises the shared paged record loader to build a RecordNCBean for each record with
 * BeanHelper and to restrict loading to the id of the tablet stored in the session.
 */
package com.seltaren.eezytrace.app.asynctask;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.beans.RecordNCBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.models.record.Record;

import java.util.Date;

public class LoadRecordsNCOnScrollAsyncTask extends AbstractLoadRecordsOnScrollAsyncTask<RecordNCBean> {

	public LoadRecordsNCOnScrollAsyncTask(EezyTraceAdapter adapter, long offset, EnumTypeFilter enumTypeFilter, Date startDate, Date stopDate,
			EnumRecordState[] states) {
		super(adapter, offset, enumTypeFilter, startDate, stopDate, states);
	}

	@Override
	protected RecordNCBean getRecordBean(final Record record) {
		return BeanHelper.toBean(record, RecordNCBean.class);
	}

	@Override
	protected Long getTabletRestrictionId() {
		// Read from the session on every call, so the session must already hold a tablet, or
		// getTablet() yields null and getId() throws.
		return SessionApplication.getInstance().getTablet().getId();
	}
}
