/*
 * Shows convives as a multiple-selection list with no filter. Each row shows the name, a
 * reservation marker when a reservation exists, and the variant code when one is set. Highlighting
 * comes from a lookup in mSelectedElementsIds keyed by convive id.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceMultipleAdapter;
import com.seltaren.eezytrace.beans.convive.ConviveBean;

import java.util.List;

public class ConvivesAdapter extends EezyTraceMultipleAdapter<ConviveBean>{

    /**
     * Create a new adapter.
     *
     * @param context  The context used to create views.
     * @param convives The initial list of elements in the adapter.
     */
    public ConvivesAdapter(Context context, List<ConviveBean> convives) {
        super(context, R.layout.list_item_convives, convives);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConvivesViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);

            holder = new ConvivesViewHolder();
            holder.reservationView = (TextView) convertView.findViewById(R.id.reservation_view);
            holder.conviveName = (TextView) convertView.findViewById(R.id.convive_name);
            holder.conviveVariant = (TextView) convertView.findViewById(R.id.convive_variant);

            convertView.setTag(holder);
        } else {
            holder = (ConvivesViewHolder) convertView.getTag();
        }

        ConviveBean conviveBean = getItem(position);

        holder.conviveName.setText(conviveBean.getName());
        // The holder's id is the wrapped convive entity's id, the same value getId returns.
        holder.id =  conviveBean.getConvive().getId();


        // The marker view only toggles visibility and takes no text from the bean.
        if(conviveBean.getReservation()!=null){
            holder.reservationView.setVisibility(View.VISIBLE);
        }else{
            holder.reservationView.setVisibility(View.GONE);
        }

        if(conviveBean.getVariantCode() !=null){
            holder.conviveVariant.setVisibility(View.VISIBLE);
            holder.conviveVariant.setText(conviveBean.getVariantCode());
        }else{
            // Clearing the text as well as hiding the view keeps a recycled row from holding a
            // previous convive's variant.
            holder.conviveVariant.setVisibility(View.GONE);
            holder.conviveVariant.setText("");
        }


        // An entry in mSelectedElementsIds means selected. The background, the selected state and
        // the name's enabled state all follow this flag.
        ConviveBean selectedElt = mSelectedElementsIds.get(conviveBean.getIdConvive());
        boolean selected = selectedElt != null;

        convertView.setSelected(selected);
        holder.conviveName.setEnabled(!selected);

        if(selected) convertView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
        else convertView.setBackgroundResource(R.drawable.fragment_listitem_selector);

        return convertView;
    }

    /**
     * Selection key for each convive: the id of its wrapped convive entity.
     */
    @Override
    protected Integer getId(ConviveBean element) {
        return element.getConvive().getId();
    }

    /**
     * A public holder with private fields, so only this adapter reads or writes them.
     */
    public static class ConvivesViewHolder{
        private long id;
        private TextView conviveName;
        private TextView reservationView;
        private TextView conviveVariant;
    }
}
