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
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;

import java.util.ArrayList;
import java.util.List;

public class ElementListBarcodeScannerAdapter<T extends AbstractAuditedDataComponentEntity> extends
		EezyTraceSingleAdapter<T> {

	private final static Logger mLogger = Logger.getLogger(ElementListBarcodeScannerAdapter.class);
	/**
	 * Rows currently shown. They are drawn from mElements, which is why getItem can cast each one
	 * back to T.
	 */
	private List<? extends AbstractAuditedDataComponentEntity> mFilteredList;
	private ElementFilter mElementFilter;
	private Section mSection;
	private TypeRecord mTypeRecord;
	private RecordViewBean mRecord;
	/**
	 * Counts task launches for the info log only; it never limits how many tasks run.
	 */
	private int numberThread =0;
	private List<Profile> mProfiles;

	/**
	 * A null selectedPosition leaves the base class's default selection in place. The section is
	 * read from the session once, here, so later session changes do not reach the tasks.
	 */
	public ElementListBarcodeScannerAdapter(Context context, int resource, List<T> elements, TypeRecord typeRecord, RecordViewBean record, Integer selectedPosition, List<Profile> profiles) {
		super(context,
				resource,
				elements);
		mFilteredList = elements;
		mSection = SessionApplication.getInstance().getSection();
		mTypeRecord = typeRecord;
		mRecord = record;
		if(selectedPosition != null) {
			mSelectedPosition = selectedPosition;
		}
		mProfiles = profiles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);
			holder = new ViewHolder();
			holder.objectNameTextView = (TextView) convertView.findViewById(R.id.elementName);
			holder.objectCodeBarTextView = (TextView) convertView.findViewById(R.id.elementCodeBar);
			holder.todo = (TextView) convertView.findViewById(R.id.todo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every element must be an AbstractAuditedDataProductEntity, because this cast, which
		// makes getBarcode available, runs for each row.
		AbstractAuditedDataProductEntity elt = (AbstractAuditedDataProductEntity) getItem(position);
		// The todo tag holds the position already loaded, so each row starts its task only once
		if(mRecord == null || (!mRecord.isFinished() && !mRecord.isBeingFinalized())) {
			Integer tagPosition = null;
			try {
				if (holder.todo.getTag() != null) {
					tagPosition = (Integer) holder.todo.getTag();
				}
				// Thread.interrupted also clears the current thread's interrupt flag. A view
				// rebound to the same position and element starts nothing, while a view recycled
				// to a new position or element starts a new task.
				if (!Thread.interrupted() && (tagPosition == null || tagPosition != position
						|| holder.id != elt.getId().intValue())) {
					holder.todo.setTag(position);

					executeAsyncTasks(elt, holder, position);
				}

			} catch (InterruptedException e) {
				// The exception comes from the declaration of executeAsyncTasks. It is only
				// logged, and the row is still bound below.
				mLogger.debug(mContext, "error while executing asyncTask");
			}
		}

		holder.objectNameTextView.setText(elt.getLabel());
		holder.objectCodeBarTextView.setText(elt.getBarcode());
		// Set after the task check, so the check above compares against the element this view
		// showed last.
		holder.id = elt.getId().intValue();

		if (mSelectedPosition == position) {
			convertView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
			convertView.setSelected(true);
			holder.objectNameTextView.setEnabled(false);
		} else {
			convertView.setBackgroundResource(R.drawable.fragment_listitem_selector);
			convertView.setSelected(false);
			holder.objectNameTextView.setEnabled(true);

		}

		return convertView;
	}

	@Override
	public T getItem(int position) {
		return (T) mFilteredList.get(position);
	}

	@Override
	public int getCount() {
		return mFilteredList.size();
	}

	/**
	 * Searches the full mElements list regardless of any active filter and compares whole labels
	 * ignoring case. It returns at the first match.
	 */
	public boolean containsElement(String name) {
		boolean result = false;
		for (AbstractAuditedDataComponentEntity eezyBean : mElements) {
			AbstractAuditedDataComponentEntity elt = (AbstractAuditedDataComponentEntity) eezyBean;
			if (elt.getLabel().equalsIgnoreCase(name)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public Filter getFilter() {
		if (mElementFilter == null)
			mElementFilter = new ElementFilter();
		return mElementFilter;
	}

	private static class ViewHolder {
		TextView objectNameTextView;
		TextView objectCodeBarTextView;
		TextView todo;
		long id;
	}

	/**
	 * Uses the same lower-case substring filter as the other list adapters; a null or empty
	 * constraint publishes mElements itself.
	 */
	private class ElementFilter<T> extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			if (constraint != null && constraint.length() > 0) {
				List<AbstractAuditedDataComponentEntity> tempList = new ArrayList<>();
				for (AbstractAuditedDataComponentEntity elt : mElements) {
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
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mFilteredList = (ArrayList<AbstractAuditedDataComponentEntity>) results.values;
			notifyDataSetChanged();
		}

	}

	/**
	 * Synchronized on the adapter. Each call starts at most one task, and an element that is not
	 * an Element, Zone or Frequence starts none. Tasks go to the shared thread pool, so rows load
	 * in parallel rather than one after another on the default serial executor.
	 */
	private synchronized void executeAsyncTasks(AbstractAuditedDataComponentEntity elt, ViewHolder holder, int position ) throws InterruptedException {
		AsyncTask asyncTask;
		Log.i(this.getClass().getName(), String.valueOf(numberThread++));
		if (elt instanceof Element) {
			asyncTask = new AsyncTaskHelper.ShowTodoListElementAsyncTask(holder.todo, (Element) elt, mTypeRecord, false, position, mSection, mProfiles);
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else if (elt instanceof Zone) {
			asyncTask = new AsyncTaskHelper.ShowTodoListZoneAsyncTask(holder.todo, (Zone) elt, mTypeRecord, false, position, mSection, mProfiles);
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else if (elt instanceof Frequence) {
			asyncTask = new AsyncTaskHelper.ShowTodoListFrequenceAsyncTask(holder.todo, (Frequence) elt, mTypeRecord, false, position, mSection, mProfiles);
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}


	}
}
