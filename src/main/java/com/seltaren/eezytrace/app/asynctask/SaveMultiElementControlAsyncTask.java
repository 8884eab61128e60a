/*
 * Saves the changed responses of a record's single CONTROL-phase control for one element of a
 * multi-element screen, then asks that screen to refresh the element. The constructor resolves the
 * control view bean through getControlViewBean; if that fails, the bean stays null and
 * doInBackground records an error instead of saving. doInBackground applies each changed response
 * and the new control state in one ORMLite transaction and keeps any failure in mError.
 * onPostExecute shows a toast and logs on error, or otherwise calls refreshData on the fragment
 * with the element and record.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.multi.AbstractMultiElementFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.j256.ormlite.misc.TransactionManager;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Ordre de création/modification de réponse(s) à contrôle à sauvegarder.
 */
public class SaveMultiElementControlAsyncTask extends AsyncTask<List<ResponseBean>, Void, Void> {

    /**
     * Logger
     */
    private static final Logger mLogger = Logger.getLogger(SaveMultiElementControlAsyncTask.class);

    /**
     * Reference vers le fragment
     */
    private final WeakReference<AbstractMultiElementFragment> mFragment;

    /**
     * Context applicatif
     */
    private final Context mApplicationContext;

    /**
     * Utilisateur validant le contrôle
     */
    private User mUser;

    /**
     * Enregistrement visualisable concerné
     */
    private RecordViewBean mRecordViewBean;

    /**
     * Contrôle visualisable concerné
     */
    private ControlViewBean mControlViewBean;

    /**
     * Element concerné
     */
    private AbstractAuditedDataComponentEntity mElement;

    /**
     * Erreur et Exception
     */
    private Exception mError;

    /**
     * Constructeur
     * @param fragment
     * @param user
     * @param recordViewBean
     * @param element
     */
    public SaveMultiElementControlAsyncTask(AbstractMultiElementFragment fragment, User user, RecordViewBean recordViewBean, AbstractAuditedDataComponentEntity element) {
        // The fragment must be attached to an activity here; the application context is kept for
        // toasts that may appear after the fragment is gone.
        mApplicationContext = fragment.getActivity().getApplicationContext();
        mFragment = new WeakReference<>(fragment);

        mUser = user;
        mRecordViewBean = recordViewBean;
        try {
            // A parametrage error is only logged: mControlViewBean stays null, and doInBackground
            // turns that into mError before touching the database.
            mControlViewBean = getControlViewBean(mRecordViewBean);
        } catch (PlatformException e) {
            mLogger.error("Error during getControlViewBean in SaveMultiElementControl.", e);
        }

        mElement = element;
    }

    /**
     * Background process
     * @param params
     * @return
     */
    @Override
    protected Void doInBackground(List<ResponseBean>... params) {

        if (params != null) {

            // Only the first list passed to execute is used.
            final List<ResponseBean> responseBeans = params[0];

            if (mControlViewBean == null) {

                mError = new PlatformException(CodeException.STANDARD_EXCEPTION, "Control can't null in SaveControl");
                // Returning early skips the transaction, and onPostExecute then shows the generic
                // error toast because the control bean is null.
                return null;

            }

            try {

                // Any exception from the callable rolls back all response changes and the state
                // update, and reaches the catch as a SQLException.
                TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        // The Control entity is rebuilt from the view bean; changes are made on it
                        // and copied back by fill at the end.
                        Control control = (Control) mControlViewBean.create();

                        if (responseBeans != null && !responseBeans.isEmpty()) {

                            for (ResponseBean response : responseBeans) {

                                if (!response.isUpdateResponse()) {
                                    // réponses non-modifiées
                                    continue;
                                }

                                if (response.isAdd()) {
                                    // Création d'une réponse
                                    ControlHelper.createOrUpdateResponse(control, response.getControlResponse(), response.getTypeResponse(), response.getValueResponse());
                                } else {

                                    if (response.getControlResponse() != null) {
                                        // Suppression de la réponse
                                        ControlHelper.deleteResponse(response.getControlResponse());
                                    } else {
                                        // Suppression par type et valeur de réponse
                                        ControlResponse respDeleted = ControlHelper.deleteResponse(mControlViewBean, response.getTypeResponse(), response.getValueResponse());
                                        // The deleted entity returned by the type-and-value lookup
                                        // is stored back into the bean.
                                        response.setControlResponse(respDeleted);
                                    }
                                }
                            }

                            // The state is computed from the view bean together with the response
                            // beans, before fill copies the saved entity into the bean.
                            EnumControlState state = ControlHelper.getState(mControlViewBean, responseBeans);
                            // Stores the computed state on the control, with mUser as the user.
                            ControlHelper.updateState(state, control, mUser);

                            // This is reached only when there were response beans, so an empty or
                            // null list leaves both the database and the view bean unchanged.
                            mControlViewBean.fill(control);
                        }

                        return null;
                    }
                });

            } catch (SQLException e) {
                mError = e;
            }

        } else {
            mError = new PlatformException(CodeException.STANDARD_EXCEPTION, "Params can't null in SaveControl");
        }
        return null;
    }

    /**
     * Post-background process
     * @param result
     */
    @Override
    protected void onPostExecute(Void result) {
        if (isCancelled()) {
            if (mApplicationContext != null) {
                String msg;
                if (mRecordViewBean != null && mControlViewBean != null) {
                    msg = mApplicationContext.getString(R.string.async_control_error_cancel, mRecordViewBean.getTypeRecord().getName(), mControlViewBean.getTypeControl().getName());
                    Toast.makeText(mApplicationContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mApplicationContext, mApplicationContext.getString(R.string.async_control_error), Toast.LENGTH_LONG).show();
                }
            }
        } else if (mError != null) {
            if (mApplicationContext != null) {
                String msg;
                if (mRecordViewBean != null && mControlViewBean != null) {
                    // When both beans are known, the error message names the record type, the
                    // control type and the exception text; otherwise a generic message is used.
                    msg = mApplicationContext.getString(R.string.async_control_error_exception, mRecordViewBean.getTypeRecord().getName(), mControlViewBean.getTypeControl().getName(), mError.getMessage());
                    Toast.makeText(mApplicationContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mApplicationContext, mApplicationContext.getString(R.string.async_control_error), Toast.LENGTH_LONG).show();
                }
            }
            // mError is wrapped so the log entry carries the standard code with the original
            // cause.
            mLogger.error("Error in SaveControlAsyncTask", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error in SaveControlAsyncTask", mError));
        } else {

            AbstractMultiElementFragment fragment = mFragment.get();
            if (fragment != null) {
                // On success, the fragment refreshes the edited element with its record, if the
                // fragment is still reachable.
                fragment.refreshData(mElement, mRecordViewBean);
            }
        }
    }

    /**
     * Méthode de récupération du controle visualisable d'un enregistrement.
     * @param record
     * @return
     * @throws PlatformException
     */
    private ControlViewBean getControlViewBean( RecordViewBean record ) throws PlatformException{
        // Exactly one control in the CONTROL phase is required, and a null list, zero controls or
        // several all raise BAD_PARAMETRAGE. For example, two controls in that phase make the
        // constructor log the error and leave the control bean null.
        List<ControlViewBean> controls = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
        if( controls == null || controls.isEmpty() || controls.size() != 1 ){
            throw new PlatformException(CodeException.BAD_PARAMETRAGE, "Error during getControl in CONTROL phase. Look parametrage.");
        }else{
            return controls.get(0);
        }
    }
}
