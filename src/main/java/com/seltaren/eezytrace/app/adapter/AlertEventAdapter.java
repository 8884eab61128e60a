/*
 * Builds list rows for alert beans, each showing the alert label, a bell icon, a right arrow, and
 * the creation date split into a date text and a time text. Rows are recycled: a ViewHolder stored
 * as the view's tag keeps the child views, so each row looks them up only once, when it is
 * inflated. Acknowledged alerts are greyed out, and the rest use the normal colours.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.beans.AlertBean;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AlertEventAdapter extends EezyTraceSingleAdapter<AlertBean> {

    /**
     * Both formats are built once from string resources with the device locale, so getView does
     * not parse the patterns again for every row.
     */
    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mTimeFormat;

    public AlertEventAdapter(Context context, int textViewResourceId, List<AlertBean> alertBeanList) {
        super(context, textViewResourceId, alertBeanList);

        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_without_year_format), Locale.getDefault());
        mTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder; // to reference the child views for later actions

        // A null convertView means there is no recycled row to reuse; a reused row already carries
        // its ViewHolder as its tag.
        if (convertView == null) {
            // cell is not created, we will create a new one.
            convertView = mLayoutInflater.inflate(mResourceLayout, null);
            // new cell created, so we will init the holder child view
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.elementName);
            holder.iconChildren = (ImageView) convertView.findViewById(R.id.iconChildren);
            holder.mRightArrow = (ImageView) convertView.findViewById(R.id.imageViewArrowRight);

            holder.creationDateAlert = (TextView) convertView.findViewById(R.id.creationDateAlert);
            holder.creationTimeAlert = (TextView) convertView.findViewById(R.id.creationTimeAlert);

            convertView.setTag(holder);
        } else {
            // cell already exists, will get the references to child views
            holder = (ViewHolder) convertView.getTag();
        }

        // We assign to the view we are building, an AlertBean
        AlertBean alertBean = getItem(position);
        // When the item is null, a recycled row keeps whatever the previous alert left in it.
        if (alertBean != null) {
            // We fill the view
            String creationDate = mDateFormat.format(alertBean.getCreationDate());
            // The same creation date is formatted twice, once with each pattern, to fill the two
            // separate text views.
            String creationTime = mTimeFormat.format(alertBean.getCreationDate());
            holder.creationDateAlert.setText(creationDate);
            holder.creationTimeAlert.setText(creationTime);

            holder.nameTextView.setText(alertBean.getLabel());
            holder.iconChildren.setImageResource(R.drawable.notification_transparent);
            // Each branch sets the icon, label and arrow colours, because a recycled row would
            // otherwise keep the grey or normal colours from the alert it showed before.
            if (alertBean.isAcknowledge()) {
                //the alert has been acknowledged
                holder.iconChildren.setColorFilter(getContext().getResources().getColor(R.color.eezyGrayLight));
                holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.eezyGrayLight));
                holder.mRightArrow.setColorFilter(getContext().getResources().getColor(R.color.eezyGrayLight));
            } else {
                // We can process alert and it is active:
                holder.iconChildren.setColorFilter(null);
                holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.fragment_listtext_selector));
                holder.mRightArrow.setColorFilter(getContext().getResources().getColor(R.color.eezyBlack));
            }
        }

        // This copies the view's own id. It runs even when the item is null.
        holder.id = convertView.getId();

        return convertView;
    }


    private static class ViewHolder {
        ImageView iconChildren;
        TextView nameTextView;
        TextView creationDateAlert;
        TextView creationTimeAlert;
        int id;
        ImageView mRightArrow;
    }
}
