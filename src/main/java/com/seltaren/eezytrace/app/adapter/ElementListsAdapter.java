package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;

import java.util.ArrayList;
import java.util.List;

public class ElementListsAdapter<T extends AbstractAuditedDataComponentEntity> extends EezyTraceSingleAdapter<T> {
    private static final Logger mLogger = Logger.getLogger(ElementListsAdapter.class);

    private List<? extends AbstractAuditedDataComponentEntity> mFilteredList;
    private ElementFilter mElementFilter;
    private Section mSection;
    private TypeRecord mTypeRecord;
    private RecordViewBean mRecord;
    /**
     * Counts calls to executeAsyncTasks; the value is only written to the log.
     */
    private int numberThread = 0;
    private List<com.seltaren.eezytrace.models.core.Profile> mProfiles;

    public ElementListsAdapter(Context aContext, int aResourceId, List<T> aElements, TypeRecord aTypeRecord, RecordViewBean aRecord, Integer selectedPosition, List<Profile> profiles) {
        super(aContext, aResourceId, aElements);
        // Starts as the same list reference as the full element list, so before any filtering
        // getCount and getItem see every element.
        mFilteredList = aElements;
        mSection = SessionApplication.getInstance().getSection();
        mTypeRecord = aTypeRecord;
        mRecord = aRecord;
        // A null selection leaves the inherited mSelectedPosition as it is.
        if (selectedPosition != null) {
            mSelectedPosition = selectedPosition;
        }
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
            viewHolder.objectNameTextView = (TextView) mReturnView.findViewById(R.id.elementName);
            viewHolder.todo = (TextView) mReturnView.findViewById(R.id.todo);
            mReturnView.setTag(viewHolder);
        }
        else {
            //android can handle recycling of the view by itself
            mReturnView = convertView;
            viewHolder = (ViewHolder) mReturnView.getTag();
        }

        // Get the current element
        T elt = getItem(position);

        if (mRecord == null || (!mRecord.isFinished() && !mRecord.isBeingFinalized())) {
            try {
                Integer recycledPosition = null;

                // A null tag means this holder has never started a task.
                if (viewHolder.todo.getTag() != null) {
                    recycledPosition = (Integer) viewHolder.todo.getTag();
                }

                // A task starts for a fresh holder, for one last used at another position, or for
                // one holding another id. For example, after filtering, position 3 may hold a
                // different element, so the ids differ. viewHolder.id still holds the previous
                // bind's id here because it is updated only further down. Thread.interrupted()
                // also clears the calling thread's interrupt flag.
                if (!Thread.interrupted() && (recycledPosition == null || recycledPosition != position || viewHolder.id != elt.getId())) {
                    viewHolder.todo.setTag(position);
                    executeAsyncTasks(elt, viewHolder, position);


                }
            } catch (InterruptedException e) {
                mLogger.debug(mContext, "error while executing asyncTask");
            }
        }

        // The label and id are written after the task check so that the check compares against the
        // previously bound item.
        viewHolder.objectNameTextView.setText(elt.getLabel());
        viewHolder.id = elt.getId();

        // The selected row gets the selected background and a disabled label; every other row is
        // reset, since recycled views carry the state of earlier rows.
        if (mSelectedPosition == position) {
            mReturnView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
            mReturnView.setSelected(true);
            viewHolder.objectNameTextView.setEnabled(false);
        } else {
            mReturnView.setBackgroundResource(R.drawable.fragment_listitem_selector);
            mReturnView.setSelected(false);
            viewHolder.objectNameTextView.setEnabled(true);
        }

        return mReturnView;
    }

    @Override
    public T getItem(int position) {
        // The cast is unchecked; the filtered list holds entities taken from mElements.
        return (T) mFilteredList.get(position);
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    /**
     * Scans the full mElements rather than the filtered list, so the answer ignores the current
     * filter. The match is an exact, case-insensitive equality, and an empty list gives false.
     */
    public boolean containsElement(String theName) {
        boolean returnValue = false;

        for (AbstractAuditedDataComponentEntity elt : mElements) {
            if (elt.getLabel().equalsIgnoreCase(theName)) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on the first call and reused after that.
        if (mElementFilter == null) {
            mElementFilter = new ElementFilter();
        }
        return mElementFilter;
    }

    /**
     * Synchronized on the adapter. It picks one of three task types by the entity's runtime class
     * and runs it on the shared AsyncTask thread pool. Entities of any other class start no task.
     */
    private synchronized void executeAsyncTasks(AbstractAuditedDataComponentEntity elt, ViewHolder viewHolder, int position) throws InterruptedException {

        Log.i(getClass().getName(),String.valueOf(numberThread++));

        if (elt instanceof Element) {
            new AsyncTaskHelper.ShowTodoListElementAsyncTask(viewHolder.todo,(Element) elt, mTypeRecord,false, position,mSection, mProfiles)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else if (elt instanceof Zone) {
            new AsyncTaskHelper.ShowTodoListZoneAsyncTask(viewHolder.todo, (Zone) elt, mTypeRecord,false, position,mSection, mProfiles)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else if (elt instanceof Frequence) {
            new AsyncTaskHelper.ShowTodoListFrequenceAsyncTask(viewHolder.todo, (Frequence) elt, mTypeRecord,false, position,mSection, mProfiles)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }


    }

    /**
     * ViewHolder preventing Android from doing a findViewById to get view with when recycling (Android Lint msg).
     */
    private static class ViewHolder {
        /**
         * Id of the entity last bound to this row; 0 for a new holder.
         */
        long id;
        TextView objectNameTextView;
        TextView todo;
    }

    /**
     * Class used for the research filtering list
     */
    private class ElementFilter<T> extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // A null or empty constraint publishes mElements itself, which restores the full list.
            if (constraint != null && constraint.length() > 0) {
                List<AbstractAuditedDataComponentEntity> tempList = new ArrayList<AbstractAuditedDataComponentEntity>();

                for (AbstractAuditedDataComponentEntity elt : mElements) {
                    // Both sides are lowercased and the constraint is matched as a substring, so
                    // "ab" matches "Cabbage".
                    if (elt.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(elt);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = mElements.size();
                filterResults.values = mElements;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults filterResults) {
            // Replaces the list that getCount and getItem read, then redraws the rows.
            mFilteredList = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
