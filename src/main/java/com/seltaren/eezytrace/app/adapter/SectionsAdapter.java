/*
 * Shows one row per section to connect, with its label upper-cased and an alert icon visible only
 * when the section has alert events. Rows are recycled through a ViewHolder kept in the view tag,
 * and items are read from the list given to the constructor.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.beans.SectionToConnectBean;

import java.util.List;

public class SectionsAdapter extends EezyTraceSingleAdapter<SectionToConnectBean> {

    private final List<SectionToConnectBean> mSectionToConnectBeans;
    /**
     * These fields share their names with superclass fields; getView uses these copies, set from
     * the constructor arguments.
     */
    private final int mResourceLayout;
    private final LayoutInflater mLayoutInflater;

    public SectionsAdapter(Context context, int textViewResourceId, List<SectionToConnectBean> sectionToConnectBeans) {
        super(context, textViewResourceId, sectionToConnectBeans);
        this.mSectionToConnectBeans = sectionToConnectBeans;
        this.mResourceLayout = textViewResourceId;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public SectionToConnectBean getItem(int position) {
        return mSectionToConnectBeans.get(position);
    }

    @Override
    public int getCount() {
        return mSectionToConnectBeans.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, null);
            holder = new ViewHolder();
            holder.sectionPhotoImageView = convertView.findViewById(R.id.photo);
            holder.sectionLabelTextView = convertView.findViewById(R.id.sectionLabel);
            holder.sectionAlertEvent = convertView.findViewById(R.id.alertEventBySection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SectionToConnectBean sectionToConnectBean = getItem(position);
        assert sectionToConnectBean != null;
        // Visibility is set in both branches because a recycled row may still carry the icon state
        // from another section.
        if (sectionToConnectBean.getAlertEvents()>0){
            holder.sectionAlertEvent.setVisibility(View.VISIBLE);
        }
        else{
            holder.sectionAlertEvent.setVisibility(View.GONE);
        }

        // The label is upper-cased for display only; the bean keeps its original text.
        holder.sectionLabelTextView.setText(sectionToConnectBean.getLabel().toUpperCase());
        holder.id = sectionToConnectBean.getId();

        return convertView;
    }

    private static class ViewHolder {
        Long id;
        ImageView sectionPhotoImageView;
        TextView sectionLabelTextView;
        ImageView sectionAlertEvent;
    }
}
