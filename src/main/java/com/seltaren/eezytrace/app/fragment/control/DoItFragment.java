/*
 * Presents a two-choice control, labelled with the value_fait and value_non_fait strings, and
 * records the answer as a BOOLEAN response. initOnActivityCreated resolves the type control, lays
 * out the optional description, wires the buttons only while the record is open, and restores any
 * stored answer. The click handler toggles the selection and either sends the answer through
 * updateControl or clears it through reInitControl. setResult then mirrors that state on the
 * ProcessusActivity.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class DoItFragment extends EezyTraceFragment {

	private static final Logger mLogger = Logger.getLogger(DoItFragment.class);

	private LinearLayout mButtonsLayout;
	private Button mValuesOK;
	private Button mValuesKO;
	
	private LinearLayout mDescriptionLayout;
    private TextView mDescriptionTypeRecord;
    
    private TypeControl mTypeControl;
    
    private String mInputValue = null;
    
    @Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_doit;
	}
	
	@Override
	protected boolean hideResultLayout() {
		return false;
	}
    
    @Override
    protected void initOnCreateView() throws PlatformException {
    	mButtonsLayout = (LinearLayout) mRootView.findViewById(R.id.buttonsLayout);
    	mValuesOK = (Button) mRootView.findViewById(R.id.valuesOK);
    	mValuesKO = (Button) mRootView.findViewById(R.id.valuesKO);
    	mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
    	mDescriptionTypeRecord = (TextView) mRootView.findViewById(R.id.descriptionTypeRecord);
    }
	
	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// When the bean lacks its type control, it is loaded through ControlDAO by the tablet id
		// and stored back on the bean, which getTitleFragment and getSubtitleFragment read.
		mTypeControl = mControlViewBean.getTypeControl();
		if (mTypeControl == null) {
			mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
			mControlViewBean.setTypeControl(mTypeControl);
		}
		
		// With a non-blank description, the buttons are placed side by side with zero width and
		// full height next to the now visible description. Otherwise the layout's default
		// arrangement stays.
		if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty()) {
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsOK = (LinearLayout.LayoutParams) mValuesOK.getLayoutParams();
            paramsOK.width = 0;
            paramsOK.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mValuesOK.setLayoutParams(paramsOK);
            LinearLayout.LayoutParams paramsKO = (LinearLayout.LayoutParams) mValuesKO.getLayoutParams();
            paramsKO.width = 0;
            paramsKO.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mValuesKO.setLayoutParams(paramsKO);
            mDescriptionTypeRecord.setText(mTypeControl.getDescription());
        }
		
		// On a finished or finalizing record the buttons get no listener, so the stored answer is
		// shown but cannot be changed.
		if (!mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
            mValuesOK.setOnClickListener(mClickedHandler);
            mValuesKO.setOnClickListener(mClickedHandler);
        }

        // On vérifie si l'enregistrement a déjà une réponse pour ce contrôle
        Boolean response = null;
        // Restores the selection from a stored BOOLEAN response. With none, response stays null
        // and setResult shows the placeholder.
        if ((mControlViewBean.getResponses() != null) && !mControlViewBean.getResponses().isEmpty()) {
        	response = (Boolean) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.BOOLEAN);
           	if(response != null){
           		mValuesOK.setSelected(response);
           		mValuesKO.setSelected(!response);
            }
        }

        setResult(response);
	}
	
	@Override
	protected String getTitleFragment() {
		return mControlViewBean.getTypeControl().getName();
	}
	
	@Override
	protected String getSubtitleFragment() throws PlatformException {
		return(mControlViewBean != null && mControlViewBean.getTypeControl() != null &&
				mControlViewBean.getTypeControl().getSubtitle() != null && 
				!mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()
				? mControlViewBean.getTypeControl().getSubtitle() : null);
	}
	
	@Override
	protected boolean showFooterBar() {
		return true;
	}

    /**
     * Shared by both buttons; the tapped view's tag tells which one was pressed.
     */
    private View.OnClickListener mClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Any tag other than the value_fait string, compared ignoring case, counts as the
            // negative answer.
            Boolean conforme = false;
            final String valueSelect = view.getTag().toString();
            if (valueSelect.equalsIgnoreCase(getString(R.string.value_fait))) {
                conforme = true;
            }
            
            // Tapping the button that is already selected deselects it, resets the control and
            // leaves conforme null. Example: with OK selected, tapping KO falls to the else
            // branch, which selects KO, deselects OK and sends false.
            if (conforme && mValuesOK.isSelected()) {
    			mValuesOK.setSelected(false);
    			conforme = null;
                // On réinitialise les réponses du contrôle
                reInitControl();
    		} else if (!conforme && mValuesKO.isSelected()) {
    			mValuesKO.setSelected(false);
    			conforme = null;
                // On réinitialise les réponses du contrôle
                reInitControl();
    		} else {
            	mValuesOK.setSelected(conforme);
            	mValuesKO.setSelected(!conforme);
            	// On transmet la réponse au contrôle
                updateControl(conforme);
    		}
            
            setResult(conforme);
        }
    };
    
    /**
     * null shows the title_result placeholder with the state argument false. true shows
     * value_fait, and false shows value_non_fait and also sets the first and third result flags.
     */
    private void setResult(Boolean conforme) {
        if (conforme == null) {
        	if(getActivity() != null && !getActivity().isFinishing()) {
        		((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), false);
	        }
        } else if (conforme) {
        	if(getActivity() != null && !getActivity().isFinishing()) {
        		((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_fait), true);
	        }
        } else {
        	if(getActivity() != null && !getActivity().isFinishing()) {
        		((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_non_fait), true);
        		((ProcessusActivity) getActivity()).setResultTextStates(true, false, true);
	        }
        }
    }
    
    /**
     * Sends one BOOLEAN response flagged false with a null value, which the listener receives in
     * place of an answer.
     */
    protected void reInitControl() {
		ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.BOOLEAN, null);
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>(); 
		responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
    
    /**
     * Sends one BOOLEAN response flagged true that carries the chosen value.
     */
    protected void updateControl(boolean conforme) {
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.BOOLEAN, conforme);
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>(); 
		responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
