/*
 * Runs one barcode control step: it loads the control's stored barcode, shows it as the activity's
 * result text, and hosts a scanner child that is put into the barcode container 100 ms after each
 * onStart. On next, the barcode loses its parentheses and is decoded into GS1 elements. Those
 * elements are put in the session under this control's code and pushed into every control of the
 * session record. A BARCODE response with the string, plus the elements as JSON when decoding
 * worked, then goes to the listener. When the scanner finds no device, a not-found fragment
 * replaces it, and its reset action builds a new scanner and shows it again.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.service.processing.Gs1Element;
import com.seltaren.eezyandroidlib.service.processing.ProcessingBarCode;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarCodeInterpreterFragment extends EezyTraceFragment {
    private static final Logger mLogger = Logger.getLogger(BarCodeInterpreterFragment.class);
    /**
     * Tag given to the scanner each time showBarCodeScanFragment puts it into the barcode
     * container.
     */
    private final static String BARCODE_READER = "BARCODE_READER_FRAGMENT";
    private LinearLayout mHeader;
    private Button mBtnBarcodeManual;
    private TextView mBtnBarcodeList;
    /**
     * Built in initOnActivityCreated and again in reInitDeviceListAndService, and set to null by
     * the home listener after disconnect; startNotFoundFragment does nothing while it is null.
     */
    private BarCodeScannerFragment mBarCodeScannerFragment;
    private InputBarCodeFragment mInputBarCodeFragment;
    private BarcodeNotFoundFragment mBarCodeNotFoundFragment;
    /**
     * Rebuilt by each startNotFoundFragment call and handed to the new not-found fragment as its
     * reset action.
     */
    View.OnClickListener notFoundResetonClickListener;

    // fields which includes all data
    protected String mBarCode;
    /**
     * Holds the database copy of the record's type record, reloaded by id rather than taken from
     * the view bean.
     */
    private TypeRecord mTypeRecord;

    // populate frame
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_elementbarcode;
    }

    // initiate variable
    @Override
    protected void initOnCreateView() throws PlatformException {
        mBtnBarcodeManual = (Button) mRootView.findViewById(R.id.element_barcode_manual_btn);
        mBtnBarcodeList = (TextView) mRootView.findViewById(R.id.element_barcode_list_btn);
        mHeader = (LinearLayout) mRootView.findViewById(R.id.header);
    }

    // populate data
    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // Récupération de l'élement en bd ?
        mTypeControl = mControlViewBean.getTypeControl();
        if(mTypeControl == null){
            // The type is cached on the bean so getTitleFragment, which reads it from the bean,
            // finds it later.
            mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
            mControlViewBean.setTypeControl(mTypeControl);
        }
        // récupération du type record en bd
        mTypeRecord = mRecordViewBean.getTypeRecord();
        // Only the id of the bean's type record is used; the instance kept is the one the DAO
        // returns.
        mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());

        // Previous BARCODE response of this control, or null when none was saved; it is shown
        // through setResult below.
        mBarCode = (String) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.BARCODE);

        // pre-record actions
        if (mRecordViewBean.isInPreRecordPhase()) {
            // The manual entry action is wired only in pre-record; outside it the header holding
            // it is hidden.
            mBtnBarcodeList.setOnClickListener(mBtnBarcodeListClickListener);
            List<ControlViewBean> controls = mRecordViewBean.getControls();

            // if other componnent's value come from multiple typeRecords barcode fields
            if (SessionApplication.getInstance().getmBarcodeMap() != null && !SessionApplication.getInstance().getmBarcodeMap().second.isEmpty()) {
                // Example: this control has code "LOT" at position 2. A control at position 5
                // whose init expression contains "LOT" gets an empty response list, while one at
                // position 1 keeps its values. The match is a plain substring test.
                for (ControlViewBean cont : controls) {
                    // Si le grisée de cette élément est contituer par un des rootCode (ou tous) ont réinitialise leur valeur
                    if (cont.getInitExpression() != null && mTypeControl.getCode() != null && cont.getInitExpression().contains(mTypeControl.getCode())
                            && mControlViewBean.getPosition() < cont.getPosition()) {
                        //pre-initialisation à null des valeurs des control
                        cont.setControlResponses(new ArrayList<>());
                    }
                }
                // Sauvegarde en session les nouveau controle avec initialisation à null des controle dépendant de la nouvelle valeur barcode map
                mRecordViewBean.setControls(controls);
            }
        }

        // si on n'est pas pre_record
        if (!mRecordViewBean.isInPreRecordPhase()) {
            hideHeaderBar();
        }
        // Affichage de l'ancienne valeur
        setResult(mBarCode, false);

        // The scanner is created here but attached only in onStart. It gets the control bean under
        // the key "Control" and reaches back to this fragment as its parent.
        mBarCodeScannerFragment = new BarCodeScannerFragment();
        // When the bean is null the scanner gets no arguments at all.
        if (mControlViewBean != null) {
            Bundle args = new Bundle();
            args.putParcelable("Control", mControlViewBean);
            mBarCodeScannerFragment.setArguments(args);
        }
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        // Relies on the type control being set on the bean, which initOnActivityCreated ensures.
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // Null is returned when the subtitle is missing or made only of whitespace.
        if (mControlViewBean != null && mControlViewBean.getTypeControl() != null && mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) {
            return mControlViewBean.getTypeControl().getSubtitle();
        } else {
            return null;
        }
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    /**
     * With a code, the activity shows it with state true; with null, it shows the title_result
     * text with state false. The activity is updated only while it exists and is not finishing,
     * and the cast assumes a ProcessusActivity host. Every call in this file passes mustSave
     * false, so the listener is reached only through other callers.
     */
    protected void setResult(String codbare, boolean mustSave) {

        mBarCode = codbare;
        if (mBarCode != null) {
            if (getActivity() != null && !getActivity().isFinishing())
                ((ProcessusActivity) getActivity()).setResultTextWithState(mBarCode, true);

        } else {
            if (getActivity() != null && !getActivity().isFinishing())
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), false);
        }

        if (mustSave) {
            mListener.onItemSelected(mControlViewBean, this, getUpdateResponseBeans());
        }
    }

    // return list of updated response
    protected List<ResponseBean> getUpdateResponseBeans() {

        // Builds a single BARCODE response holding only barcode_string, without the parenthesis
        // stripping or barcode_json that the next listener adds.
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();

        // add barcode
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("barcode_string", mBarCode);
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.BARCODE, resp);
        responseBeans.add(responseBean);

        return responseBeans;
    }

    public void showBackHeaderBar() {

        if (mHeader != null) {
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeaderBar() {
        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new Record from the view bean on each call; if create throws, the error is logged
     * and null is returned.
     */
    public Record getCurrentRecord() {
        Record record = null;
        try {
            record = mRecordViewBean.create();
        } catch (PlatformException e) {
            mLogger.error("error during create record from recordBean ", e);
        }
        return record;
    }

    @Override
    public View.OnClickListener getNextCtrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no barcode, a toast shows the type's no-element message and nothing is
                // saved. If building that message throws a DatabaseException, it is only logged
                // and no toast appears.
                if (mBarCode == null) {
                    try {
                        Toast.makeText(getActivity(), TypeControlHelper.getNoElementMessage(mTypeControl), Toast.LENGTH_LONG).show();
                    } catch (DatabaseException e) {
                        mLogger.error("Error during getNoElementMessage", e);
                    }

                } else {
                    // Example: "(01)123(10)AB" becomes "0112310AB"; the stripped form is written
                    // back to mBarCode, so it is both decoded and saved.
                    mBarCode = mBarCode.replace("(", "");
                    mBarCode = mBarCode.replace(")", "");
                    List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
                    Map<String, Object> resp = new HashMap<String, Object>();
                    try {
                        String jsonDatas = null;
                        // A failure here or in the JSON write lands in the catch below, so the
                        // response still carries barcode_string but no barcode_json.
                        List<Gs1Element> results = ProcessingBarCode.decodeBarCode(getActivity().getApplicationContext(), mBarCode);
                        if (results != null && !results.isEmpty()) {

                            // stocké le résultat en session in order to extract value used in
                            // child elements
                            Pair<String, List<Gs1Element>> barcodeMap = new Pair<String, List<Gs1Element>>(mTypeControl.getCode(), results);

                            // add to session
                            SessionApplication.getInstance().setmBarcodeMap(barcodeMap);

                            // extract for each the initexpression list of typeID
                            List<ControlViewBean> controls = SessionApplication.getInstance().getRecord().getControls();
                            // Every control of the session record is passed through, not only the
                            // ones after this one, together with the elements, this code and the
                            // control's user.
                            for (ControlViewBean cont : controls) {
                                ControlHelper.fillControlsWithBarCodeMap(results, cont, mTypeControl.getCode(), mControlViewBean.getUser());
                            }

                            // Write barcords to json
                            ObjectMapper jackMapper = new ObjectMapper();
                            // Jackson writes the element list as a JSON array string, which is
                            // stored under barcode_json.
                            jsonDatas = jackMapper.writeValueAsString(results);
                        }
                        //add to mllle bean to save then in bdd
                        if (jsonDatas != null)
                            resp.put("barcode_json", jsonDatas);
                    } catch (Exception e) {
                        mLogger.error("error during decode barcode", new PlatformException(CodeException.STANDARD_EXCEPTION,
                                "error during decode barcode : " + mBarCode, e));
                    }
                    // The string is stored whether decoding succeeded or not.
                    resp.put("barcode_string", mBarCode);
                    responseBeans.add(new ResponseBean(true, TypeResponse.EnumTypeResponse.BARCODE, resp));

                    // With no listener, nothing is saved and the step does not advance.
                    if (mListener != null) {

                        mListener.onItemSelected(mControlViewBean, BarCodeInterpreterFragment.this, responseBeans);
                        // Between saving and advancing, one back stack entry is popped, but only
                        // when more than two are present.
                        if (getFragmentManager().getBackStackEntryCount() > 2) {
                            getFragmentManager().popBackStackImmediate();
                        }
                        mListener.onNextClicked();
                    }
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Handler posts to the thread running onStart. Each start schedules one delayed call
        // that replaces the container with the current scanner.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Do something after 100ms
                showBarCodeScanFragment();
            }
        }, 100);
    }

    @Override
    public View.OnClickListener getHomeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner is disconnected and dropped before home is reported, so
                // startNotFoundFragment has no effect until a new scanner is built.
                if (mBarCodeScannerFragment != null) {
                    mBarCodeScannerFragment.disconnect();
                    mBarCodeScannerFragment = null;
                }
                mListener.onHomeClicked();
                if (getFragmentManager().getBackStackEntryCount() > 2) {
                    getFragmentManager().popBackStackImmediate();
                }
                // The header is made visible again only when a listener is set.
                if (mListener != null) {
                    showBackHeaderBar();
                }
            }
        };
    }

    public String getBarCode() {
        return mBarCode;
    }

    /**
     * The scanner child uses this manual button as its own scan button, so it can hide it.
     */
    public Button getScanButton() {
        return mBtnBarcodeManual;
    }

    public BarCodeScannerFragment getmBarCodeScannerFragment() {
        return mBarCodeScannerFragment;
    }

    // click on manual barcode saisie
    private final View.OnClickListener mBtnBarcodeListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The manual input fragment gets this fragment as target. It goes into the container
            // through this fragment's manager, on the back stack, under the tag that
            // startNotFoundFragment checks.
            mInputBarCodeFragment = new InputBarCodeFragment();
            mInputBarCodeFragment.setTargetFragment(BarCodeInterpreterFragment.this, 0);
            getFragmentManager().beginTransaction().replace(R.id.container_barcode, mInputBarCodeFragment, "BARCODE_MANUAL_INPUT_FRAGMENT")
                    .addToBackStack(null).commit();
            hideHeaderBar();
        }
    };

    public void startNotFoundFragment() {
        // The not-found screen appears only when a scanner exists but is not connected, the
        // activity is alive, manual input is not showing and the container view exists.
        if (mBarCodeScannerFragment != null && !mBarCodeScannerFragment.isConnected() && getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null) {
            if (getFragmentManager().findFragmentByTag("BARCODE_MANUAL_INPUT_FRAGMENT") == null && mRootView != null && mRootView.findViewById(R.id.container_barcode) != null) {
                // The manual button stays hidden while the not-found screen is up;
                // reInitDeviceListAndService shows it again.
                mBtnBarcodeManual.setVisibility(View.GONE);
                mBarCodeNotFoundFragment = new BarcodeNotFoundFragment();
                notFoundResetonClickListener = setNotFoundListner();
                mBarCodeNotFoundFragment.setOnClick(notFoundResetonClickListener);
                // Above API 19 the child manager is used, otherwise this fragment's own manager.
                // commitAllowingStateLoss lets the swap run after state is saved without throwing.
                if (Build.VERSION.SDK_INT > 19) {
                    if (getActivity() != null && !getActivity().isFinishing() && getChildFragmentManager() != null && mRootView != null && mRootView.findViewById(R.id.container_barcode) != null) {
                        getChildFragmentManager().beginTransaction().replace(R.id.container_barcode, mBarCodeNotFoundFragment, "blueThermNotFounded").commitAllowingStateLoss();
                    }
                } else {
                    if (getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null && mRootView != null && mRootView.findViewById(R.id.container_barcode) != null) {
                        getFragmentManager().beginTransaction().replace(R.id.container_barcode, mBarCodeNotFoundFragment, "blueThermNotFounded").commitAllowingStateLoss();
                    }
                }
            }
        }
    }


    /**
     * Each call makes a new listener whose click rebuilds and shows the scanner.
     */
    private View.OnClickListener setNotFoundListner() {
        View.OnClickListener resetonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reInitDeviceListAndService();
            }
        };
        return resetonClickListener;
    }

    private void reInitDeviceListAndService() {
        if (getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null && mRootView != null && mRootView.findViewById(R.id.container_barcode) != null) {
            mBtnBarcodeManual.setVisibility(View.VISIBLE);
            // Unlike initOnActivityCreated, the bean is put under "Control" without checking it
            // for null.
            mBarCodeScannerFragment = new BarCodeScannerFragment();
            Bundle args = new Bundle();
            args.putParcelable("Control", mControlViewBean);
            mBarCodeScannerFragment.setArguments(args);
            showBarCodeScanFragment();
        }
    }

    private void showBarCodeScanFragment() {
        // Replacing the container removes whatever it held, such as the not-found fragment; the
        // same API split as in startNotFoundFragment applies.
        if (Build.VERSION.SDK_INT > 19) {
            if (getActivity() != null && !getActivity().isFinishing() && getChildFragmentManager() != null && mRootView != null && mRootView.findViewById(R.id.container_barcode) != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.container_barcode, mBarCodeScannerFragment, BARCODE_READER).commitAllowingStateLoss();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null && mRootView != null && mRootView.findViewById(R.id.container_barcode) != null) {
                getFragmentManager().beginTransaction().replace(R.id.container_barcode, mBarCodeScannerFragment, BARCODE_READER).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Read by the scanner child to learn the phase of the current record.
     */
    public boolean isInPreRecordPhase() {
        return mRecordViewBean.isInPreRecordPhase();
    }
}
