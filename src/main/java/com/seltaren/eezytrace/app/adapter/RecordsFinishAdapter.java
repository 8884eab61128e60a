/*
 * Binds finished records to rows of a ListView. Each row shows a state badge coloured by success
 * or nonconformity level, the visa holder's name, the creation date and time, an optional control
 * list label, a type icon and a result text. The result text comes either from the RR/RT hour or
 * from the first control visible in history. getView reuses rows through a ViewHolder kept under a
 * dedicated tag key, and tags the row itself with its bean so the touch handler can read it back.
 * A touch deselects the earlier row, selects the new one, loads the full Record into the session
 * and then notifies the optional listener.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.Listener.OnSingleTouchListener;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.beans.RecordFinishedBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordsFinishAdapter extends EezyTraceSingleAdapter<RecordFinishedBean> {

	private static final Logger mLogger = Logger.getLogger(RecordsFinishAdapter.class);

	/**
	 * May stay null; onClick checks it before notifying, so selection and session updates still
	 * happen without a listener.
	 */
	private OnItemClickedListener clickListener;

	/**
	 * Kept as the same list given to the base constructor; getItem and getCount read this
	 * reference directly.
	 */
	private final List<RecordFinishedBean> mRecords;
	private final SimpleDateFormat mDateFormat;
	private final SimpleDateFormat mTimeFormat;
	private ListView mListView;


	public RecordsFinishAdapter(Context context, int textViewResourceId, List<RecordFinishedBean> records, ListView listView) {
		super(context, textViewResourceId, records);
		this.mRecords = records;
		// Month and day only, for the date label; treatmentControlResultVisible builds a formatter
		// from the same pattern for date controls.
		this.mDateFormat = new SimpleDateFormat(context.getString(R.string.date_without_year_format), Locale.getDefault());
		this.mTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());
		this.mListView = listView;
	}

	public void setOnItemClickedListener(OnItemClickedListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public RecordFinishedBean getItem(int position) {
		return this.mRecords.get(position);
	}

	@Override
	public int getCount() {
		return this.mRecords.size();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated and its child views are looked up only when no recycled view is
		// offered; recycled rows reuse the stored holder.
		if (convertView == null) {
			//inflate the layout
			convertView = mLayoutInflater.inflate(mResourceLayout, null);

			// well set up the ViewHolder
			holder = new ViewHolder();
			holder.typeRecordTextView = (TextView) convertView.findViewById(R.id.typeRecord);
			holder.ctrlElementListLabel = (TextView) convertView.findViewById(R.id.ctrlElementListLabel);
			holder.fullName = (TextView) convertView.findViewById(R.id.fullName);
			holder.creationDateRecordTextView = (TextView) convertView.findViewById(R.id.creationDateRecord);
			holder.creationTimeRecordTextView = (TextView) convertView.findViewById(R.id.creationTimeRecord);
			holder.imageRecord = (ImageView) convertView.findViewById(R.id.imageRecord);
			holder.itemRecordSwipeLayout = (LinearLayout) convertView.findViewById(R.id.itemRecordSwipeLayout);
			holder.txtState = (TextView) convertView.findViewById(R.id.txtState);
			// store the holder with the view.
			convertView.setTag(R.id.tagHolder, holder);
		}
		else {
			// The holder is stored under R.id.tagHolder because the plain tag is used for the
			// bean, set at the end of getView.
			holder = (ViewHolder) convertView.getTag(R.id.tagHolder);
		}

		RecordFinishedBean record = getItem(position);
		try {
			// Success gives a green badge; otherwise NC_MAJOR gives red and NC_MINOR orange, and
			// any other level sets neither colour nor text.
			if (record.isFinishedOnSuccess()) {
				holder.txtState.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGreen));
				holder.txtState.setText(mContext.getString(R.string.finish_compliance));
			} else {
				if (record.getEnumConformityLevel() == EnumConformityLevel.NC_MAJOR) {
					holder.txtState.setBackgroundColor(mContext.getResources().getColor(R.color.eezyRed));
					holder.txtState.setText(mContext.getString(R.string.finish_non_compliance));
				} else if (record.getEnumConformityLevel() == EnumConformityLevel.NC_MINOR){
					holder.txtState.setBackgroundColor(mContext.getResources().getColor(R.color.eezyOrangeNcMinor));
					holder.txtState.setText(mContext.getString(R.string.finish_non_compliance));
				} 
			}

			// The format string receives the first name, then the last name.
			String fullName = mContext.getString(R.string.user_fullname, record.getVisaFirstName(), record.getVisaLastName());

			holder.fullName.setText(fullName);
			holder.fullName.setVisibility(View.VISIBLE);

			String userDate = this.mDateFormat.format(record.getCreationDate());
			String userTime = this.mTimeFormat.format(record.getCreationDate());

			holder.creationDateRecordTextView.setText(userDate);
			holder.creationTimeRecordTextView.setText(userTime);

			// Set ControlElementList Label
			if (record.getCtrlElementListLabel() != null && !record.getCtrlElementListLabel().isEmpty()) {
				holder.ctrlElementListLabel.setText(record.getCtrlElementListLabel().toUpperCase());
				holder.ctrlElementListLabel.setVisibility(View.VISIBLE);
			} else {
				holder.ctrlElementListLabel.setText("");
				holder.ctrlElementListLabel.setVisibility(View.GONE);
			}

			//SET NAME TYPE RECORD
			holder.typeRecordTextView.setText(record.getLabel());
			//SET ICON TYPE RECORD
			holder.imageRecord.setImageResource(R.drawable.icon_section);
			// The default section icon is set first, so it stays when the name is empty or the
			// icon file does not exist on disk.
			String icon = record.getTypeRecordIcon();
			if (icon != null && !icon.isEmpty()) {
				File f = FileHelper.getIcon(icon);
				if(f.exists()){
					ImageLoaderHelper.getInstance().loadImage(mContext, holder.imageRecord, f.getAbsolutePath(), null);
				}
			}

			String color = record.getProcessusColor();
			if (color != null && !color.isEmpty()) {
				// Color.parseColor expects a form such as #RRGGBB; an unparseable string throws
				// IllegalArgumentException, which the PlatformException catch does not cover.
				holder.imageRecord.setBackgroundColor(Color.parseColor(color));
			}

			// Both branches may overwrite the badge text set above, but only when a result value
			// is present; the badge colour is kept.
			if (record.isRRorRT()) {
				treatmentFinishRRandRT(record, holder);
			}
			else {
				treatmentControlResultVisible(record, holder);
			}

		} catch (PlatformException e) {
			// Binding stops at the failing step, so the row is still returned with the fields
			// bound up to that point.
			mLogger.error("Error during treate record", e);
		}

		// A new listener is attached on every bind so it refers to the current convertView and
		// position data.
		holder.itemRecordSwipeLayout.setOnTouchListener(new OnSingleTouchListener(mContext, convertView) {
			@Override
			protected void onClick(View view) {
				// The cast relies on the bean tag that getView sets on the row after attaching
				// this listener.
				RecordFinishedBean recordBean = (RecordFinishedBean) view.getTag();
				//Unselect last element selected
				if (mSelectedPosition >= 0) {
					// The earlier selected row may be off screen, in which case getViewByPosition
					// returns a newly built view not shown in the list.
					getViewByPosition(mSelectedPosition).setSelected(false);
				}

				setSelectedPosition(getPosition(recordBean));
				view.setSelected(true);

				try {
					// The full Record is loaded by its tablet id; on DatabaseException the error
					// is logged and the session and listener are left unchanged.
					Record record = RecordDAO.getInstance().findById(recordBean.getIdOnTablet());
					SessionApplication sessionApplication = SessionApplication.getInstance();
					RecordViewBean recordViewBean = new RecordViewBean();
					recordViewBean.fill(record);
					sessionApplication.setRecord(recordViewBean);

					if (clickListener != null) {
						clickListener.onItemClicked(record);
					}

				} catch (DatabaseException e) {
					mLogger.error(mContext, "Error during selection record", e);
				}
			}
		});
		// Setting the tag after attaching the listener is fine because the tag is only read when a
		// touch happens.
		convertView.setTag(record);

		return convertView;
	}


	private void treatmentFinishRRandRT(RecordFinishedBean record, ViewHolder holder) throws PlatformException {
		// The hour is shown only when both the RR/RT part and its result are non-null, and the
		// result is passed as whole minutes.
		if (record.getrRorRT() != null && record.getrRorRT().getResultHour() != null) {
			holder.txtState.setText(FormaterHelper.getHourFromMinutes(mContext, record.getrRorRT().getResultHour().longValue()));
		}
	}

	private void treatmentControlResultVisible(RecordFinishedBean record, ViewHolder holder) throws PlatformException {
		// Only the first visible control is used, and formats are tested in order, so the first
		// matching branch decides the text.
		RecordFinishedBean.FirstControlVisibleInHistory firstControlVisibleInHistory = record.getFirstControlVisibleInHistory();
		if (firstControlVisibleInHistory != null) {
			EnumFormat enumFormat = firstControlVisibleInHistory.getFormat();
			// A temperature value wins; the maintenance flag is checked only when the temperature
			// is null.
			if (enumFormat != null && EnumFormat.isTemperatureFormat(enumFormat)) {
				Float temperature = firstControlVisibleInHistory.getTemperature();
				if (temperature != null) {

					String temperatureUnit = firstControlVisibleInHistory.getTemperatureUnit();

					if (temperatureUnit != null) {
						holder.txtState.setText(mContext.getResources().getString(R.string.temperature_result, temperature.toString(), temperatureUnit));
					}
					else {
						// With no stored unit, the default unit string from resources is used.
						holder.txtState.setText(mContext.getResources().getString(R.string.temperature_result, temperature.toString(), mContext.getResources().getString(R.string.temperature_unit)));
					}
				}
				else if (EnumFormat.isTemperatureMaintenance(enumFormat)) {
					// Only a true flag writes text; false or null leaves the badge text as it was.
					Boolean boolResult = firstControlVisibleInHistory.getBool();
					if (boolResult != null && boolResult) {
						holder.txtState.setText(mContext.getResources().getString(R.string.temperature_maintenance_degiv));
					}
				}
			}
			else if (enumFormat != null && EnumFormat.isDateFormat(enumFormat)) {
				Date date = firstControlVisibleInHistory.getDate();
				if (date != null) {
					// Uses the same month-and-day pattern as mDateFormat.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mContext.getString(R.string.date_without_year_format), Locale.getDefault());
					holder.txtState.setText(simpleDateFormat.format(date));
				}
			}
			else if (enumFormat != null && EnumFormat.isTimeHoursMinutesFormat(enumFormat)) {

				Float timeMinutes = firstControlVisibleInHistory.getTimeMinutes();
				if (timeMinutes != null) {
					// longValue drops the fraction, so 90.7 minutes is passed on as 90.
					holder.txtState.setText(FormaterHelper.getHourFromMinutes(mContext, timeMinutes.longValue()));
				}
			}
			else if (enumFormat != null && EnumFormat.isYesOrNoFormat(enumFormat)) {
				Boolean boolResp = firstControlVisibleInHistory.getBool();
				if (boolResp != null) {
					// True shows the "done" string and false the "not done" string; null writes
					// nothing.
					if (boolResp) {
						holder.txtState.setText(mContext.getString(R.string.value_fait));
					} else {
						holder.txtState.setText(mContext.getString(R.string.value_non_fait));
					}
				}
			}
			else if (enumFormat != null && EnumFormat.isNumericFormat(enumFormat)) {
				Number numericResp = firstControlVisibleInHistory.getNumeric();
				if (numericResp != null) {
					// String.valueOf keeps the Number's own formatting, so a Float 3.0 shows as
					// "3.0".
					holder.txtState.setText(String.valueOf(numericResp));
				}
			}
			else if (enumFormat != null && EnumFormat.isSectionListFormat(enumFormat)) {
				String sectionResp = firstControlVisibleInHistory.getSection();
				if (sectionResp != null) {
					holder.txtState.setText(sectionResp);
				}
			}
		}
	}

	/**
	 * Maps an adapter position to the live child view. With first visible position 10 and 5
	 * children, the range is 10 to 14, and position 12 gives child index 2. Outside that range, a
	 * new detached row is built with getView.
	 */
	private View getViewByPosition(int position) {
		final int firstListItemPosition = mListView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;

		if (position >= firstListItemPosition && position <= lastListItemPosition) {
			return mListView.getChildAt(position - firstListItemPosition);
		} else {
			return getView(position, null, mListView);
		}
	}

	/**
	 * Holds the row's child views so a recycled row needs no new findViewById lookups.
	 */
	private static class ViewHolder {
		TextView typeRecordTextView;
		TextView ctrlElementListLabel;
		TextView fullName;
		TextView creationDateRecordTextView;
		TextView creationTimeRecordTextView;
		ImageView imageRecord;
		LinearLayout itemRecordSwipeLayout;
		TextView txtState;
	}

	/**
	 * Receives the full Record loaded from the database, after it has been placed in the session.
	 */
	public interface OnItemClickedListener {
		public void onItemClicked(Record record);
	}
}
