/*
 * Lists control elements whose numeric value is a day offset and turns the chosen one into a date:
 * today with the time removed, plus that many days. A click shows the date through
 * ProcessusActivity and sends both the date and the chosen element to mListener. loadListElements
 * restores a previously stored choice and shows its stored date instead of recomputing it.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.AdapterView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.DlvRetailListAdapter;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DlvRetailListFragment extends ControlElementListFragment {

	private SimpleDateFormat mDateFormat;

	/**
	 * The last element sent by a click. It is cleared by a repeat click and left null by
	 * loadListElements, so clicking a restored element again is treated as a new selection.
	 */
	private ControlElement mControlElementSelected;

	@Override
	protected List<ControlElement> getControlElements() throws DatabaseException {
		return(ControlElementDAO.getInstance().findByControlElementList(mControlElementList, "value"));
	}

	@Override
	protected int getItemLayoutResourceId() {
		return R.layout.listitem_dlv_retail_list;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	// On vérifie si l'élément est déjà sélectionné
	        	ControlElement controlElement = simpleChoiceAdapter.getItem(position);
	        	// A click on the element already held in mControlElementSelected, or on a null
	        	// item, only clears the field. The adapter selection and the stored responses
	        	// stay, and the next click on that element is handled as a new choice.
	        	if((controlElement != null) && (!controlElement.equals(mControlElementSelected))){
	        		simpleChoiceAdapter.setSelectedPosition(Integer.valueOf(position));
		            mListView.setItemChecked(position, true);
		            
		            // On affiche le résultat
		            Calendar calendar = GregorianCalendar.getInstance();
		            calendar = TimeHelper.setCalendarWithoutTime(calendar);
		            // A null value leaves the date at today. Example: a value of 7 gives today
		            // plus 7 days, and a negative value moves the date back.
		            if(controlElement.getValue() != null){
		            	calendar.add(Calendar.DAY_OF_YEAR, controlElement.getValue().intValue());
		            }
		            
		            setResult(calendar.getTime());
		            
		            // On met à jour le contrôle
		            updateControl(controlElement, calendar.getTime());
		            
		            mControlElementSelected = controlElement;
	        	}else{
	        		mControlElementSelected = null;
	        	}
	        }
	    };
	}
	
	@Override
	protected void loadListElements() throws PlatformException {
		// Created before any setResult call, since both overloads format through it.
		mDateFormat = new SimpleDateFormat(getString(R.string.date_short_format), Locale.getDefault());
		
		simpleChoiceAdapter = new DlvRetailListAdapter(getActivity(), getItemLayoutResourceId(), mListElements);
		mListView.setAdapter(simpleChoiceAdapter);
		
		// On initialise la liste d'éléments sélectionnés
		mControlElements = new ArrayList<ControlElement>();
		
		// On sélectionne le (1er) élément déjà choisi
		if((mControlResponseList != null) && !mControlResponseList.isEmpty()){
			mControlElements.add(mControlResponseList.get(0).getControlElement());
			int position = simpleChoiceAdapter.getPosition(mControlResponseList.get(0).getControlElement());
			// On récupère la date du contrôle
			Date date = (Date) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.DATE);
			// On affiche cette date
			setResult(date);
			simpleChoiceAdapter.setSelectedPosition(Integer.valueOf(position));
		}
	}
	
	@Override
	protected void setResult(List<ControlElement> ctrlEltList){
		// Uses the first element only. Unlike the click path it keeps the current time of day,
		// which the short date format does not show. An empty or null list shows the title_result
		// placeholder.
		if((ctrlEltList != null) && (ctrlEltList.size() > 0)){
			Calendar calendar = GregorianCalendar.getInstance();
            if(ctrlEltList.get(0).getValue() != null){
            	calendar.add(Calendar.DAY_OF_YEAR, ctrlEltList.get(0).getValue().intValue());
            }
        	if(getActivity() != null && !getActivity().isFinishing()) {
	        	((ProcessusActivity) getActivity()).setResultTextWithState(mDateFormat.format(calendar.getTime()), true);
	        }
		}else{
			if(getActivity() != null && !getActivity().isFinishing()) {
	        	((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), true);
	        }
		}
	}
	
	private void setResult(Date date) {
		if(getActivity() != null && !getActivity().isFinishing()) {
        	((ProcessusActivity) getActivity()).setResultTextWithState(mDateFormat.format(date), true);
        }
	}
	
	
	/**
	 * Sends two responses in this order: the date converted by FormaterHelper.getUTCDate as DATE,
	 * then the element itself as CTRL_ELEMENT.
	 */
	protected void updateControl(ControlElement controlElement, Date date) {
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, FormaterHelper.getUTCDate(date));
		ResponseBean responseBean2 = new ResponseBean(true, TypeResponse.EnumTypeResponse.CTRL_ELEMENT, controlElement);
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>(); 
		responseBeans.add(responseBean);
		responseBeans.add(responseBean2);
		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}
}
