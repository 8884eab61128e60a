package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.ProcessusAdapter;
import com.seltaren.eezytrace.beans.ProcessusBean;
import com.seltaren.eezytrace.common.enums.EnumItem;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.todo.TodoService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Only a holder for the static nested tasks. Each task is created for one use, since an AsyncTask
 * instance can be executed only once.
 */
public final class AsyncTaskHelper {

    /**
     * Asynchronous task that retrieve the count processus's record.
     */
    public static class ShowCountNumberAsyncTask extends AsyncTask<Processus, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowCountNumberAsyncTask.class);

        /**
         * The TextView to change
         */
        private final WeakReference<TextView> mTextView;
        /**
         * Record states for the TO_VALIDATE count. Only the five-argument constructor sets it, so
         * with the other constructors this null is what the DAO receives.
         */
        private EnumRecordState[] state;

        /**
         * true if the count can show when it's equals to zero, false otherwise.
         */
        private boolean mShowAlways;
        /**
         * Read only by the TO_DO_FREQUENCE branch. Only the constructor taking a Frequence sets
         * it; otherwise it stays null.
         */
        private Frequence mFrequence;

        /**
         * Name of an EnumItem constant that selects the count in doInBackground. It is compared
         * with name(), so an empty value, or one matching none of TO_DO, TO_DO_FREQUENCE,
         * TO_VALIDATE or ONGOING, yields 0.
         */
        private String mEnumItem;
        private Processus mCurrentProcessus = null;
        private Profile mProfile;

        /**
         * Initialize TextView
         */
        public ShowCountNumberAsyncTask(final TextView textView, Profile profile, final boolean showAlways, String enumItem) {
            // Held weakly so the pending task does not keep the view alive; onPostExecute drops
            // the update once the view has been collected.
            this.mTextView = new WeakReference<TextView>(textView);
            this.mShowAlways = showAlways;
            mEnumItem = enumItem;
            mProfile = profile;
        }


        /**
         * Variant that always shows the count, even 0. It leaves state and mFrequence null.
         */
        public ShowCountNumberAsyncTask(Profile profile, TextView textView, String enumItem) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mShowAlways = true;
            mEnumItem = enumItem;
            mProfile = profile;

        }

        /**
         * The only constructor that sets mFrequence, which is read by the TO_DO_FREQUENCE branch.
         * It also shows the count even when it is 0.
         */
        public ShowCountNumberAsyncTask(Profile profile, TextView textView, String enumValue,Frequence frequence) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mShowAlways = true;
            mEnumItem=enumValue;
            mFrequence=frequence;
            mProfile=profile;
        }


        /**
         * Variant that supplies the record states used by the TO_VALIDATE branch and lets the
         * caller choose whether 0 is shown.
         */
        public ShowCountNumberAsyncTask(final TextView textView, Profile profile, final boolean showAlways,EnumRecordState[] state,String enumItem) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mShowAlways = showAlways;
            this.state=state;
            mEnumItem=enumItem;
            mProfile=profile;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(Processus... processus) {
            // Both ids default to null, so with no processus or no profile the DAO queries receive
            // null for that argument.
            Long profileId=null;
            Long processusId = null;
            // Covers a call with no arguments, an empty array or a null first element. In each of
            // those cases mCurrentProcessus is null and processusId stays null.
            if (processus != null && processus.length > 0 && processus[0] != null) {
                mCurrentProcessus=processus[0];
                processusId = processus[0].getId();
            }
            else
                mCurrentProcessus=null;
            // Stays 0 when mEnumItem is empty or unknown, or when a query throws, so the view then
            // shows 0 (or is hidden) rather than an error.
            long onGoings = 0;
            try {
                if (!TextUtils.isEmpty(mEnumItem)) {
                    if(mProfile!=null)
                        profileId=mProfile.getId();
                    if (mEnumItem.equals(EnumItem.TO_DO.name())) {
                        onGoings = TodoService.getInstance().countRemainingTodoEventByFrequence(mCurrentProcessus,mProfile,null);
                    } else if (mEnumItem.equals(EnumItem.TO_DO_FREQUENCE.name())) {
                        onGoings = TodoService.getInstance().countRemainingTodoEventByFrequence(mCurrentProcessus, mProfile, mFrequence);
                    } else if (mEnumItem.equals(EnumItem.TO_VALIDATE.name())) {
                        // Both record counts use the current tablet id from SessionApplication.
                        // TO_VALIDATE passes the caller's state array, while ONGOING passes
                        // EnumRecordState.getOnGoingStates().
                        onGoings = RecordDAO.getInstance().countByStatesAndProcessusAndProfile(processusId, profileId, null, null, null, SessionApplication.getInstance().getTablet().getId(),state);
                    } else if (mEnumItem.equals(EnumItem.ONGOING.name())) {
                        onGoings = RecordDAO.getInstance().countByStatesAndProcessusAndProfile(processusId,profileId,null,null,null, SessionApplication.getInstance().getTablet().getId(),EnumRecordState.getOnGoingStates());

                    }
                }
            } catch (DatabaseException e) {
                // Errors are only logged, and the method still returns the 0 set above.
                mLogger.error("Error during search number of records of processus ", e);
            } catch (PlatformException e) {
                mLogger.error("Error during search number of records of processus :", e);
            }
            return onGoings;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long todoCount) {
            if(!isCancelled()){
            if (mTextView != null) {
                final TextView textView = mTextView.get();
                if (textView != null) {
                    // Shows the number when mShowAlways is true or the count is positive. For
                    // example, a count of 0 with mShowAlways false sets the view INVISIBLE, which
                    // keeps its space in the layout.
                    if (todoCount != null && (mShowAlways || todoCount > 0)) {
                        textView.setText(String.valueOf(todoCount));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            }
        }
    }


    /**
     * Asynchronous task that retrieve the numbers of records into a process in a RecyclerView.
     */

    public static class ShowCountOnGoingListNumberAsyncTask extends AsyncTask<ProcessusBean, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowCountNumberAsyncTask.class);

        /**
         * The RecyclerView to change
         */
        private final WeakReference<RecyclerView> mRecyclerView;
        /**
         * Captured in doInBackground; onPostExecute requires it to be non-null before it updates
         * the row.
         */
        private ProcessusBean mCurrentProcessusBean;
        /**
         * Adapter position of the row to update; the value -1 makes onPostExecute skip the update.
         */
        private int mPositionOfProcessusInView=-1;
        /**
         * Only ONGOING is counted; any other value leaves the result at 0.
         */
        private String mEnumItem;
        private Profile mProfile;



        /**
         * Initialize RecyclerView
         */
        public ShowCountOnGoingListNumberAsyncTask(Profile profile, final RecyclerView recyclerView, int position, String enumItem) {
            // Held weakly so the list can be destroyed while the query runs without being kept
            // alive by the task.
            this.mRecyclerView = new WeakReference<RecyclerView>(recyclerView);
            this.mPositionOfProcessusInView=position;
            mEnumItem=enumItem;
            mProfile=profile;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(ProcessusBean... processusBean) {
            Long profileId=null;
            Long processusId = null;
            // Precondition: callers pass one ProcessusBean whose processus is set, as both the
            // first element and its processus are read directly.
            if(processusBean!=null) {
                mCurrentProcessusBean=processusBean[0];
                processusId = processusBean[0].getProcessus().getId();
            }


            // Stays 0 for an empty or non-ONGOING item or after a DatabaseException.
            long onGoings = 0;
            try {
                if (!TextUtils.isEmpty(mEnumItem)) {
                    if(mProfile!=null)
                        profileId=mProfile.getId();

                        if(mEnumItem.equals((EnumItem.ONGOING.name()))) {
                            // Counts the processus's records in the ongoing states for this
                            // tablet. It passes the profile id, or null when no profile was given.
                            onGoings = RecordDAO.getInstance().countByStatesAndProcessusAndProfile(processusId, profileId, null, null, null, SessionApplication.getInstance().getTablet().getId(),EnumRecordState.getOnGoingStates());
                        }
                    }
                 }  catch (DatabaseException e) {
                mLogger.error("Error during search number of records in Processus", e);
            }
            return onGoings;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long nbOnGoingRecords) {
            if (!isCancelled()) {
                if (mRecyclerView != null) {

                    final RecyclerView recyclerView = mRecyclerView.get();
                    // The update needs the view to be alive, a bean stored by doInBackground, and
                    // a position other than -1.
                    if (recyclerView != null && mCurrentProcessusBean!=null && mPositionOfProcessusInView!=-1) {
                        // Only a ProcessusAdapter offers updateDataInView; with any other adapter
                        // the row is left unchanged.
                        if(recyclerView.getAdapter() instanceof ProcessusAdapter) {
                            ProcessusAdapter mProcessusAdapter = (ProcessusAdapter) recyclerView.getAdapter();
                            mProcessusAdapter.updateDataInView(null, nbOnGoingRecords,recyclerView, mPositionOfProcessusInView);

                        }


                    }
                }

            }

        }



    }


    /**
     * Asynchronous task that counts the remaining todos of a type record.
     */
    public static class ShowTodoListTypeRecordAsyncTask extends AsyncTask<Void, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowTodoListTypeRecordAsyncTask.class);

        private TypeRecord mTypeRecord;

        private boolean mShowAlways;

        private List<Profile> mProfiles;
        /**
         * Receives the result on the UI thread; when null, nothing is reported.
         */
        private OnTodoListTypeRecordsListener mListTypeRecordsListener;
        /**
         * Position captured when the task is built and handed back with the count, so the listener
         * knows which row the count was computed for.
         */
        private int positionOfProcessusInView;
        /**
         * Initialize the task and its listener
         */
        public ShowTodoListTypeRecordAsyncTask(TypeRecord typeRecord,int positionInView, final boolean showAlways,List<Profile> listProfiles, final OnTodoListTypeRecordsListener onTodoListTypeRecordsListener) {
            this.mShowAlways = showAlways;
            this.mTypeRecord=typeRecord;
            this.mProfiles = listProfiles;
            this.mListTypeRecordsListener = onTodoListTypeRecordsListener;
            this.positionOfProcessusInView= positionInView;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(Void... voids) {
            long todoCount = 0;
            try {
                // Without a type record the count stays 0. Otherwise the current section is read
                // from SessionApplication on the worker thread.
                if(mTypeRecord!=null) {
                    todoCount = TodoService.getInstance().countRemainingTodoList(mTypeRecord, mProfiles, SessionApplication.getInstance().getSection());
                        }
            } catch (PlatformException e) {
                mLogger.error("Error during search number of todo", e);
            }
            return todoCount;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long todoCount) {
            // A cancelled task reports 0 instead of the computed value, so with mShowAlways true
            // the listener is still called with 0.
            Long count = (isCancelled()) ? 0L : todoCount;

            //sending back dynamic info to the interface
            if (count != null && (count > 0 || mShowAlways) && mListTypeRecordsListener != null) {
                // Reached only for a positive count or when mShowAlways is set. For example, a
                // count of 0 with mShowAlways false means the listener is not called at all.
                mListTypeRecordsListener.onGetTodoListTypeRecords(count,positionOfProcessusInView);
            }
        }

        /**
         * Listener to handle the async task action and send back dynamic info to the interface
         */
        public interface OnTodoListTypeRecordsListener {
            /**
             * On typeRecords retrieved from database
             *
             * @param numberOfTodoList Number of records
             * @param position         position of the processus on the listView when the computing started
             */
            void onGetTodoListTypeRecords(Long numberOfTodoList, int position);
        }

    }



    /**
     * Asynchronous task that count the numbers of element
     */
    public static class ShowTodoListElementAsyncTask extends AsyncTask<Void, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowTodoListElementAsyncTask.class);

        /**
         * The TextView to change
         */
        private final WeakReference<TextView> mTextView;

        /**
         * Element to check
         */
        private Element mElement;

        /**
         * true if the count can show when it's equals to zero, false otherwise.
         */
        private boolean mShowAlways;

        /**
         * Position
         */
        private Integer mPosition;


        /**
         * Section applied (can be null)
         */
        private Section mSection;


        private TypeRecord mTypeRecord;

        private List<Profile> mProfiles;

        /**
         * Initialize TextView
         */
        public ShowTodoListElementAsyncTask(final TextView textView, Element element,TypeRecord typeRecord,  final boolean showAlways, final Integer position, final Section section, List<Profile> listProfiles) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mElement = element;
            this.mShowAlways = showAlways;
            this.mPosition = position;
            this.mSection = section;
            this.mTypeRecord=typeRecord;
            this.mProfiles = listProfiles;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(Void... voids) {
            long todoCount = 0;
            try {
                if (mElement != null) {
                        todoCount = TodoService.getInstance().countRemainingTodoList(mElement,mTypeRecord,mSection,mProfiles);

                }
            } catch (PlatformException e) {
                mLogger.error("Error during search number of todo", e);
            }
            return todoCount;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long todoCount) {
            // Cancellation turns the result into 0, which is then shown or hidden by the same rule
            // as a real count.
            Long count = (isCancelled()) ? 0L : todoCount;
            //filter by position (if the position is set)
            final TextView textView = mTextView.get();
            if (textView != null) {
                // Precondition: the TextView's tag must be a non-null Integer holding the position
                // the view currently shows, as it is cast and unboxed here.
                final int textViewPosition = (Integer) textView.getTag();
                // Skips the update when the view now carries another position. For example,
                // mPosition 3 with tag 7 means the view now shows row 7, so row 3's count must not
                // be written to it. A null mPosition turns the check off.
                if (mPosition == null || mPosition.compareTo(textViewPosition) == 0) {
                    // Shows the count if it is positive or mShowAlways is set; otherwise the view
                    // is set INVISIBLE and keeps its space in the layout.
                    if (count != null && (count > 0 || mShowAlways)) {
                        textView.setText(String.valueOf(count));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Asynchronous task that count the numbers of filter
     */
    public static class ShowTodoListFilterAsyncTask extends AsyncTask<Void, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowTodoListFilterAsyncTask.class);

        /**
         * The TextView to change
         */
        private final WeakReference<TextView> mTextView;

        /**
         * Filter to check
         */
        private Filter mFilter;

        /**
         * true if the count can show when it's equals to zero, false otherwise.
         */
        private boolean mShowAlways;

        /**
         * Position
         */
        private Integer mPosition;
        private TypeRecord mTypeRecord;
        private List<Profile> mProfiles;
        /**
         * Initialize TextView
         */
        public ShowTodoListFilterAsyncTask(final TextView textView, Filter filter,TypeRecord typeRecord,  final boolean showAlways, final Integer position,List<Profile> listProfiles) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mFilter = filter;
            this.mShowAlways = showAlways;
            this.mPosition = position;
            this.mTypeRecord=typeRecord;
            this.mProfiles=listProfiles;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(Void... voids) {
            long todoCount = 0;
            try {
                // Same flow as the element task but with no section: a null filter leaves the
                // count at 0.
                if (mFilter != null) {
                        todoCount = TodoService.getInstance().countRemainingTodoList(mFilter,mTypeRecord,mProfiles);

                }
            } catch (PlatformException e) {
                mLogger.error("Error during search number of todo", e);
            }
            return todoCount;

        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long todoCount) {
            // As in the element task, cancellation becomes 0 rather than skipping the update.
            Long count = (isCancelled()) ? 0L : todoCount;
            //permet de filtrer la position
            final TextView textView = mTextView.get();
            if (textView != null) {
                // Same tag precondition: the view's tag must be a non-null Integer position.
                final int textViewPosition = (Integer) textView.getTag();
                // A result for a different position is dropped, so a view reused for another row
                // keeps that row's count.
                if (mPosition == null || mPosition.compareTo(textViewPosition) == 0) {
                    if (count != null && (count > 0 || mShowAlways)) {
                        textView.setText(String.valueOf(count));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Asynchronous task that count the numbers of zone
     */
    public static class ShowTodoListZoneAsyncTask extends AsyncTask<Void, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowTodoListZoneAsyncTask.class);

        /**
         * The TextView to change
         */
        private final WeakReference<TextView> mTextView;

        /**
         * Zone to check
         */
        private Zone mZone;

        /**
         * true if the count can show when it's equals to zero, false otherwise.
         */
        private boolean mShowAlways;

        /**
         * Position
         */
        private Integer mPosition;

        /**
         * Section applied (can be null)
         */
        private Section mSection;


        private TypeRecord mTypeRecord;

        private List<Profile> mProfiles;

        /**
         * Initialize TextView
         */
        public ShowTodoListZoneAsyncTask(final TextView textView, Zone zone,TypeRecord typeRecord,  final boolean showAlways, final Integer position, final Section section, List<Profile> listProfiles) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mZone = zone;
            this.mShowAlways = showAlways;
            this.mPosition = position;
            this.mSection = section;
            this.mTypeRecord=typeRecord;
            this.mProfiles = listProfiles;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(Void... voids) {
            long todoCount = 0;
            try {
                if (mZone != null) {
                        // Zones are counted through countRemainingTodoEventFromZone rather than
                        // countRemainingTodoList, with the section and profiles passed through.
                        todoCount = TodoService.getInstance().countRemainingTodoEventFromZone(mZone,mTypeRecord,mSection,mProfiles);

                }
            } catch (PlatformException e) {
                mLogger.error("Error during search number of todo", e);
            }
            return todoCount;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long todoCount) {
            // Cancellation yields 0, which is shown only when mShowAlways is set.
            Long count = (isCancelled()) ? 0L : todoCount;
            //permet de filtrer la position
            final TextView textView = mTextView.get();
            if (textView != null) {
                // The tag is cast and unboxed, so it must hold a non-null Integer before this
                // runs.
                final int textViewPosition = (Integer) textView.getTag();
                // Writes only when no position was given or it still matches the view's tag.
                if (mPosition == null || mPosition.compareTo(textViewPosition) == 0) {
                    if (count != null && (count > 0 || mShowAlways)) {
                        textView.setText(String.valueOf(count));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Asynchronous task that count the numbers of todos for a frequence
     */
    public static class ShowTodoListFrequenceAsyncTask extends AsyncTask<Void, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowTodoListFrequenceAsyncTask.class);

        /**
         * The TextView to change
         */
        private final WeakReference<TextView> mTextView;

        /**
         * Frequence to check
         */
        private Frequence mFrequence;

        /**
         * true if the count can show when it's equals to zero, false otherwise.
         */
        private boolean mShowAlways;

        /**
         * Position
         */
        private Integer mPosition;

        /**
         * Section applied (can be null)
         */
        private Section mSection;


        private TypeRecord mTypeRecord;

        private List<Profile> mProfiles;

        /**
         * Initialize TextView
         */
        public ShowTodoListFrequenceAsyncTask(final TextView textView, Frequence frequence,TypeRecord typeRecord,  final boolean showAlways, final Integer position, final Section section, List<Profile> listProfiles) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mFrequence = frequence;
            this.mShowAlways = showAlways;
            this.mPosition = position;
            this.mSection = section;
            this.mTypeRecord=typeRecord;
            this.mProfiles = listProfiles;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(Void... voids) {
            long todoCount = 0;
            try {
                if (mFrequence != null) {
                        todoCount = TodoService.getInstance().countRemainingTodoList(mFrequence,mTypeRecord,mSection,mProfiles);

                }
            } catch (PlatformException e) {
                mLogger.error("Error during search number of todo", e);
            }
            return todoCount;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long todoCount) {
            // Cancellation yields 0, handled like any other count below.
            Long count = (isCancelled()) ? 0L : todoCount;
            //filter by position
            final TextView textView = mTextView.get();
            if (textView != null) {
                final int textViewPosition = (Integer) textView.getTag();
                // Position guard: a mismatch between mPosition and the view's Integer tag drops
                // the result.
                if (mPosition == null || mPosition.compareTo(textViewPosition) == 0) {
                    if (count != null && (count > 0 || mShowAlways)) {
                        textView.setText(String.valueOf(count));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Asynchronous task that count the numbers of todos for a surface
     */
    public static class ShowTodoListSurfaceAsyncTask extends AsyncTask<Void, Void, Long> {
        private static final Logger mLogger = Logger.getLogger(ShowTodoListSurfaceAsyncTask.class);

        /**
         * The TextView to change
         */
        private final WeakReference<TextView> mTextView;

        /**
         * Surface to check
         */
        private Surface mSurface;

        /**
         * true if the count can show when it's equals to zero, false otherwise.
         */
        private boolean mShowAlways;

        /**
         * Section applied (can be null)
         */
        private Section mSection;

        private TypeRecord mTypeRecord;

        private List<Profile> mProfiles;

        /**
         * Initialize TextView
         */
        public ShowTodoListSurfaceAsyncTask(final TextView textView, Surface surface,TypeRecord typeRecord, final boolean showAlways, final Section section, List<Profile> listProfiles) {
            this.mTextView = new WeakReference<TextView>(textView);
            this.mSurface = surface;
            this.mShowAlways = showAlways;
            this.mSection = section;
            this.mTypeRecord=typeRecord;
            this.mProfiles = listProfiles;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(Void... voids) {
            long todoCount = 0;
            try {
                // A null surface leaves the count at 0.
                if (mSurface != null) {
                        todoCount = TodoService.getInstance().countRemainingTodoList(mSurface,mTypeRecord,mSection,mProfiles);
                }
            } catch (PlatformException e) {
                mLogger.error("Error during search number of todo", e);
            }
            return todoCount;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long todoCount) {
            // Cancellation becomes 0. Unlike the element, filter, zone and frequence tasks there
            // is no position or tag check, so the result is written to the view whenever it still
            // exists.
            final Long resultTodoCount = (isCancelled()) ? 0L : todoCount;
            if (mTextView != null) {
                final TextView textView = mTextView.get();
                if (textView != null) {
                    // For example, a count of 0 with mShowAlways false makes the view INVISIBLE,
                    // and 5 makes it VISIBLE with the text "5".
                    if (resultTodoCount != null && (mShowAlways || resultTodoCount > 0)) {
                        textView.setText(String.valueOf(resultTodoCount));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Asynchronous task that retrieve the numbers of remaining todos of a process in a RecyclerView.
     */

    public static class FindByProfileAndProcessusAsyncTask extends AsyncTask<ProcessusBean, Void, Long> {

        private static final Logger mLogger = Logger.getLogger(ShowTodoListSurfaceAsyncTask.class);

        /**
         * The RecyclerView to change
         */
        private final WeakReference<RecyclerView> mRecyclerView;
        private ProcessusBean mCurrentProcessusBean;
        /**
         * Adapter row to update; -1 makes onPostExecute skip the update.
         */
        private int mPosition;

        private Profile mProfile;

        public FindByProfileAndProcessusAsyncTask(Profile profile,final RecyclerView recyclerView,int position) {
            this.mProfile=profile;
            this.mRecyclerView = new WeakReference<RecyclerView>(recyclerView);
            this.mPosition=position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Long doInBackground(ProcessusBean... processus) {
            Long todoCount=null;

            // Precondition: exactly one non-null ProcessusBean with its processus set, as both are
            // read without checks.
            mCurrentProcessusBean=processus[0];

            try {

                todoCount = TodoService.getInstance().countRemainingTodoEventByFrequence(mCurrentProcessusBean.getProcessus(),mProfile,null);

            } catch (PlatformException e) {
                mLogger.error("Error during search typeRecords of process : "+mCurrentProcessusBean.getProcessus().getId()+" and profile : "+mProfile, e);
            }
            return todoCount;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Long countTodos) {
            // Nothing is updated after cancellation or when no bean was stored.
            if (!isCancelled()) {
                if (mCurrentProcessusBean != null) {
                    final RecyclerView recyclerView = mRecyclerView.get();

                    if (recyclerView != null && mPosition != -1) {
                        if(recyclerView.getAdapter() != null && mPosition != -1) {
                            if(recyclerView.getAdapter() != null) {
                                if(recyclerView.getAdapter() instanceof ProcessusAdapter) {
                                    ProcessusAdapter processusAdapter = (ProcessusAdapter) recyclerView.getAdapter();
                                    processusAdapter.updateDataInView(countTodos,null,recyclerView,mPosition);
                                }
                            }
                        }
                    }
                }
            }


            }
        }
}
