/*
 * RecyclerView adapter that shows product trackings in ProductTrakingViewHolder rows with no
 * record map. Each bind passes the tracking and its position to the holder.
 */
package com.seltaren.eezytrace.app.adapter.multi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.app.adapter.holder.ProductTrakingViewHolder;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.List;

public class ProductTrackingsAdapter extends MultiAdapter<ProductTracking, ProductTrakingViewHolder> {

    public ProductTrackingsAdapter(Context context, int resource, List<ProductTracking> entities, EnumFormat format,TypeRecord typeRecord, List<Profile> profiles) {
        // The record map is null, so the base adapter never registers bound entities, and
        // getRecord must not be called here.
        super(context, resource, entities, format, null, typeRecord, profiles);
    }

    @Override
    public ProductTrakingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(mResourceLayout, parent, false);
        // mListener must implement ProductTrakingViewHolder.ViewHolderListener, otherwise the cast
        // throws.
        return new ProductTrakingViewHolder(v, ((ProductTrakingViewHolder.ViewHolderListener) mListener), mContext);
    }

    @Override
    public void onBindViewHolder(ProductTrakingViewHolder holder, int position) {
        // executeAsyncTasks is not overridden, so the base call only range-checks and runs the
        // inherited no-op.
        super.onBindViewHolder(holder, position);
        // getItem has no range check of its own and throws for a position past the list.
        ProductTracking productTracking = getItem(position);
        holder.bindProductTraking(productTracking, position);
    }

}
