package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.List;

public class FiltersAdapter extends EezyTraceSingleAdapter<Filter> {

    private TypeRecord mTypeRecord;
    private List<Profile> mProfiles;
    /**
     * Positions that have had at least one task started; entries are only ever added.
     */
    private List<Integer> alreadyLaunchedTasks = new ArrayList<Integer>();

    public FiltersAdapter(Context aContext, int textViewResourceId, List<Filter> aRecipes, TypeRecord theTypeRecord, List<Profile> profiles) {
        super(aContext, textViewResourceId, aRecipes);
        mTypeRecord = theTypeRecord;
        mProfiles = profiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View mReturnView;

        ViewHolder viewHolder;

        if (convertView == null) { //no previous view containing an element
            //create a new view to recycle
            mReturnView = mLayoutInflater.inflate(mResourceLayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) mReturnView.findViewById(R.id.supplierName);
            viewHolder.iconChildren = (ImageView) mReturnView.findViewById(R.id.iconChildren);
            viewHolder.todo = (TextView) mReturnView.findViewById(R.id.todo);

            mReturnView.setTag(viewHolder);
        }
        else {
            //android can handle recycling of the view by itself
            mReturnView = convertView;
            viewHolder = (ViewHolder) mReturnView.getTag();
        }

        Filter eezyBean = getItem(position);

        viewHolder.todo.setTag(position);

        // For example, the first bind of position 2 with a new view finds 2 absent, starts a task
        // and records 2. A later new view at 2 skips it, while a recycled view at 2 starts
        // another. Thread.interrupted() clears the interrupt flag as it checks it.
        if (!Thread.interrupted() && (convertView != null || !alreadyLaunchedTasks.contains(position))) {
            new AsyncTaskHelper.ShowTodoListFilterAsyncTask(viewHolder.todo, eezyBean, mTypeRecord, false, position, mProfiles)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            // The check keeps each position in the list only once.
            if (!alreadyLaunchedTasks.contains(position)) {
                alreadyLaunchedTasks.add(position);
            }
        }

        viewHolder.nameTextView.setText(eezyBean.getLabel());
        if (mSelectedPosition == position) {
            mReturnView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
            mReturnView.setSelected(true);
            viewHolder.nameTextView.setEnabled(false);
        } else {
            mReturnView.setBackgroundResource(R.drawable.fragment_listitem_selector);
            mReturnView.setSelected(false);
            viewHolder.nameTextView.setEnabled(true);
        }

        viewHolder.id = eezyBean.getId();

        return mReturnView;
    }

    /**
     * ViewHolder preventing Android from doing a findViewById to get view with when recycling (Android Lint msg).
     */
    private static class ViewHolder {
        long id;
        TextView nameTextView;
        ImageView iconChildren;
        TextView todo;
    }

}
