/*
 * Saves the edited responses of one control in a single database transaction, then refreshes the
 * record screens. doInBackground takes the first list of response beans and rebuilds the Control
 * entity from its view bean. It applies each changed response as an add or a delete, recomputes
 * and stores the control state, and for the CONTROL phase runs the record treatment, all inside
 * one ORMLite transaction. Errors are kept in mError rather than thrown. onPostExecute then either
 * shows a toast and logs, or refreshes the record fragment's tab or footer and the calling
 * fragment's footer.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.EezyTraceChecklistRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.j256.ormlite.misc.TransactionManager;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SaveControlAsyncTask extends AsyncTask<List<ResponseBean>, Void, Void> {

    private final static Logger mLogger = Logger.getLogger(SaveControlAsyncTask.class);

    /**
     * The screen is held weakly so the task does not keep it alive; once it is collected, the
     * record treatment and the tab refresh are skipped.
     */
    private final WeakReference<EezyTraceMainFragment> mRecordActivity;

    private final WeakReference<IEezyTraceFragment> mFragment;

    /**
     * This is taken from the fragment's activity in the constructor, so the fragment must be
     * attached at that point; toasts use it even after the fragment is gone.
     */
    private final Context mApplicationContext;

    private User mUser;

    private ControlViewBean mControl;

    private EnumPhaseTypeControl mEnumPhaseTypeControl;

    private RecordViewBean mRecord;

    /**
     * Written in doInBackground and read in onPostExecute to choose the error path; it is never
     * thrown.
     */
    private Exception mError;

    public SaveControlAsyncTask(EezyTraceMainFragment recordFragment, IEezyTraceFragment fragment, User user, RecordViewBean record, ControlViewBean control, EnumPhaseTypeControl enumPhaseTypeControl) {
        mRecordActivity = new WeakReference<>(recordFragment);
        mApplicationContext = recordFragment.getActivity().getApplicationContext();
        mFragment = new WeakReference<>(fragment);

        mUser = user;
        mRecord = record;
        mControl = control;
        mEnumPhaseTypeControl = enumPhaseTypeControl;
    }

    @Override
    protected Void doInBackground(List<ResponseBean>... params) {

        if (params != null) {
            // Only the first list passed to execute is used.
            final List<ResponseBean> responseBeans = params[0];
            if (mControl == null) {
                mError = new PlatformException(CodeException.STANDARD_EXCEPTION, "Control can't null in SaveControl");
            } else {
                try {

                    // An exception in the callable rolls back the response changes, the state
                    // update and the record treatment together, and reaches the catch below as a
                    // SQLException.
                    TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Control control = (Control) mControl.create();
                            if (responseBeans != null && !responseBeans.isEmpty()) {

                                for (ResponseBean response : responseBeans) {

                                    // Beans the user did not change are skipped, so their stored
                                    // responses stay as they are.
                                    if (!response.isUpdateResponse()) {
                                        continue;
                                    }

                                    if (response.isAdd()) {
                                        ControlHelper.createOrUpdateResponse(control, response.getControlResponse(), response.getTypeResponse(), response.getValueResponse());
                                    } else {

                                        if (response.getControlResponse() != null) {
                                            ControlHelper.deleteResponse(response.getControlResponse());
                                        } else {
                                            // When the bean has no stored response entity, the
                                            // response is deleted by type and value. The deleted
                                            // entity is written back into the bean so the removal
                                            // below can find it in the control's list.
                                            ControlResponse respDeleted = ControlHelper.deleteResponse(mControl, response.getTypeResponse(), response.getValueResponse());
                                            response.setControlResponse(respDeleted);
                                        }
                                        // This keeps the entity's in-memory response list in step
                                        // with the deletion before fill copies it into the view
                                        // bean.
                                        control.getResponses().remove(response.getControlResponse());
                                    }
                                }
                                // The view bean is refilled before the state is computed, so
                                // getState sees the responses as just saved.
                                mControl.fill(control);
                                EnumControlState state = ControlHelper.getState(mControl,responseBeans);
                                // updateState returns the control to keep using, so its result
                                // replaces the local reference.
                                control = ControlHelper.updateState(state, control, mUser);
                            }

                            // Record treatment runs only for the CONTROL phase, only while the
                            // record fragment is still reachable, and inside the same transaction.
                            if (mEnumPhaseTypeControl == EnumPhaseTypeControl.CONTROL) {

                                EezyTraceMainFragment recordActivity = mRecordActivity.get();
                                if (recordActivity != null) {
                                    RecordHelper.treatmentRecord(mUser, mRecord, control, recordActivity);
                                }

                            }
                            // This copies the final entity, including any state change, back into
                            // the view bean that onPostExecute reads.
                            mControl.fill(control);
                            return null;
                        }
                    });

                } catch (SQLException e) {
                    mError = e;
                }
            }
        } else {
            mError = new PlatformException(CodeException.STANDARD_EXCEPTION, "Params can't null in SaveControl");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (isCancelled()) {
            if (mApplicationContext != null) {
                String msg;
                if (mRecord != null && mControl != null) {
                    msg = mApplicationContext.getString(R.string.async_control_error_cancel, mRecord.getTypeRecord().getName(), mControl.getTypeControl().getName());
                    Toast.makeText(mApplicationContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mApplicationContext, mApplicationContext.getString(R.string.async_control_error), Toast.LENGTH_LONG).show();
                }
            }
        } else if (mError != null) {
            if (mApplicationContext != null) {
                String msg;
                // When both beans are known, the message names the record type, the control type
                // and the error text; otherwise a generic message is shown.
                if (mRecord != null && mControl != null) {
                    msg = mApplicationContext.getString(R.string.async_control_error_exception, mRecord.getTypeRecord().getName(), mControl.getTypeControl().getName(), mError.getMessage());
                    Toast.makeText(mApplicationContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mApplicationContext, mApplicationContext.getString(R.string.async_control_error), Toast.LENGTH_LONG).show();
                }
            }
            mLogger.error("Error in SaveControlAsyncTask", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error in SaveControlAsyncTask", mError));
        } else {

            // call to refresh record and control tables
            if (mRecordActivity.get() != null && mControl != null) {
                // The tag derived from the view bean picks this control's tab. Record fragments
                // update that tab's state, while checklist fragments refresh their footer instead.
                String tabTag = ControlHelper.getTabTag(mControl);
                try {
                    if (mRecordActivity.get() instanceof EezyTraceRecordMainFragment) {
                        ((EezyTraceRecordMainFragment) mRecordActivity.get()).changeStateOfTabElement(tabTag, EnumControlState.getState(mControl.getState().getId()));
                    } else if( mRecordActivity.get() instanceof EezyTraceChecklistRecordMainFragment){
                        ((EezyTraceChecklistRecordMainFragment) mRecordActivity.get()).onRefreshFooter();
                    }
                } catch (PlatformException e) {
                    mLogger.error(mApplicationContext, "Error during change background tab in SaveControl", e);
                }

            }

            // The calling fragment's footer is refreshed apart from the record fragment, and only
            // if that fragment is still reachable.
            IEezyTraceFragment fragment = mFragment.get();
            if (fragment != null) {

                try {
                    fragment.refreshFooter();
                } catch (PlatformException e) {
                    mLogger.error(mApplicationContext, "Error during refreshData in SaveControl", e);
                }
            }
        }
    }
}
