/*
 * Base RecyclerView adapter over a list of entities, with an optional map from entity to
 * RecordViewBean. On each bind, onBindViewHolder starts the subclass's async work through
 * executeAsyncTasks and registers the bound entity in the map with a null value. Subclasses then
 * read the record with getRecord and its first CONTROL-phase control with getControl. addAll and
 * clear change the list and notify the RecyclerView.
 */
package com.seltaren.eezytrace.app.adapter.multi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.holder.AbstractViewHolder;
import com.seltaren.eezytrace.app.adapter.holder.IViewHolderListener;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public abstract class MultiAdapter<T extends IEezyEntity, V extends AbstractViewHolder>
        extends RecyclerView.Adapter<V> {

    private static final Logger mLogger = Logger.getLogger(MultiAdapter.class);
    protected Context mContext;
    protected int mResourceLayout;
    protected Section mSection;
    /**
     * May be null, in which case getItemCount returns 0. The list passed to the constructor is
     * kept by reference, so addAll and clear change the caller's list.
     */
    private List<T> mEntities;
    protected EnumFormat mFormat;
    /**
     * HashMap keyed by entity, so lookups depend on T's equals and hashCode; it may be null.
     */
    private HashMap<T, RecordViewBean> mRecordMap;
    protected TypeRecord mTypeRecord;
    protected List<Profile> mProfiles;
    protected IViewHolderListener mListener;

    /**
     * Builds form with entity list to show
     *
     * @param entities   :entity list to show
     * @param context
     * @param resource
     * @param recordMap
     * @param typeRecord
     * @param profiles
     */
    public MultiAdapter(final Context context, int resource, final List<T> entities, EnumFormat format, final HashMap<T, RecordViewBean> recordMap, TypeRecord typeRecord, List<Profile> profiles) {
        mContext = context;
        mResourceLayout = resource;
        mEntities = entities;
        // Read once at construction, so later section changes in the session do not reach this
        // adapter.
        mSection = SessionApplication.getInstance().getSection();
        mRecordMap = recordMap;
        mTypeRecord = typeRecord;
        mProfiles = profiles;
        mFormat = format;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        // Does nothing when the list is null or position is past its end.
        if (mEntities != null && position < mEntities.size()) {
            T item = mEntities.get(position);
            try {
                // Thread.interrupted() also clears the calling thread's interrupt flag; when the
                // flag was set, no tasks start for this bind.
                if (!Thread.interrupted()) {
                    executeAsyncTasks(item, holder, position);
                }
            } catch (InterruptedException | RejectedExecutionException e) {
                mLogger.debug(mContext, "error while executing asyncTask");
            }
            // Uses containsKey rather than a null check so that an entity already mapped to a
            // record, or explicitly to null, is left untouched.
            if (mRecordMap != null && !mRecordMap.containsKey(item)) {
                mRecordMap.put(item, null);
            }
        }
    }

    /**
     * Does nothing by default; overrides are synchronized on the adapter instance.
     */
    protected synchronized void executeAsyncTasks(T entity, V elementViewHolder, int position) throws InterruptedException, RejectedExecutionException {
    }

    public void setRecordMap(HashMap<T, RecordViewBean> recordMap) {
        mRecordMap = recordMap;
    }

    /**
     * Appends entities to the list shown
     *
     * @param entities
     */
    public void addAll(Collection<? extends T> entities) {
        // A list is created on the first add when none was given.
        if (mEntities == null) {
            mEntities = new ArrayList<T>();
        }
        mEntities.addAll(entities);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mEntities != null ? mEntities.size() : 0;
    }

    /**
     * Requires a non-null record map; it returns null for entities that only carry the placeholder
     * from onBindViewHolder.
     */
    protected RecordViewBean getRecord(T entity) {
        return mRecordMap.get(entity);
    }

    /**
     * Returns the first control of the CONTROL phase, or null when that phase has none;
     * recordViewBean must not be null.
     */
    protected ControlViewBean getControl(RecordViewBean recordViewBean) throws PlatformException {
        ControlViewBean result = null;
        List<ControlViewBean> controls = recordViewBean.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
        if (controls != null && !controls.isEmpty()) {
            result = controls.get(0);
        }
        return result;
    }

    /**
     * No bounds check; it throws on a null list or an out-of-range position.
     */
    public T getItem(int position) {
        return mEntities.get(position);
    }

    public void setListener(IViewHolderListener listener) {
        mListener = listener;
    }

    public void clear() {
        if (mEntities == null) {
            return;
        }
        // The size is captured before clearing, so the removal notice covers every former row;
        // with an empty list it notifies a range of 0.
        int size = mEntities.size();
        mEntities.clear();
        notifyItemRangeRemoved(0, size);
    }

}
