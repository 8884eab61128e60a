package com.seltaren.eezytrace.app.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.activities.widget.EezyTitleBarLayout;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.ToDoTasksAdapter;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainSimpleFragment;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.todo.FrequenceTodoBean;
import com.seltaren.eezytrace.service.todo.TodoEventBean;
import com.seltaren.eezytrace.service.todo.TodoService;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Class representing a TODO tasks fragment. 
 *
 */
public class TodoTasksFragment extends EezyTraceMainSimpleFragment {	
	private TextView mNoItem;
	private ExpandableStickyListHeadersListView mListView;
	private ToDoTasksAdapter mToDoAdapter;
	private LoadDataAsync mLoadDataAsync;
	/**
	 * Keyed weakly by view, so entries for views no longer referenced can be dropped. The first
	 * measured height is kept because the animation rewrites the view's height, so a later
	 * getHeight could return a partial value.
	 */
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<>();
	
	/**
	 * Static method for creating new instance of TodoTasksFragment
	 * 
	 * @return the new fragment
	 * 
	 */
	public static TodoTasksFragment newInstance() {
		return new TodoTasksFragment();
	}   

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_todotasks;
	}

	/**
	 * Get item resource layout id
	 * 
	 * @return resource id
	 * 
	 */
	protected int getItemLayoutId() {
		return R.layout.listitem_todotask;
	}
	
	@Override
	protected void initOnCreateView() throws PlatformException {
		initUI();
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// do nothing
	}
	
	@Override
	protected String getTitleFragment() throws PlatformException {
		return null;
	}
	
	@Override
	protected boolean showFooterBar() {
		return true;
	}
	
	@Override
	public void onResume() {		
		super.onResume();

		// mIsOnPause comes from the base class; the list reloads only on return from a pause,
		// because the first load already starts in initUI.
		if (this.mIsOnPause) {
			try {
				this.createListAdapter();
			} catch (PlatformException err) {
				this.mLogger.error(this.getActivity(), "Error during creation adapter for list activity", err);
			}						

			// Cleared so a later onResume without a pause doesn't start a second load.
			this.mIsOnPause = false;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// Once the task is cancelled, AsyncTask skips onPostExecute, so no adapter is set on a
		// stopped fragment.
		if ((this.mLoadDataAsync != null) && (this.mLoadDataAsync.getStatus() != AsyncTask.Status.FINISHED)) {
			this.mLoadDataAsync.cancel(true);		
		}
	}
	
	/**
	 * Initialize UI elements
	 * 
	 * @throws PlatformException raised when an errors during initialization 
	 * 
	 */
	protected void initUI() throws PlatformException {
		final EezyTitleBarLayout titleBarLayout = (EezyTitleBarLayout) this.mRootView.findViewById(R.id.titleShadowLayout);
		// When a processus is set, its label prefixes the title, giving "label - to-do title".
		if(SessionApplication.getInstance().getProcessus() != null) {
			titleBarLayout.setNameTitle(UIHelper.getProcessusLabel(SessionApplication.getInstance().getProcessusId())+ " - "+ this.getString(R.string.title_to_do_records));
		}else {
			titleBarLayout.setNameTitle(this.getString(R.string.title_to_do_records));
		}
		titleBarLayout.setBackgroundColor(getResources().getColor(R.color.todo_bg));

		this.mListView = (ExpandableStickyListHeadersListView) this.mRootView.findViewById(R.id.todoTask_list);
		this.mListView.setOnHeaderClickListener(this.mHeaderClickListener);
		this.mListView.setOnItemClickListener(this.mItemClickListener);
		this.mNoItem=(TextView) this.mRootView.findViewById(R.id.noItemText);
		this.createListAdapter();
	}
	
	/**
	 * Creation of adapter for list process
	 * @throws PlatformException 
	 * 
	 */
	private void createListAdapter() throws PlatformException { 
		// A new task is built on each call because an AsyncTask instance can run only once; the
		// field lets onStop cancel it. The thread pool executor lets it run beside other tasks
		// instead of queuing on the serial default.
		this.mLoadDataAsync = new LoadDataAsync();
		this.mLoadDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class LoadDataAsync extends AsyncTask<Void, Void, Map<Integer, FrequenceTodoBean>> {
		@Override
		protected void onPreExecute() {
			// The no-item text is shown while loading and hidden again in onPostExecute.
			if (mNoItem != null) { 
				mNoItem.setVisibility(View.VISIBLE);  
			}
		}
		
		@Override
		protected Map<Integer, FrequenceTodoBean> doInBackground(Void... params) {
			Map<Integer, FrequenceTodoBean> listToDo; 
			
			try {
				Profile profile = SessionApplication.getInstance().getProfile();
				// On a PlatformException the error is logged and an empty map is returned, so the
				// adapter is still built, just with no rows.
				listToDo = TodoService.getInstance().getRemainingTodoEvent(SessionApplication.getInstance().getProcessus(), profile);
			} catch (PlatformException err) {
				mLogger.error("error in TodoTasksActivity", err);
				listToDo = new HashMap<>();
			}

			return listToDo;

		}
		
		@Override
		protected void onPostExecute(final Map<Integer, FrequenceTodoBean> listToDo) {
			if (mNoItem != null) {
				mNoItem.setVisibility(View.GONE);
			}

			// Now set new adapter
			mListView.setAnimExecutor(new AnimationExecutor());
			// The adapter needs a live activity as context, so it is skipped when the activity is
			// gone or finishing; the animation executor above is set either way.
			if ((TodoTasksFragment.this.getActivity() != null) && (!TodoTasksFragment.this.getActivity().isFinishing())) {
		    	mToDoAdapter = new ToDoTasksAdapter(TodoTasksFragment.this.getActivity(), getItemLayoutId(), listToDo);
		        mListView.setAdapter(mToDoAdapter);
			}
		}
	}
	
    /**
     * Header click listener for expandable list
     * 
     */
     private StickyListHeadersListView.OnHeaderClickListener mHeaderClickListener = new StickyListHeadersListView.OnHeaderClickListener() {
     		@Override
     		public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View header, int itemPosition, long headerId,boolean currentlySticky) {
     			// Each header click flips its group: a collapsed group expands, an expanded one
     			// collapses.
     			if (mListView.isHeaderCollapsed(headerId)) {
     				mListView.expand(headerId);
     			} else {
     				mListView.collapse(headerId);
     			}
     		}
     	}; 
    	
     /**
      * Item click listener for TODO task
      * 
      */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TodoEventBean todoEventBean = (TodoEventBean) mToDoAdapter.getItem(position);
			if (todoEventBean != null) {
				SessionApplication.getInstance().setTodoEventBean(todoEventBean);
				try {
					// Reloads the type record by id from the database so the session holds the
					// stored version. On DatabaseException the error is only logged and the
					// session keeps its previous type record.
					final TypeRecord typeRecord = TypeRecordDAO.getInstance().findById(todoEventBean.getTypeRecord().getId());
					SessionApplication.getInstance().setTypeRecord(typeRecord);
				} catch (DatabaseException err) {
					mLogger.error(getActivity(), "Error during search of type record", err);
				}
				
				// Tests the controls on the event's own type record, not the one just loaded; with
				// no controls a toast is shown instead.
				if ((todoEventBean.getTypeRecord().getTypeControls() != null) && (todoEventBean.getTypeRecord().getTypeControls().size() > 0)) {
					IntentHelper.getRecordIntent(getActivity()); 
				} else {
					Toast.makeText(getActivity(), getString(R.string.error_login_tab_record), Toast.LENGTH_LONG).show();
					try {
						// Thrown and caught at once only so the logger receives an exception
						// carrying the error code.
						throw new PlatformException(CodeException.UI_NOT_NULL, getString(R.string.error_login_tab_record));
					} catch (PlatformException err) {
						mLogger.error("null type record", err);
					}  	
				}
			} else {
				try {
					throw new PlatformException(CodeException.SESSION_NO_TYPE_RECORD, "null type record:");
				} catch (PlatformException err) {
					mLogger.error("null type record", err);
				}  	
			}
		}
	};
	
	class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
		/**
		 * Execute animation for TODO task group
		 */
		@Override
		public void executeAnim(final View target, final int animType) {
			// Returns early when the view is already in the requested state: an expand on a
			// visible view, or an animType of 1 on a view that isn't visible.
			if (((animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) && (target.getVisibility() == View.VISIBLE))
					|| ((1 == animType) && (target.getVisibility() != View.VISIBLE))) {
				return;
			}
			
			// Caches the height only on a view's first animation, so later runs reuse the full
			// size.
			if (TodoTasksFragment.this.mOriginalViewHeightPool.get(target) == null) {
				TodoTasksFragment.this.mOriginalViewHeightPool.put(target, target.getHeight());
			}
			
			final int viewHeight = TodoTasksFragment.this.mOriginalViewHeightPool.get(target);
			// Expanding animates from 0 to the cached height and collapsing the reverse; for a 120
			// px group, an expand runs 0 to 120 over 200 ms.
			float animStartY = (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) ? 0f : viewHeight;
			float animEndY = (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) ? viewHeight : 0f;
			final ViewGroup.LayoutParams lp = target.getLayoutParams();
			
			ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
			animator.setDuration(200);
			// Made visible before starting so a collapse is seen shrinking and an expand grows
			// from 0 instead of appearing at once.
			target.setVisibility(View.VISIBLE);

			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Do nothing
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					// Do nothing
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
						target.setVisibility(View.VISIBLE);
					} else {
						target.setVisibility(View.GONE);
					}
					
					// Restores the full height after the animation; a collapsed view is already
					// GONE, so it takes no space, and a later expand still has the right size.
					target.getLayoutParams().height = viewHeight;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					// Do nothing
				}

			});

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// The float is truncated to whole pixels, so 59.7 becomes 59.
					lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
					target.setLayoutParams(lp);
					// Forces a new layout pass on every frame so the surrounding list reflows as
					// the height changes.
					target.requestLayout();
				}
			});
			
			animator.start();
		}
	}
}
