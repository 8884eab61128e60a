/*
 * Lists records in a ListView with their creation date and time, type label, icon and colour.
 * Records flagged RR or RT also show a start temperature, a start hour and a per-second countdown
 * to the control time. getView fills a recycled row's ViewHolder and tags the row with its record,
 * which the item click listener reads back to load the full Record, store it in the session and
 * notify an OnItemClickedListener. Countdown timers are kept per record id and are all cancelled
 * when a removal animation ends, before notifyDataSetChanged redraws rows and starts fresh ones.
 * The trash icon of an ongoing record cancels it through RecordHelper while a slide-out animation
 * plays, and removeViewItem plays the same animation without cancelling.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.helper.CountTimerOnGoingRecord;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.RecordOnGoingBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RecordsOnGoingAdapter extends EezyTraceSingleAdapter<RecordOnGoingBean> {

    private static final Logger mLogger = Logger.getLogger(RecordsOnGoingAdapter.class);

    /**
     * Same list handed to the superclass; getItem, getCount and both removal listeners read and
     * change it directly.
     */
    private final List<RecordOnGoingBean> mRecords;

    /**
     * Patterns come from string resources and use the device locale; both are applied to the
     * creation date, one for the date part and one for the time.
     */
    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mTimeFormat;

    /**
     * Running countdown per record id on tablet; treatmentRRandRT replaces and cancels a record's
     * previous timer each time that record is drawn, and killAllCountTimer empties the map.
     */
    private HashMap<Integer, CountTimerOnGoingRecord> mCountTimerList;
    /**
     * List this adapter draws into; used to find on-screen rows by position and to install the
     * item click listener.
     */
    private ListView mListView;

    /**
     * Tick period passed to every countdown, so counter text refreshes once per second.
     */
    private final long COUNT_DOWN_INTERVAL_MILLISECOND = 1000;

    private OnItemClickedListener clickListener;

    /**
     * Installs this adapter's own item click listener on the list, so a click always goes through
     * the selection and session update below before any listener set with setOnItemClickedListener
     * is called.
     */
    public RecordsOnGoingAdapter(Context context, int textViewResourceId, List<RecordOnGoingBean> records, ListView listView) {
        super(context, textViewResourceId, records);

        mRecords = records;

        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_without_year_format), Locale.getDefault());
        mTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());

        mCountTimerList = new HashMap<>();

        mListView = listView;
        mListView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemClickedListener (OnItemClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecordOnGoingBean getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled; the holder lives under the tagHolder key because the plain tag is
        // overwritten with the record at the end of this method.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, null);
            holder = new ViewHolder();
            holder.typeRecordTextView = convertView.findViewById(R.id.typeRecord);
            holder.ctrlElementListLabel = convertView.findViewById(R.id.ctrlElementListLabel);
            holder.creationDateRecordTextView = convertView.findViewById(R.id.creationDateRecord);
            holder.creationTimeRecordTextView = convertView.findViewById(R.id.creationTimeRecord);
            holder.imageRecord = convertView.findViewById(R.id.imageRecord);
            holder.trash = convertView.findViewById(R.id.trash);
            holder.itemRecordSwipeLayout = convertView.findViewById(R.id.itemRecordSwipeLayout);
            holder.startHour = convertView.findViewById(R.id.startHour);
            holder.startTemp = convertView.findViewById(R.id.startTemp);
            holder.txtLayout = convertView.findViewById(R.id.txtLayout);
            holder.txtCounter = convertView.findViewById(R.id.txtCounter);
            holder.txtState = convertView.findViewById(R.id.txtState);

            convertView.setTag(R.id.tagHolder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tagHolder);
        }

        RecordOnGoingBean record = getItem(position);

        try {
            // Stored first so a countdown started for an earlier record on this recycled row stops
            // writing to it, since onTick compares this id with its own record.
            holder.recordId = record.getIdOnTablet();
            // Rows that are not RR or RT are reset so counters and start fields left by a recycled
            // RR or RT row disappear.
            if(record.isRRorRT()) {
                treatmentRRandRT(record, holder);
            }
            else {
                initHolder(holder);
            }

            String userDate = mDateFormat.format(record.getCreationDate());
            String userTime = mTimeFormat.format(record.getCreationDate());

            holder.creationDateRecordTextView.setText(userDate);
            holder.creationTimeRecordTextView.setText(userTime);

            // The list label is shown upper-cased only when non-empty; otherwise the view is
            // removed from the layout with GONE.
            if (record.getCtrlElementListLabel() != null && !record.getCtrlElementListLabel().isEmpty()) {
                holder.ctrlElementListLabel.setText(record.getCtrlElementListLabel().toUpperCase());
                holder.ctrlElementListLabel.setVisibility(View.VISIBLE);
            } else {
                holder.ctrlElementListLabel.setVisibility(View.GONE);
            }

            holder.typeRecordTextView.setText(record.getLabel());

            // The default icon is set first so a recycled row does not keep the previous record's
            // image; the file icon replaces it only if that file exists on disk.
            holder.imageRecord.setImageResource(R.drawable.icon_section);
            String icon = record.getTypeRecordIcon();
            if (icon != null && !icon.isEmpty()) {
                File f = FileHelper.getIcon(icon);
                if (f.exists()) {
                    ImageLoaderHelper.getInstance().loadImage(mContext, holder.imageRecord, f.getAbsolutePath(), null);
                }
            }

            String color = record.getProcessusColor();
            // Only a non-empty colour string, such as #RRGGBB, is parsed and applied as the icon
            // background.
            if(color != null && !color.isEmpty()) {
                holder.imageRecord.setBackgroundColor(Color.parseColor(color));
            }

        } catch (PlatformException e) {
            mLogger.error("Error during treate record", e);
        }

        // Only ongoing records get a working trash icon, with the record on the icon's tag for
        // mCancelClicked to read back; other rows clear both so a recycled row cannot cancel an
        // earlier record.
        if (record.isOnGoing()){
            holder.trash.setOnClickListener(mCancelClicked);
            holder.trash.setTag(record);
        } else {
            holder.trash.setOnClickListener(null);
            holder.trash.setTag(null);
        }

        // onItemClick reads the record back from this plain tag.
        convertView.setTag(record);
        return convertView;
    }

    /**
     * Hides and empties the start temperature and hour, empties the counter and state, and
     * restores the dark blue text colour that onTick may have changed to gray, orange or red.
     */
    private void initHolder(ViewHolder holder) {
        holder.startTemp.setText("");
        holder.startTemp.setVisibility(View.GONE);
        holder.startHour.setText("");
        holder.startHour.setVisibility(View.GONE);
        holder.txtCounter.setText("");
        holder.txtCounter.setTextColor(mContext.getResources().getColor(R.color.eezyBlueDark));
        holder.txtState.setText("");
        holder.txtState.setTextColor(mContext.getResources().getColor(R.color.eezyBlueDark));
    }


    /**
     * Cancels every running countdown and empties the map; rows redrawn afterwards start new
     * timers in treatmentRRandRT.
     */
    public void killAllCountTimer() {
        for (CountTimerOnGoingRecord countTimer : mCountTimerList.values()) {
            countTimer.cancel();
        }
        mCountTimerList.clear();
    }

    /**
     * Plays the slide-out on the record's row without cancelling the record; HideAnimationListener
     * drops it from the list when the slide starts and refreshes when it ends. The duration comes
     * from the list_item_remove_duration resource.
     */
    public void removeViewItem(RecordOnGoingBean record) {
        int position = getPosition(record);

        View v = getViewByPosition(position);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left_with_alpha);
        animation.setDuration(mContext.getResources().getInteger(R.integer.list_item_remove_duration));
        animation.setAnimationListener(new HideAnimationListener(record));
        v.startAnimation(animation);
    }

    /**
     * Returns the list child when the position is on screen, at index position minus the first
     * visible position; with first visible 4 and 6 children, positions 4 to 9 show and position 7
     * maps to child 3. An off-screen position gets a new detached row from getView, which for an
     * ongoing RR or RT record also starts a new timer and cancels its previous one.
     */
    private View getViewByPosition(int position) {
        final int firstListItemPosition = mListView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return getView(position, null, mListView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return mListView.getChildAt(childIndex);
        }
    }

    /**
     * Moves the selection to the clicked row, loads the full Record by its tablet id, publishes a
     * RecordViewBean filled from it on the session, then passes the Record to the registered
     * listener if there is one. A DatabaseException is logged and skips both the session update
     * and the callback, while the selection has already moved.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecordOnGoingBean recordBean = (RecordOnGoingBean) view.getTag();
            recordBean.getIdOnServer();
            // A negative position means nothing is selected; otherwise the previously selected
            // row, on screen or not, is unselected first.
            if (mSelectedPosition >= 0){
                getViewByPosition(mSelectedPosition).setSelected(false);
            }
            setSelectedPosition(getPosition(recordBean));
            view.setSelected(true);

            try {
                Record record = RecordDAO.getInstance().findById(recordBean.getIdOnTablet());
                SessionApplication sessionApplication = SessionApplication.getInstance();
                RecordViewBean recordViewBean = new RecordViewBean();
                recordViewBean.fill(record);
                sessionApplication.setRecord(recordViewBean);

                if (clickListener!=null){
                    clickListener.onItemClicked(record);
                }
            } catch (DatabaseException e) {
                mLogger.error(mContext, "Error during selection record", e);
            }
        }
    };

    /**
     * Drops the record from the list as soon as the slide starts, so getCount already excludes it,
     * and clears the selection; when the animation ends all timers are cancelled and the list
     * redraws.
     */
    private class HideAnimationListener implements Animation.AnimationListener {
        private RecordOnGoingBean record;

        public HideAnimationListener(RecordOnGoingBean record) {
            this.record = record;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mRecords.remove(record);
            mSelectedPosition = -1;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            killAllCountTimer();
            notifyDataSetChanged();
        }
    }

    /**
     * Handle for onGoingRecord
     */
    public class ViewHolder {
        TextView creationDateRecordTextView;
        TextView creationTimeRecordTextView;
        TextView typeRecordTextView;
        TextView ctrlElementListLabel;
        /**
         * Tablet id of the record last bound to this row; countdown ticks write to the row only
         * while it still matches their own record.
         */
        Integer recordId;
        ImageView imageRecord;
        ImageView trash;
        LinearLayout itemRecordSwipeLayout;

        TextView startHour;
        TextView startTemp;
        LinearLayout txtLayout;
        TextView txtCounter;
        TextView txtState;
    }

    /**
     * Special case for RR and RT
     */
    private void treatmentRRandRT(RecordOnGoingBean record, final ViewHolder holder) throws PlatformException {
        RecordOnGoingBean.RRorRT rRorRT = record.getrRorRT();
        if(rRorRT != null) {
            // Fields are cleared before being filled so values from a recycled row do not remain.
            initHolder(holder);

            if(rRorRT.getStartTemp() != null) {
                holder.startTemp.setVisibility(View.VISIBLE);
                holder.startTemp.setText(mContext.getString(R.string.ongoing_start_temp,String.valueOf(rRorRT.getStartTemp())));
            }

            // startHour counts minutes after midnight; without it the record is shown as not
            // started and gets no timer.
            if(rRorRT.getStartHour() != null) {

                String startHourString = FormaterHelper.getLocalTimeFromMinutes(mContext, rRorRT.getStartHour());
                holder.startHour.setVisibility(View.VISIBLE);
                holder.startHour.setText(startHourString);

                //Is finished ?
                if(rRorRT.isFinished()) {
                    // A finished record shows its final counter, if one is stored, with the
                    // finished state and gets no timer.
                    if(rRorRT.getCounterFinish() != null) {
                        holder.txtCounter.setText(FormaterHelper.getHourFromMilliseconds(mContext, rRorRT.getCounterFinish(), false));
                    }
                    holder.txtState.setText(mContext.getString(R.string.ongoing_state_finished));
                }
                else {
                    //On Going
                    if(rRorRT.getCtrlTime() != null) {
                        //startHour
                        Calendar calendar = GregorianCalendar.getInstance();
                        // Builds the scheduled start instant: the start date truncated to midnight
                        // plus startHour minutes.
                        calendar.setTime(rRorRT.getStartDate());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.add(Calendar.MINUTE, rRorRT.getStartHour().intValue());

                        // Remaining time is the control duration minus the time elapsed since the
                        // scheduled start. With startHour 480 (08:00) and ctrlTime 3,600,000 ms,
                        // at 08:20 this gives 3,600,000 minus 1,200,000, so 2,400,000 ms; after
                        // 09:00 the value is negative.
                        long millisStartTime = rRorRT.getCtrlTime() - (GregorianCalendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis());

                        //Gère le décompte
                        CountTimerOnGoingRecord countTimerOnGoingRecord = new CountTimerOnGoingRecord(millisStartTime, COUNT_DOWN_INTERVAL_MILLISECOND, new CountTimerOnGoingRecord.CountTimerListener() {
                            // Writes only while the row is still bound to this timer's record, so
                            // a recycled row never shows another record's countdown. Text turns
                            // gray, then orange at or under the warning threshold, then red with
                            // the exceeded state at zero or below; above zero it is dark blue
                            // unless warning, with the ongoing state. A threshold of 600,000 with
                            // 300,000 left gives orange text and the ongoing state.
                            @Override
                            public void onTick(long millisUntilFinished, ViewHolder viewHolder, RecordOnGoingBean record) {
                                if(viewHolder != null && Objects.equals(viewHolder.recordId, record.getIdOnTablet())) {
                                    viewHolder.txtCounter.setText(FormaterHelper.getHourFromMilliseconds(mContext, millisUntilFinished, true));

                                    //Set label color
                                    viewHolder.txtCounter.setTextColor(mContext.getResources().getColor(R.color.eezyGrayDark));
                                    viewHolder.txtState.setTextColor(mContext.getResources().getColor(R.color.eezyGrayDark));

                                    boolean warningTime = false;
                                    //Is WarningTime ?
                                    if(record.getrRorRT().getWarningTimeMillis() != null && millisUntilFinished <= record.getrRorRT().getWarningTimeMillis()) {
                                        viewHolder.txtCounter.setTextColor(mContext.getResources().getColor(R.color.eezyOrange));
                                        warningTime = true;
                                    }

                                    //Is exceed
                                    if (millisUntilFinished <= 0) {
                                        viewHolder.txtCounter.setTextColor(mContext.getResources().getColor(R.color.eezyRed));
                                        viewHolder.txtState.setText(mContext.getString(R.string.ongoing_state_exceed));
                                    } else {
                                        if (!warningTime) {
                                            viewHolder.txtCounter.setTextColor(mContext.getResources().getColor(R.color.eezyBlueDark));
                                        }
                                        viewHolder.txtState.setText(mContext.getString(R.string.ongoing_state));
                                    }
                                }
                            }
                        },record, holder).start();

                        // put returns the timer this record had before; cancelling it keeps a
                        // single countdown per record id.
                        CountTimerOnGoingRecord previousTimer = mCountTimerList.put(holder.recordId, countTimerOnGoingRecord);
                        if (previousTimer != null && previousTimer != countTimerOnGoingRecord) {
                            previousTimer.cancel();
                        }
                    }
                }
            }
            else {
                initHolder(holder);
                holder.txtState.setText(mContext.getString(R.string.ongoing_state_not_started));
            }
        }
    }

    /**
     * Callback for a clicked row, given the Record loaded from the database.
     */
    public interface OnItemClickedListener {
        void onItemClicked(Record record);
    }

    /**
     * Starts the slide-out on the view two levels above the trash icon; the record comes from the
     * icon's tag set in getView.
     */
    private View.OnClickListener mCancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecordOnGoingBean rec = (RecordOnGoingBean) v.getTag();

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left_with_alpha);
            animation.setAnimationListener(new DeleteAnimationListener(rec));
            ((View) v.getParent().getParent()).startAnimation(animation);
        }
    };

    /**
     * Listener on the animation for cancel a record
     */
    private class DeleteAnimationListener implements Animation.AnimationListener {
        private RecordOnGoingBean recordBean;

        /**
         * Constructor to init de record
         * @param record
         */
        DeleteAnimationListener(RecordOnGoingBean record) {
            this.recordBean = record;
        }

        /**
         * The record is cancelled through RecordHelper and dropped from the list when the slide
         * begins; if loading or cancelling throws, the error is logged and the record stays in the
         * list. Either way the end of the animation cancels all timers and redraws.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            try {
                Record record = RecordDAO.getInstance().findById(recordBean.getIdOnTablet());
                RecordHelper.cancelRecord(record);
                mRecords.remove(recordBean);
                mSelectedPosition = -1;
            } catch (DatabaseException e) {
                mLogger.error(mContext, "Error during canceled record", e);
            } catch (PlatformException e) {
                mLogger.error(mContext, "Error during canceled record.", e);
            } catch (Exception e) {
                mLogger.error(mContext, "Error during remove record from list.", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during remove record from list.", e));
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            killAllCountTimer();
            notifyDataSetChanged();
        }
    }
}
