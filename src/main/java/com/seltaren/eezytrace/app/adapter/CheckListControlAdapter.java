package com.seltaren.eezytrace.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.app.adapter.holder.CheckListViewHolder;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.models.record.Record;

import java.util.List;

/**
 * Adapters used to manage the list of controls.
 */
public class CheckListControlAdapter extends RecyclerView.Adapter<CheckListViewHolder> {

    /** Inflate item when displaying recyclerview*/
    private int itemLayout;

    /** List which contains all items for control. */
    private List<ControlViewBean> items;

    /** Record currently modified. */
    private Record currentRecord;

    /** Manage listener for events. */
    private CheckListViewHolder.CheckListControlListener listControlListener;

    public CheckListControlAdapter(List<ControlViewBean> items, Record currentRecord, int itemLayout,
                                   CheckListViewHolder.CheckListControlListener listControlListener) {
        this.items = items;
        this.listControlListener = listControlListener;
        this.itemLayout = itemLayout;
        this.currentRecord = currentRecord;
    }

    @Override
    public CheckListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        CheckListViewHolder checkListViewHolder = new CheckListViewHolder(v, listControlListener);

        return checkListViewHolder;
    }

    @Override
    public void onBindViewHolder(CheckListViewHolder holder, int position) {
        // Edit permission is set on every bind from the current record. A null, finished or
        // finalizing record gives read-only rows.
        holder.setAuthorizedModification(
                currentRecord != null && !currentRecord.isFinished() && !currentRecord.isBeingFinalized());
        // Guards against a null list and positions past its end. Such rows are left with their
        // previous content.
        if (items != null && position < items.size()) {
            ControlViewBean item = items.get(position);
            holder.bindWithTypeControl(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        return (items != null) ? items.size() : 0;
    }

    /**
     * Method to set the current record.
     * @param r : Record currently modified.
     */
    public void setCurrentRecord(Record r){
        // Rows are bound again, so those already shown take the new record's state.
        currentRecord = r;
        notifyDataSetChanged();
    }
}
