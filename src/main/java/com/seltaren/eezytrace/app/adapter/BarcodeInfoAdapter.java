package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.service.processing.Gs1Element;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceMultipleAdapter;

import java.util.List;

/**
 * Adapter used in order to manage and display gsElement received when scan EAN GS1.
 */
public class BarcodeInfoAdapter extends EezyTraceMultipleAdapter<Gs1Element> {

    /**
     * Same list as given to the parent adapter, kept for the index lookups in getId.
     */
    List<Gs1Element> gs1ElementList;

    public BarcodeInfoAdapter(Context context, List<Gs1Element> gs1ElementList) {
        super(context, R.layout.list_item_barcode_info, gs1ElementList);
        this.gs1ElementList = gs1ElementList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConvivesViewHolder holder; // to reference the child views for later actions

        if (convertView == null) {
            // cell is not created, we will create a new one.
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);
            // new cell created, so we will init the holder child view
            holder = new ConvivesViewHolder();
            // assigning the views from the layout file
            holder.gsElementIValue = (TextView) convertView.findViewById(R.id.codbare_value);//value
            holder.gsElementIdentifier = (TextView) convertView.findViewById(R.id.codbare_key);//key

            convertView.setTag(holder);
        } else {
            // cell already exists, will get the references to child views
            holder = (ConvivesViewHolder) convertView.getTag();
        }

        // We assign to the view we are building
        Gs1Element gs1Element = getItem(position);

        holder.gsElementIdentifier.setText(gs1Element.getName());

        holder.gsElementIValue.setText(gs1Element.getValue());


        return convertView;
    }

    @Override
    protected Integer getId(Gs1Element element) {
        // indexOf uses equals, so equal elements share the first matching index, and an element
        // not in the list gives -1.
        return gs1ElementList.indexOf(element);
    }

    public static class ConvivesViewHolder {
        private TextView gsElementIdentifier;
        private TextView gsElementIValue;
        private long id;
    }

}
