/*
 * Specialises the shared paged record loader to build a RecordOnGoingBean for each record with
 * BeanHelper and to restrict loading to the current session tablet's id.
 */
package com.seltaren.eezytrace.app.asynctask;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.beans.RecordOnGoingBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.models.record.Record;

import java.util.Date;

public class LoadRecordsOnGoingOnScrollAsyncTask extends AbstractLoadRecordsOnScrollAsyncTask<RecordOnGoingBean> {

	public LoadRecordsOnGoingOnScrollAsyncTask(EezyTraceAdapter adapter, long offset, EnumTypeFilter enumTypeFilter, Date startDate,
			Date stopDate, EnumRecordState[] states) {
		super(adapter, offset, enumTypeFilter, startDate, stopDate, states);
	}

	@Override
	protected RecordOnGoingBean getRecordBean(final Record record) {
		return BeanHelper.toBean(record, RecordOnGoingBean.class);
	}

	@Override
	protected Long getTabletRestrictionId() {
		// Requires a tablet in the session at call time; a null tablet makes getId() throw.
		return SessionApplication.getInstance().getTablet().getId();
	}
}
