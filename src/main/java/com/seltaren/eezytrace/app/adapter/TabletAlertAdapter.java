/*
 * Renders each TabletAlert row of a list. getView inflates the row layout, or reuses the holder
 * tagged on a recycled view, then fills the row from the alert's sent date, label and severity. It
 * dims the row once the tablet alert has an acknowledged date. Both date formatters are built once
 * in the constructor, from string resources and the default locale, and are reused for every row.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.common.enums.EnumSeverity;
import com.seltaren.eezytrace.models.alert.Alert;
import com.seltaren.eezytrace.models.alert.TabletAlert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class represents the the adapter for Alert Reception
 * <ul>
 * <li>This adapter manages the display of <tt>TabletAlert</tt> objects in a list</li>
 * </ul>
 * 
 */
public class TabletAlertAdapter extends EezyTraceSingleAdapter<TabletAlert> {

    /**
     * View Holder object.
     */
    private static class ViewHolder {

        /**
         * ID.
         */
        int id;

        /**
         * alertContent
         */
        TextView nameTextView;

        /**
         * severity
         */
        ImageView iconChildren;

        /**
         * alertDateSent
         */
        TextView creationDateAlert;

        /**
         * alertTimeSent
         */
        TextView creationTimeAlert;

        /**
         * Children's arrow Right image view.
         */
        ImageView mRightArrow;

    }

    /**
     * Shared by every row so getView never builds a formatter per row; this one prints the date
     * part of the sent date, the next one the time part.
     */
    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mTimeFormat;

    /**
     * Constructor.
     * 
     * @param context
     *            The context
     * @param textViewResourceId
     *            The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects
     *            List of alert
     */
    public TabletAlertAdapter(Context context, int textViewResourceId, List<TabletAlert> objects) {
        super(context, textViewResourceId, objects);
        // Patterns come from string resources and are applied with the device's default locale, so
        // the printed form follows the active resource configuration.
        this.mDateFormat = new SimpleDateFormat(context.getString(R.string.date_without_year_format), Locale.getDefault());
        this.mTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A null view means no recycled row is available; otherwise the holder stored with setTag
        // is read back, which avoids repeating the findViewById lookups.
        if (view == null) {

            // Inflated without a parent, so the row root's own layout parameters are not resolved
            // against the list at inflation time.
            view = mLayoutInflater.inflate(mResourceLayout, null);

            holder = new ViewHolder();

            holder.nameTextView = (TextView) view.findViewById(R.id.elementName);
            holder.iconChildren = (ImageView) view.findViewById(R.id.iconChildren);
            holder.mRightArrow = (ImageView) view.findViewById(R.id.imageViewArrowRight);
            holder.creationDateAlert = (TextView) view.findViewById(R.id.creationDateAlert);
            holder.creationTimeAlert = (TextView) view.findViewById(R.id.creationTimeAlert);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }

        TabletAlert elt = getItem(position);

        // For a null item nothing below runs except the holder id assignment, so the recycled row
        // keeps its previous texts and styling.
        if (elt != null) {

            Alert alert = elt.getAlert();

            if (alert != null) {

                Date dateSent = alert.getDateSent();
                // Without a sent date, the date and time views are cleared for this row.
                if (dateSent != null) {

                    String creationDate = mDateFormat.format(dateSent);
                    String creationTime = mTimeFormat.format(dateSent);

                    // we define formatted date of sent
                    holder.creationDateAlert.setText(creationDate);
                    holder.creationTimeAlert.setText(creationTime);

                } else {
                    holder.creationDateAlert.setText("");
                    holder.creationTimeAlert.setText("");
                }

                // define content
                holder.nameTextView.setText(alert.getLabel());

                // define right icon (depending on severity)
                if (alert.getSeverity().equals(EnumSeverity.DANGER)) {
                    // DANGER, INFO and WARNING each map to their own drawable; any other severity
                    // falls back to the information icon.
                    holder.iconChildren.setImageResource(R.drawable.alert_danger);
                } else if (alert.getSeverity().equals(EnumSeverity.INFO)) {
                    holder.iconChildren.setImageResource(R.drawable.alert_information);
                } else if (alert.getSeverity().equals(EnumSeverity.WARNING)) {
                    holder.iconChildren.setImageResource(R.drawable.alert_warning);
                } else {
                    holder.iconChildren.setImageResource(R.drawable.alert_information);
                }

            }

            // if acknoledged, we apply color changes
            if (elt.getAcknowledgedDate() != null) {
                // An acknowledged alert tints the icon, the label and the arrow with
                // eezyGrayLight.
                holder.iconChildren.setColorFilter(getContext().getResources().getColor(R.color.eezyGrayLight));
                holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.eezyGrayLight));
                holder.mRightArrow.setColorFilter(getContext().getResources().getColor(R.color.eezyGrayLight));
            } else {
                // Rows are recycled, so this branch must undo the acknowledged styling: the icon
                // tint is removed, the label gets the fragment_listtext_selector colour and the
                // arrow is tinted eezyBlack.
                holder.iconChildren.setColorFilter(null);
                holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.fragment_listtext_selector));

                holder.mRightArrow.setColorFilter(getContext().getResources().getColor(R.color.eezyBlack));
            }

        }
        holder.id = view.getId();

        return view;

    }

}
