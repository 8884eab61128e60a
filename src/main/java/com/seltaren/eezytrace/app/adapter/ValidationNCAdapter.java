/*
 * Lists non-conformity records in a ListView and tracks which of them the user has ticked for
 * validation. getView binds each row and attaches a CheckboxRecord to the row's tick area. The
 * shared click listener uses it to add or remove that record in recordsValidated and to restyle
 * the tick at once. getView redraws the same style from recordsValidated whenever a row is
 * rebound. A row click is wired onto the ListView by the constructor; it marks the row selected,
 * loads the full Record from RecordDAO into SessionApplication, and opens the validation screen
 * when the record type has controls.
 */
package com.seltaren.eezytrace.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.AbstractRecordBean;
import com.seltaren.eezytrace.beans.RecordNCBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ValidationNCAdapter extends EezyTraceSingleAdapter<RecordNCBean> {

    /**
     * Used only to log database failures from the row click.
     */
    private static final Logger mLogger = Logger.getLogger(ValidationNCAdapter.class);

    /**
     * The same list handed to the superclass; getItem and getCount read it directly.
     */
    private final List<RecordNCBean> mRecords;

    /**
     * Built once from a string resource with the default locale; it and mTimeFormat both format
     * the record's creation date, one for the day and one for the time.
     */
    private final SimpleDateFormat mDateFormat;

    private final SimpleDateFormat mTimeFormat;
    /**
     * Records the user has ticked; contains and remove rely on the bean's equals. The list lives
     * in the adapter rather than in row views because rows are recycled. getRecordsValidated hands
     * out this same list.
     */
    private List<AbstractRecordBean> recordsValidated = new ArrayList<>();

    /**
     * Used to register the row click listener and to find the on-screen row of the previous
     * selection.
     */
    private ListView mListView;

    /**
     * Toggles the validation state of the clicked record.
     */
    private View.OnClickListener mCheckedButtonListener = new View.OnClickListener() {

        // The tag is the CheckboxRecord set during the last getView, so it pairs the record and
        // the tick image that the row currently shows. The styling here matches the checked and
        // unchecked branches at the end of getView, so a later redraw gives the same look.
        @Override
        public void onClick(View view) {

            CheckboxRecord checkboxRecord  = (CheckboxRecord)view.getTag();
            RecordNCBean recordNCBean =  checkboxRecord.getRecord();
            ImageView imageView = checkboxRecord.getImageView();

            if (recordsValidated.contains(recordNCBean)) {
                imageView.setImageResource(android.R.color.transparent);
                imageView.setColorFilter(Color.TRANSPARENT);
                imageView.setBackground(getContext().getResources().getDrawable(R.drawable.border_thin_white_bg_transparent));
                // Removed only after the tick has been reset to its empty bordered look.
                recordsValidated.remove(recordNCBean);
            }
            else {
                imageView.setImageResource(R.drawable.checked_transparent);
                imageView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_white));
                if (recordNCBean.isNCMinor()) {
                    imageView.setColorFilter(mContext.getResources().getColor(R.color
                                                                           .eezyOrangeNcMinor));
                }
                else {
                    imageView.setColorFilter(mContext.getResources().getColor(R.color.eezyRed));
                }
                // For example, ticking a minor record gives a white tile with an orange check and
                // adds it here; a second click clears it and removes it.
                recordsValidated.add(recordNCBean);
            }
        }
    };

    /**
     * {@link AdapterView.OnItemClickListener}
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
            // getView sets the bean as the row's plain tag as its last step, and the holder lives
            // under the R.id.tagHolder key, so the two tags do not collide.
            RecordNCBean recordBean = (RecordNCBean) view.getTag();

            // A negative mSelectedPosition means nothing is selected yet; otherwise the previously
            // selected row is cleared before the new one is marked.
            if (mSelectedPosition >= 0) {
                getViewByPosition(mSelectedPosition).setSelected(false);
            }

            // The position is looked up from the bean itself rather than taken from the position
            // argument.
            setSelectedPosition(getPosition(recordBean));
            view.setSelected(true);

            // Get the selected record
            try {
                // The record is loaded by its tablet id and copied into a RecordViewBean, which is
                // stored in the session before any screen is started so the next screen can read
                // it.
                Record record = RecordDAO.getInstance().findById(recordBean.getIdOnTablet());
                SessionApplication sessionApplication = SessionApplication.getInstance();
                RecordViewBean recordViewBean = new RecordViewBean();
                recordViewBean.fill(record);
                sessionApplication.setRecord(recordViewBean);

                // When the type has no controls (null or an empty list), no screen is opened, but
                // the record stays stored in the session.
                if (record.getTypeRecord().getTypeControls() != null
                        && record.getTypeRecord().getTypeControls().size() > 0) {

                    // Start Validation activity only when the record type has controls
                    IntentHelper.getToValidateRecordIntent((Activity)mContext);
                }

            } catch (final DatabaseException lException) {
                // On a database error the failure is only logged; the row stays selected.
                mLogger.error(mContext, "Error during selection record", lException);
            }
        }
    };

    /**
     * The Activity goes to the superclass; the row click later casts mContext to Activity to start
     * the validation screen.
     */
    public ValidationNCAdapter(Activity context,
                                   int textViewResourceId,
                                   List<RecordNCBean> records,
                                   ListView listView) {

        super(context, textViewResourceId, records);
        this.mRecords = records;
        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_without_year_format), Locale.getDefault());
        mTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());
        mListView = listView;
        // Setting the listener here replaces any item click listener already set on this ListView.
        mListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public RecordNCBean  getItem(int position) {
        // A position past the end returns null instead of throwing.
        return ((position < mRecords.size()) ? mRecords.get(position) : null);
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The holder is stored under the R.id.tagHolder key because the plain tag is overwritten
        // with the bean at the end of every bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, null);
            viewHolder = new ViewHolder();

            viewHolder.itemRecordNCLayout = (LinearLayout)convertView.findViewById(R.id.itemRecordNCLayout);
            viewHolder.recordNCImageView = (ImageView)convertView.findViewById(R.id.imageRecordNC);
            viewHolder.creationDateRecordNCTextView = (TextView)convertView.findViewById(R.id.creationDateRecord);
            viewHolder.creationTimeRecordNCTextView = (TextView)convertView.findViewById(R.id.creationTimeRecord);
            viewHolder.typeRecordNCTextView = (TextView)convertView.findViewById(R.id.typeRecord);
            viewHolder.fullNameTextView = (TextView)convertView.findViewById(R.id.fullName);
            viewHolder.ctrlElementListLabel = (TextView)convertView.findViewById(R.id.ctrlElementListLabel);
            viewHolder.NCInterneState = (TextView)convertView.findViewById(R.id.NCInterneState);
            viewHolder.checkedButtonNC = (ImageView)convertView.findViewById(R.id.checkedRecordNC);
            viewHolder.backgroundCheckedButtonNC = (LinearLayout)convertView.findViewById(R.id.backgroundCheckedRecordNC);
            convertView.setTag(R.id.tagHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tagHolder);
        }

        final RecordNCBean record = getItem(position);

        // Visa full name
        String fullName = mContext.getString(R.string.user_fullname, record.getVisaFirstName(), record.getVisaLastName());
        // The visa holder's first name and last name are passed in that order to the user_fullname
        // resource.
        viewHolder.fullNameTextView.setText(fullName);
        viewHolder.fullNameTextView.setVisibility(View.VISIBLE);

        // Dates
        String creationDate = mDateFormat.format(record.getCreationDate());
        String creationTime = mTimeFormat.format(record.getCreationDate());
        // Both strings come from the same creation Date, split by the two formatters built in the
        // constructor.
        viewHolder.creationDateRecordNCTextView.setText(creationDate);
        viewHolder.creationTimeRecordNCTextView.setText(creationTime);

        // Type record
        viewHolder.typeRecordNCTextView.setText(record.getLabel());

        // Ctrl element list
        if (record.getCtrlElementListLabel() != null && ! record.getCtrlElementListLabel().isEmpty()) {
            // The label is shown upper-cased only when it is non-empty; otherwise it is cleared
            // and set to GONE so a recycled row does not keep the previous label.
            viewHolder.ctrlElementListLabel.setText(record.getCtrlElementListLabel().toUpperCase());
            viewHolder.ctrlElementListLabel.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.ctrlElementListLabel.setText("");
            viewHolder.ctrlElementListLabel.setVisibility(View.GONE);
        }

        // Type record icon
        viewHolder.recordNCImageView.setImageResource(R.drawable.icon_section);
        // The default section icon is set first on every bind, so it stays when the record has no
        // icon name or the icon file does not exist.
        String icon = record.getTypeRecordIcon();
        if (icon != null && !icon.isEmpty()) {
            // The icon is loaded only when its file exists. Otherwise the default icon stays.
            File f = FileHelper.getIcon(icon);
            if (f.exists()) {
                // The file is loaded through ImageLoaderHelper by its absolute path into the same
                // ImageView.
                ImageLoaderHelper.getInstance().loadImage(mContext, viewHolder.recordNCImageView, f.getAbsolutePath(), null);
            }
        }
        // Processus color
        String color = record.getProcessusColor();
        if (color != null && ! color.isEmpty()) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for text it cannot parse.
            viewHolder.recordNCImageView.setBackgroundColor(Color.parseColor(color));
        }

        // Non conformité interne
        if (record.isNcInterne()) {
            // Each of the three treatment states maps to its own string resource, upper-cased, and
            // makes the state label visible. Records that are not internal non-conformities get
            // the label cleared and hidden.
            EnumTreatmentState treatmentState = record.getNcInterneState();
            if (treatmentState != null) {
                switch(treatmentState) {
                    case A_TRAITER:
                        viewHolder.NCInterneState.setText(mContext.getString(R.string.actions_correctives_state_to_process).toUpperCase());
                        viewHolder.NCInterneState.setVisibility(View.VISIBLE);
                        break;
                    case EN_COURS:
                        viewHolder.NCInterneState.setText(mContext.getString(R.string.actions_correctives_state_in_process_shortcut).toUpperCase());
                        viewHolder.NCInterneState.setVisibility(View.VISIBLE);
                        break;
                    case TRAITE:
                        viewHolder.NCInterneState.setText(mContext.getString(R.string.actions_correctives_state_processed).toUpperCase());
                        viewHolder.NCInterneState.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        else {
            viewHolder.NCInterneState.setText("");
            viewHolder.NCInterneState.setVisibility(View.GONE);
        }

        // The tick area is reset to its bordered look before the checked state is applied below.
        viewHolder.checkedButtonNC.setBackground(getContext().getResources().getDrawable(R.drawable.border_thin_white_bg_transparent));

        // The strip behind the tick is orange for a minor non-conformity and red otherwise, the
        // same colours used to tint the check mark.
        if (record.isNCMinor()) {
            viewHolder.backgroundCheckedButtonNC.setBackgroundColor(getContext().getResources().getColor
                        (R.color.eezyOrangeNcMinor));
        }
        else {
            viewHolder.backgroundCheckedButtonNC.setBackgroundColor(getContext().getResources().getColor
                        (R.color.eezyRed));
        }

        // The ticked state is read from recordsValidated on every bind rather than kept in the
        // view, so ticks follow their records when rows scroll and are recycled.
        if (recordsValidated.contains(record)) {
            viewHolder.checkedButtonNC.setImageResource(R.drawable.checked_transparent);
            viewHolder.checkedButtonNC.setBackground(getContext().getResources().getDrawable(R.drawable.bg_white));
            if (record.isNCMinor()) {
                viewHolder.checkedButtonNC.setColorFilter(mContext.getResources().getColor(R.color
                                                                                               .eezyOrangeNcMinor));
            }
            else {
                viewHolder.checkedButtonNC.setColorFilter(mContext.getResources().getColor(R.color.eezyRed));
            }
        }
        else {
            viewHolder.checkedButtonNC.setImageResource(android.R.color.transparent);
            viewHolder.checkedButtonNC.setColorFilter(Color.TRANSPARENT);
            viewHolder.checkedButtonNC.setBackground(getContext().getResources().getDrawable(R.drawable.border_thin_white_bg_transparent));
        }

        // A new CheckboxRecord is made on each bind, so a click toggles the record this row shows
        // now, not the one it showed before it was recycled.
        viewHolder.backgroundCheckedButtonNC.setTag(new CheckboxRecord(record, viewHolder.checkedButtonNC));
        viewHolder.backgroundCheckedButtonNC.setOnClickListener(mCheckedButtonListener);

        // Read back by onItemClick to identify the clicked record.
        convertView.setTag(record);

        return convertView;
    }

    /**
     * View holder for the ListView item.
     */
    private static class ViewHolder {
        LinearLayout itemRecordNCLayout;
        ImageView recordNCImageView;
        TextView fullNameTextView;
        TextView creationDateRecordNCTextView;
        TextView creationTimeRecordNCTextView;
        TextView typeRecordNCTextView;
        TextView ctrlElementListLabel;
        TextView NCInterneState;
        ImageView checkedButtonNC;
        LinearLayout backgroundCheckedButtonNC;
    }

    private View getViewByPosition(int position) {
        View view = null;
        // The visible range runs from the first visible position to first plus child count minus
        // one. For example, with first = 5 and 4 children, positions 5 to 8 are on screen.
        final int firstListItemPosition = mListView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            // An off-screen position gets a freshly built row from getView with no convertView;
            // that row is not attached to the list.
            view = getView(position, null, mListView);
        } else {
            // Continuing the example, position 7 maps to child index 7 - 5 = 2.
            final int childIndex = position - firstListItemPosition;
            view = mListView.getChildAt(childIndex);
        }

        return view;
    }

    /**
     * Pairs a record with the tick ImageView of the row that was showing it when the tag was set.
     */
    private class CheckboxRecord {
        private RecordNCBean record;
        private ImageView imageView;

        public CheckboxRecord(RecordNCBean record, ImageView imageView) {
            this.record = record;
            this.imageView = imageView;
        }

        public RecordNCBean getRecord() {
            return record;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }

    /**
     * Returns the live list, so the caller's changes affect what getView and the tick listener
     * see.
     */
    public List<AbstractRecordBean> getRecordsValidated() {
        return recordsValidated;
    }

    public void removeRecordsValidated(AbstractRecordBean record) {
        // Removal uses equals and does nothing if the record is absent. Rows on screen keep their
        // tick until they are next bound.
        recordsValidated.remove(record);
    }
}
