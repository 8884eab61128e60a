/*
 * Base fragment for dialogs that record one control of a record tied to an element. onCreate reads
 * the bundle arguments: element, record, pager and element positions, and type record. Subclasses
 * supply the layout, the init hooks, record creation and response saving. createRecord receives an
 * InitRecordHandler; when it gets a message carrying a RecordViewBean, it takes that record's
 * first CONTROL-phase control into mControl and fills the layout. The update methods persist
 * mControl with its state, end date and user, save the record, re-read mControl from the saved
 * record, and then notify the FragmentDialogListener.
 */
package com.seltaren.eezytrace.app.fragment.dialog.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.fragment.dialog.IngredientFormFragmentDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.Date;
import java.util.List;

public abstract class EezyTraceFragmentDialog extends Fragment {

    public static final Logger mLogger = Logger.getLogger(EezyTraceFragmentDialog.class);
    protected SessionApplication mSession;

    protected View mRootView;
    protected TextView mResult;
    /**
     * Filled from R.string.title_result in onActivityCreated, before initOnActivityCreated runs;
     * it is null in earlier callbacks.
     */
    protected String EMPTY_VALUE;

    /**
     * -1 means not yet read; Bundle.getInt returns 0 for a missing pager key, so with arguments
     * present this ends at 0 or more.
     */
    protected int mCurrentPagerPosition = -1;
    /**
     * Stays -1 unless "FragmentElementPosition" is present, so a missing key keeps it unequal to
     * any read pager position.
     */
    protected int mCurrentElementPosition = -1;

    protected ControlViewBean mControl;
    protected AbstractAuditedDataComponentEntity mElement;
    protected RecordViewBean mRecord;
    protected TypeRecord mTypeRecord;
    protected IngredientFormFragmentDialog.OnIngredientActionsListener mDialogListener;


    /**
     * Notified after a control is saved (with the saved record) or reset (with a null record).
     */
    public interface FragmentDialogListener {
        void onElementChange(AbstractAuditedDataComponentEntity element, RecordViewBean recordChildBean);
    }

    protected FragmentDialogListener mFragmentDialogListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so the fields are set when subclass view
        // hooks run.
        getArgumentsFromFragment();

    }

    protected abstract void onRecordCreated();


    /**
     * Creates a record only when the element position equals the pager position, e.g. pager 2 and
     * element 2 creates one, element 3 does nothing. mControl is not set here; the
     * InitRecordHandler passed in fills it later. A PlatformException is logged and closes the
     * hosting activity.
     */
    protected void initRecordAndControlData() {
        try {
            if (mCurrentPagerPosition == mCurrentElementPosition) {
                mRecord = createRecord(mElement, new InitRecordHandler());
            }

        } catch (PlatformException ex) {
            mLogger.error(getActivity(), getString(R.string.error_global), ex);
            getActivity().finish();

        }
    }

    protected void initViewWithControlData() {
        // Does nothing until the handler has set mControl; layout errors are logged and not
        // rethrown.
        if (mControl != null) {

            try {
                initLayoutValue(mElement);

            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while initializing layout " + e.toString());
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A SessionException is only debug-logged. A PlatformException closes the activity. Any
        // other exception is wrapped and logged, opens the users screen and closes the activity.
        try {

            mRootView = inflater.inflate(getLayoutResourceId(), container, false);
            initOnCreateView();

        } catch (SessionException ex) {
            mLogger.debug(ex.getMessage(), ex);

        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();

        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(getActivity(), false));
            getActivity().finish();

        }

        // Null if inflation failed, since mRootView is only assigned after inflate succeeds.
        return mRootView;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        try {
            EMPTY_VALUE = getResources().getString(R.string.title_result);
            initOnActivityCreated();

            try {

                // Assigned after initOnActivityCreated returns, so on first creation mSession is
                // still null inside that hook.
                mSession = SessionApplication.getInstance();
            } catch (Exception ex) {
                mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), ex));
                startActivity(IntentHelper.getUsersIntent(getActivity(), false));
                getActivity().finish();
            }

        } catch (SessionException ex) {
            mLogger.debug(ex.getMessage(), ex);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();

        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(getActivity(), false));
            getActivity().finish();

        }
    }


    protected abstract void initOnActivityCreated() throws PlatformException;

    protected abstract int getLayoutResourceId();

    protected abstract void initOnCreateView() throws PlatformException;

    private void getArgumentsFromFragment() {
        // Without arguments nothing is read, and mTypeRecord stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mElement = (AbstractAuditedDataComponentEntity) bundle.getSerializable("FragmentElement");
            mRecord = (RecordViewBean) bundle.getSerializable("FragmentElementRecord");
            mCurrentPagerPosition = bundle.getInt("multi_pager_current_position");
            // Presence is tested with getSerializable because getInt alone would return 0 for a
            // missing key.
            if (getArguments().getSerializable("FragmentElementPosition") != null) {
                mCurrentElementPosition = getArguments().getInt("FragmentElementPosition");
            }
            // A child type-record id loads that type record from the database; otherwise the
            // session's current type record is used. A DatabaseException is only logged, leaving
            // mTypeRecord null.
            if (getArguments().get("ingredient_child_record") != null) {

                try {
                    mTypeRecord = TypeRecordDAO.getInstance().findById((getArguments().getLong("ingredient_child_record")));


                } catch (DatabaseException e) {
                mLogger.error(getActivity(), "Error while getting child typeRecord " + e.toString());

                }
            } else {
                mTypeRecord = SessionApplication.getInstance().getTypeRecord();


            }
        }
    }


    protected abstract RecordViewBean createRecord(AbstractAuditedDataComponentEntity mElement, InitRecordHandler mInitRecordHandler) throws PlatformException;

    /**
     * Returns the first CONTROL-phase control. The result is null for a null record or an empty or
     * null list. It throws only when that first entry is itself null.
     */
    protected ControlViewBean getControlFromRecord(RecordViewBean record) throws PlatformException {
        ControlViewBean control = null;
        if (record != null) {

            List<ControlViewBean> controls = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
            if (controls != null && !controls.isEmpty()) {
                control = controls.get(0);
                if (control == null) {
                    throw new PlatformException(CodeException.UI_NOT_NULL, "can not get control from record.");
                }
            }
        }
        return control;
    }

    /**
     * Requires non-null mControl and mRecord. The subclass's saveResponse runs first and supplies
     * the state. NumberFormatException, presumably from parsing input there, is rethrown as
     * UI_OBJECT_BAD_TYPE.
     */
    protected void updateControl()  throws PlatformException {

        try {

            ControlState state = saveResponse();

            mControl.setState(state);
            mControl.setEndDate(new Date());
            mControl.setUser(SessionApplication.getInstance().getUserLocal());
            // The entity is persisted and then filled back into mControl, so the view bean picks
            // up the stored values.
            Control controlInBase = mControl.create();

            ControlDAO.getInstance().createOrUpdate(controlInBase);
            mControl.fill(controlInBase);

            // A record without a tablet id is saved together with its controls; an existing one
            // goes through launchSaveRecords.
            if (mRecord.getIdOnTablet() == null) {
                mRecord = RecordHelper.addControlsAndSaveRecord(mRecord, true);
            } else {
                mRecord = RecordHelper.launchSaveRecords(mRecord);
            }

            // Re-read from the returned record so mControl refers to that record's control rather
            // than the pre-save bean.
            mControl = getControlFromRecord(mRecord);

            if (mFragmentDialogListener != null) {
                mFragmentDialogListener.onElementChange(mElement, mRecord);
            }


        } catch (DatabaseException e) {
            mLogger.error(getActivity(), "error during inserting data ", e);
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "error during inserting data ", e);


        } catch (NumberFormatException e) {
            mLogger.error(getActivity(), "value isn't a Number", new PlatformException(CodeException.STANDARD_EXCEPTION, "value isn't a Number", e));
            throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "value isn't a Number", e);
        }

    }
    /**
     * Same save sequence as updateControl, but the state comes from getDefrostingResponse instead
     * of the subclass. The record is saved first if it has no tablet id.
     */
    protected void updateControlWithDefrostingMode () throws PlatformException {
     try {
         checkIfRecordNeedToBeCreated();
         mControl.setState(getDefrostingResponse());
         mControl.setEndDate(new Date());
         mControl.setUser(SessionApplication.getInstance().getUserLocal());
         Control controlInBase = mControl.create();

         ControlDAO.getInstance().createOrUpdate(controlInBase);
         mControl.fill(controlInBase);

         if (mRecord.getIdOnTablet() == null) {
             mRecord = RecordHelper.addControlsAndSaveRecord(mRecord, true);
         } else {
             mRecord = RecordHelper.launchSaveRecords(mRecord);
         }

         mControl = getControlFromRecord(mRecord);

         if (mFragmentDialogListener != null) {
             mFragmentDialogListener.onElementChange(mElement, mRecord);
         }


     } catch (DatabaseException e) {
         mLogger.error(getActivity(), "error during validation temperature", e);
         throw new PlatformException(CodeException.STANDARD_EXCEPTION, "error during validation temperature", e);


     } catch (NumberFormatException e) {
         mLogger.error(getActivity(), "value isn't a Number", new PlatformException(CodeException.STANDARD_EXCEPTION, "value isn't a Number", e));
         throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "value isn't a Number", e);
     }

    }
    /**
     * Saves the record only when it has no tablet id yet, replacing mRecord with the returned
     * bean.
     */
    protected void checkIfRecordNeedToBeCreated  () throws PlatformException {
        if (mRecord.getIdOnTablet() == null) {
            mRecord = RecordHelper.launchSaveRecords(mRecord);
        }
    }

    /**
     * Reloads mControl from the record, then builds a MAINTENANCE response with a null value on a
     * fresh entity. It appends that response to mControl and fills mControl from the entity. The
     * returned state is always the SUCCESS state looked up by id.
     */
    private ControlState getDefrostingResponse()throws PlatformException {

        checkIfRecordNeedToBeCreated();
        mControl = getControlFromRecord(mRecord);
        Control controlToFill = mControl.create();
        ControlResponse controlResponse = ControlHelper.createOrUpdateResponse(controlToFill, null, TypeResponse.EnumTypeResponse.MAINTENANCE, true);
        updateControlWithControlResponse(controlResponse);
        mControl.fill(controlToFill);

        return ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());

    }


    protected abstract ControlState saveResponse() throws PlatformException;


    /**
     * Wraps the response in a view bean linked back to mControl and appends it. mControl and its
     * response list must be non-null.
     */
    protected void updateControlWithControlResponse(ControlResponse controlResponse) {
        ControlResponseViewBean controlResponseViewBean = new ControlResponseViewBean();
        controlResponseViewBean.fill(controlResponse);
        controlResponseViewBean.setControl(mControl);
        mControl.getResponses().add(controlResponseViewBean);
    }


    protected abstract void initLayoutValue(AbstractAuditedDataComponentEntity element) throws PlatformException;

    /**
     * Only a record that has a tablet id is deleted and replaced by a new createRecord call. The
     * listener is notified with a null record in every case that does not throw. If createRecord
     * throws, mRecord stays null and the error is only logged.
     */
    protected void reInitControl() {
        try {
            if (mRecord != null && mRecord.getIdOnTablet() != null) {


                Record recordJpa = mRecord.create();
                RecordDAO.getInstance().delete(recordJpa);
                mRecord = null;
                mRecord = createRecord(mElement, new InitRecordHandler());
            }
            if (mFragmentDialogListener != null) {
                mFragmentDialogListener.onElementChange(mElement, null);
            }

        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during validation temperature", e);
        }
    }

    public void setFragmentDialogListener(FragmentDialogListener mFragmentDialogListener) {
        this.mFragmentDialogListener = mFragmentDialogListener;
    }

    public void setDialogListener(IngredientFormFragmentDialog.OnIngredientActionsListener mDialogListener) {
        this.mDialogListener = mDialogListener;
    }

    /**
     * A Handler built with the no-arg constructor binds to the looper of the thread that creates
     * it. msg.obj must be a RecordViewBean or null, since other types fail the cast uncaught. It
     * sets only mControl, not mRecord.
     */
    protected class InitRecordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            try {

                mControl = getControlFromRecord((RecordViewBean) msg.obj);
                initViewWithControlData();

            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Erreur while retrieving record from Handler", e);
            }
        }

    }


}
