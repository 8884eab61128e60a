/*
 * Base for control screens that pick from a paged list of elements of type T belonging to the
 * current type control, optionally narrowed by mFilter. startAsyncTaskToLoadElements fetches the
 * next page in the background. The result comes back through ElementListHandler, which advances
 * the offset, re-enables loading and passes the rows to the subclass's addLoadedElements.
 * Subclasses supply the responses for a selected or an unselected element, and updateControl
 * forwards them to the listener together with the control bean.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.asynctask.LoadTypeRecordsOnScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceListFragment;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.filter.Filter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Affiche une liste déroulante pour sélectionner un élément
 */
public abstract class ElementListFragment<T, A extends EezyTraceAdapter> extends EezyTraceListFragment<A> {

    /**
     * Le filtre déjà sélectionné peut être null
     */
    protected Filter mFilter;
    /**
     * La liste des éléments à afficher
     */
    protected List<T> mListElements = new ArrayList<T>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initOnCreateView() throws PlatformException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // The list is replaced with an empty one each time the activity is created, so rows from
        // earlier loads are not kept.
        this.mListElements = new ArrayList<T>();
    }

    /**
     * Identifiant de la vue d'animation de rafraichissement
     */

    @Override
    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTitleFragment() {
        // Requires mControlViewBean and its type control to be set.
        return mControlViewBean.getTypeControl().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSubtitleFragment() {
        String subTitle = null;
        // Returns null when the subtitle is missing or blank, for example when it holds only
        // spaces.
        if (mControlViewBean != null &&
                mControlViewBean.getTypeControl() != null &&
                mControlViewBean.getTypeControl().getSubtitle() != null &&
                !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) {

            subTitle = mControlViewBean.getTypeControl().getSubtitle();
        }
        return subTitle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void startAsyncTaskToLoadElements() throws IllegalStateException {
        // Pages are requested from mOffset for mTypeControl, restricted by mFilter and not sorted
        // by date.
        LoadTypeRecordsOnScrollAsyncTask asyncTask = new LoadTypeRecordsOnScrollAsyncTask(mTypeControl, mOffset, null, mAdapter, mFilter);
        asyncTask.setSortByDate(false);
        asyncTask.setHandler(new ElementListHandler(this));
        asyncTask.execute();
    }

    /**
     * Ajoute les éléments chargés à la liste déroulante
     */
    public abstract void addLoadedElements(List<T> elements);

    protected static class ElementListHandler extends Handler {
        private final WeakReference<ElementListFragment> mFragment;

        public ElementListHandler(ElementListFragment fragment) {
            mFragment = new WeakReference<ElementListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ElementListFragment fragment = mFragment.get();
            // Results that arrive for a fragment already collected are discarded.
            if (fragment == null) {
                return;
            }

            // The new offset arrives in arg2 and the loaded list in obj; because arg2 is an int,
            // offsets beyond the int range cannot be carried.
            Integer tmpOffset = msg.arg2;
            int where = msg.arg1;


            fragment.setOffset(tmpOffset.longValue());

            fragment.setLoadElements(true);
            fragment.addLoadedElements(((List) msg.obj));
        }
    }

    protected abstract List<ResponseBean> getUpdateResponses(T element, boolean isSelected);

    protected abstract List<ResponseBean> getDeleteResponses(T element);

    /**
     * A selected element produces update responses and an unselected one produces delete
     * responses; either list, which may be null, is passed to the listener together with this
     * fragment.
     */
    protected void updateControl(T element, boolean isSelected) {

        List<ResponseBean> responseBeans;
        if (isSelected) {
            responseBeans = getUpdateResponses(element, isSelected);
        } else {
            responseBeans = getDeleteResponses(element);
        }

        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
