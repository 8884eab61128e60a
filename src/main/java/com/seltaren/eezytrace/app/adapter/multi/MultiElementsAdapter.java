/*
 * RecyclerView adapter for elements or zones. onCreateViewHolder chooses a boolean or a
 * temperature row holder from mFormat. Each bind fills the element info, then the control info
 * from the entity's record, or clears it when there is no record or reading fails. The base bind
 * also starts a to-do list task on the shared thread pool for each Element or Zone.
 */
package com.seltaren.eezytrace.app.adapter.multi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.app.adapter.holder.AbstractMultiElementViewHolder;
import com.seltaren.eezytrace.app.adapter.holder.MultiElementBooleanViewHolder;
import com.seltaren.eezytrace.app.adapter.holder.MultiElementTemperatureViewHolder;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class MultiElementsAdapter<T extends AbstractAuditedDataComponentEntity> extends MultiAdapter<T, AbstractMultiElementViewHolder> {

    /**
     * Counts calls to executeAsyncTasks, only for the log line; it is never reset.
     */
    private int numberThread = 0;

    public MultiElementsAdapter(final Context context, int resource, final List<T> entities, EnumFormat format, final HashMap<T, RecordViewBean> elementRecordMap, TypeRecord typeRecord, List<Profile> profiles) {
        super(context, resource, entities, format, elementRecordMap, typeRecord, profiles);
    }


    @Override
    public void onBindViewHolder(AbstractMultiElementViewHolder holder, int position) {
        // The base call runs first, so the to-do task has started and the entity is registered in
        // the record map before the holder is filled.
        super.onBindViewHolder(holder, position);
        // The base bind's range check does not protect this call; an out-of-range position throws
        // here.
        T item = getItem(position);
        holder.bindElementInfo(item, position);
        RecordViewBean record = getRecord(item);
        // Clearing on a missing record keeps a recycled holder from showing the previous row's
        // control.
        if (record != null) {
            try {
                ControlViewBean control = getControl(record);
                holder.bindControlInfo(control);
            } catch (PlatformException platformException) {
                Log.e(getClass().getName(), "Unable to read the record's control", platformException);
                holder.resetControlInfo();

            }
        } else {
            holder.resetControlInfo();
        }
    }

    @Override
        protected synchronized void executeAsyncTasks(T elt, AbstractMultiElementViewHolder elementViewHolder, int position) throws InterruptedException, RejectedExecutionException {
            Log.i(getClass().getName(), String.valueOf(numberThread++));
            // Entities that are neither Element nor Zone start no task.
            if (elt instanceof Element) {
                // THREAD_POOL_EXECUTOR runs these tasks in parallel; when the pool refuses a task,
                // the RejectedExecutionException reaches the base bind, which logs it.
                new AsyncTaskHelper.ShowTodoListElementAsyncTask(elementViewHolder.getTodo(), (Element) elt, mTypeRecord, false, position, mSection, mProfiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else if (elt instanceof Zone) {
                new AsyncTaskHelper.ShowTodoListZoneAsyncTask(elementViewHolder.getTodo(), (Zone) elt, mTypeRecord, false, position, mSection, mProfiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            }
    }


    @Override
    public AbstractMultiElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(mResourceLayout, parent, false);
        AbstractMultiElementViewHolder viewHolder = null;
        // C_NC gives the boolean holder, and both temperature formats give the temperature holder;
        // any other format leaves viewHolder null. mListener must implement the matching
        // ViewHolderListener or the cast throws ClassCastException, so setListener has to be
        // called with the right type before rows are created.
        switch (mFormat) {
            case C_NC:
                viewHolder = new MultiElementBooleanViewHolder(v, ((MultiElementBooleanViewHolder.ViewHolderListener) mListener), mContext);
                break;
            case TEMPERATURE:
            case TEMPERATURE_MAINTENANCE:
                viewHolder = new MultiElementTemperatureViewHolder(v, ((MultiElementTemperatureViewHolder.ViewHolderListener) mListener), mContext);
                break;
            default:
                break;
        }
        return viewHolder;
    }
}
