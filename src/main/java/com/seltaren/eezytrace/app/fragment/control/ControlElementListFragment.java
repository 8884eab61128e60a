/*
 * Shows the elements of a control's element list in a ListView and lets the user pick one, or
 * several when the type control's format is CONTROL_ELEMENT_MULTIPLE, reporting each pick or
 * unpick to mListener as ResponseBean lists. initOnActivityCreated loads the type control and its
 * list and adds an "add element" footer while the record is open and the list allows additions.
 * loadListElements then builds the matching adapter and restores saved responses as the selection.
 * Clicks update the adapter selection and call updateControl or reinitControl, after which
 * setResult refreshes the result text in ProcessusActivity. Labels typed in AddNewElementDialog
 * are saved as new elements, reported and inserted into the list.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.ControlElementListsAdapter;
import com.seltaren.eezytrace.app.adapter.ControlElementListsMultipleAdapter;
import com.seltaren.eezytrace.app.fragment.dialog.AddNewElementDialog;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.ElementHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class ControlElementListFragment extends EezyTraceFragment {

	private final static Logger mLogger = Logger.getLogger(ControlElementListFragment.class);
	
	/**
	 * Only ever set to true, in loadListElements; it chooses which adapter is built and which
	 * branch of the click listener runs.
	 */
	private boolean mMultipleChoices = false;
	
	/**
	 * Copied from the type control in loadListElements; when true, clicks on the single-choice
	 * list never clear the selection.
	 */
	private boolean mMandatory;
	
	protected ListView mListView;
	/**
	 * All elements of the list as read from the database; re-read on each addListElement.
	 */
	protected List<ControlElement> mListElements;
	/**
	 * The current selection. The single-choice paths clear it before adding, so there it holds at
	 * most one element; in multiple mode it is replaced by the adapter's selected list after each
	 * click.
	 */
	protected List<ControlElement> mControlElements;
	/**
	 * Responses already saved for this control, used to restore the selection; stays null when the
	 * type control has no element list.
	 */
	protected List<ControlResponseViewBean> mControlResponseList;
	
	protected TypeControl mTypeControl;
	protected ControlElementList mControlElementList;
	protected ControlElementListsAdapter simpleChoiceAdapter;

	private ControlElementListsMultipleAdapter multipleChoiceAdapter;
	
	private View mFooterList;
	
	private AddNewElementDialog mAddNewElementDialog;
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_element_list;
	}
	
	protected int getItemLayoutResourceId() {
		return R.layout.listitem_ctrl_elementlist;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		mListView = (ListView) mRootView
				.findViewById(R.id.listElement);
	}

	@Override
	protected boolean hideResultLayout() {
		return false;
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// The element list read from the type control may be null, and every later use checks for
		// that.
		mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
		mControlElementList = mTypeControl.getControlElementList();
		
		((ProcessusActivity) getActivity()).setResultTextWithState(
				getString(R.string.title_result), false);
		// Clicks and the footer are wired only while the record is neither finished nor being
		// finalized, so a closed record shows a list that ignores taps.
		if(mRecordViewBean != null){
			if(!mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
				mListView.setOnItemClickListener(getOnItemClickListener());
				if(mControlElementList != null){
					if(mControlElementList.isAddElement()) {
						mFooterList = mInflater.inflate(R.layout.listitem_footer_elementlist, mListView, false);
						final TextView textView = (TextView) mFooterList.findViewById(R.id.newElementName);
						textView.setText(getString(R.string.add_element));
						mFooterList.setOnClickListener(mFooterClickListener);
						// The footer row sits below the items and opens the add dialog through
						// mFooterClickListener.
						mListView.addFooterView(mFooterList, null, true);
					}
				}
			}
		}
		if(mControlElementList != null){
			mListElements = getControlElements();
			// Raw cast so the generic responses can be read as ControlResponseViewBean items.
			mControlResponseList = (List) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.CTRL_ELEMENT);
		}
		// Gives the adapters a non-null list even when there is no element list or the lookup
		// returned null.
		if(mListElements == null) {
			mListElements = new ArrayList<ControlElement>();
		}
		loadListElements();
	}

	protected List<ControlElement> getControlElements() throws DatabaseException {
		return ControlElementDAO.getInstance().findByControlElementList(mControlElementList);
	}

	protected void loadListElements() throws PlatformException {
		mMandatory = mTypeControl.isMandatory();

		if (mTypeControl.getFormat().compareTo(
				EnumFormat.CONTROL_ELEMENT_MULTIPLE) == 0) {
			mMultipleChoices = true;
		}
		
		// Fresh selection on each load; both branches below rebuild it from the saved responses.
		mControlElements = new ArrayList<ControlElement>();
		if(mControlElementList != null) {
			if (!mMultipleChoices) {
				simpleChoiceAdapter = new ControlElementListsAdapter(getActivity(), getItemLayoutResourceId(), mListElements);
				mListView.setAdapter(simpleChoiceAdapter); 
				if(mControlResponseList != null && !mControlResponseList.isEmpty()){
					// Single choice restores only the first saved response; any further ones are
					// ignored.
					mControlElements.add(mControlResponseList.get(0).getControlElement());
					int position = simpleChoiceAdapter.getPosition(mControlResponseList.get(0).getControlElement());
					setResult(mControlElements);
					simpleChoiceAdapter.setSelectedPosition(position);
					// The restored element is reported again through updateControl, so the
					// listener receives it on every load.
					updateControl(mControlResponseList.get(0).getControlElement());
				}
			} else {
				multipleChoiceAdapter = new ControlElementListsMultipleAdapter(getActivity(), getItemLayoutResourceId(), mListElements);
				mListView.setAdapter(multipleChoiceAdapter); 
				if(mControlResponseList != null && !mControlResponseList.isEmpty()){
					for(ControlResponseViewBean controlResponseViewBean : mControlResponseList) {
						mControlElements.add(controlResponseViewBean.getControlElement());
					}
				}
				// Called even with no saved responses, which then shows the multiple-choice prompt
				// text.
				setResult(mControlElements);
				multipleChoiceAdapter.setSelectedPosition(mControlElements);
			}
		}
		
		// The dialog is created even when no footer was added, so mElementDialogListener is always
		// in place.
		mAddNewElementDialog = new AddNewElementDialog();
		mAddNewElementDialog.setElementDialogListener(mElementDialogListener);
	}

	protected void addListElement(ControlElement controlElement) throws PlatformException {
		// Re-reads the list so the element just saved by createControlElement is present; its
		// index in that list is used as the adapter insert position and, for single choice, as the
		// selected row.
		mListElements = getControlElements();
		if(!mMultipleChoices){
			mControlElements.clear();
		}
		mControlElements.add(controlElement);
		if(!mMultipleChoices){
			simpleChoiceAdapter.insert(controlElement, mListElements.indexOf(controlElement));
			simpleChoiceAdapter.setSelectedPosition(mListElements.indexOf(controlElement));
		}else{
			multipleChoiceAdapter.insert(controlElement, mListElements.indexOf(controlElement));
			multipleChoiceAdapter.setSelectedPosition(mControlElements);
		}
		setResult(mControlElements);
	}

	@Override
	protected String getTitleFragment() {
		return mTypeControl.getName();
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException {
		if (mTypeControl != null && mTypeControl.getSubtitle() != null
				&& !mTypeControl.getSubtitle().trim().isEmpty()) {
			return mTypeControl.getSubtitle();
		}
		return null;
	}

	@Override
	protected boolean showFooterBar() {
		return true;
	}
	/**
	 * Multiple choice lists the first three labels and counts the rest, for example A, B, C, D, E
	 * gives "A, B, C,  ( +2 )", while A, B gives "A, B" after the trailing ", " is cut. Single
	 * choice shows the first label, and an empty list restores the default title.
	 */
	protected void setResult(List<ControlElement> ctrlEltList) {
		if(mMultipleChoices){
			if (ctrlEltList != null && ctrlEltList.size() > 0) {
				String result = "";
				int nb = 0;
				for (final ControlElement element : ctrlEltList) {
					if (ctrlEltList.indexOf(element) < 3) {
						result += element.getLabel() + ", ";
					} else {
						nb++;
					}
				}
				if (nb > 0) {
					result += " ( +" + nb + " )";
				} else {
					result = result.substring(0, result.length() - 2);
				}

				// The activity checks keep a gone or finishing activity from being updated, since
				// this runs from click and dialog callbacks.
				if(getActivity() != null && !getActivity().isFinishing()){
					((ProcessusActivity) getActivity())
					.setResultTextWithState(result, true);
				}
			} else {
				if(getActivity() != null && !getActivity().isFinishing()){
					((ProcessusActivity) getActivity())
					.setResultTextWithState(
							getString(R.string.ctrl_element_multiple),
							false);
				}
			}
		}else{
			if (ctrlEltList != null && ctrlEltList.size() > 0) {
				if(getActivity() != null && !getActivity().isFinishing()){
					((ProcessusActivity) getActivity())
					.setResultTextWithState(ctrlEltList.get(0).getLabel(), true);
				}

			} else {
				if(getActivity() != null && !getActivity().isFinishing()){
					((ProcessusActivity) getActivity())
					.setResultTextWithState(
							getString(R.string.title_result),
							false);
				}
			}
		}

	}

	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Emptied on each click; every branch below rebuilds it before setResult runs.
				mControlElements.clear();
				if(!mMultipleChoices){
					if(simpleChoiceAdapter != null){
						ControlElement ctrlElt = simpleChoiceAdapter
								.getItem(position);

						simpleChoiceAdapter.setSelectedPosition(position);
						mListView.setItemChecked(position, true);

						try {
							// Saved responses are read again on each click, so the comparison
							// below uses what is stored now rather than what was loaded at start.
							List<ControlResponseViewBean> tmpResponses = (List) ControlHelper
									.getResponse(mControlViewBean,
											TypeResponse.EnumTypeResponse.CTRL_ELEMENT);
							// Mandatory: the clicked element always becomes the selection, and a
							// click on the element already saved sends nothing to the listener.
							if (mMandatory) {
								simpleChoiceAdapter.setSelectedPosition(position);
								v.setSelected(true);
								mControlElements.clear();
								mControlElements.add(ctrlElt);
								if (tmpResponses != null && tmpResponses.size() > 0) {
									if (!tmpResponses.get(0).getControlElement()
											.equals(ctrlElt)) {
										updateControl(ctrlElt);
									}
								} else {
									updateControl(ctrlElt);
								}

							} else {
								// Optional: a click on the saved element deselects it and
								// withdraws its response through reinitControl; any other element
								// becomes the new selection.
								if (tmpResponses != null && tmpResponses.size() > 0) {
									if (tmpResponses.get(0).getControlElement().equals(
											ctrlElt)) {
										simpleChoiceAdapter.setSelectedPosition(null);
										mControlElements.remove(ctrlElt);
										mControlElements.clear();
										reinitControl(ctrlElt);

									} else {
										v.setSelected(true);
										simpleChoiceAdapter.setSelectedPosition(position);
										mControlElements.add(ctrlElt);
										updateControl(ctrlElt);
									}
								} else {
									v.setSelected(true);
									mControlElements.add(ctrlElt);
									updateControl(ctrlElt);
								}
							}
						} catch (PlatformException e) {
							mLogger.error("Error during update control", e);
						}
					}
				}else{
					if(multipleChoiceAdapter != null){
						try {
							ControlElement ctrlElt = multipleChoiceAdapter
									.getItem(position);
							// Holds the element's state after the toggle, which decides whether it
							// is reported or withdrawn.
							Boolean isSelected = multipleChoiceAdapter.toggleSelected(ctrlElt);
							mControlElements.clear();
							mControlElements  = multipleChoiceAdapter
									.getSelectedElements();
							// When a mandatory toggle leaves nothing selected, the toggle is
							// undone and nothing is sent to the listener.
							if (mMandatory) {
								if(mControlElements !=null && mControlElements.size()>0){
									// toggleSelected already done
									if(isSelected){
										updateControl(ctrlElt);
									}else{
										reinitControl(ctrlElt);
									}
								}else{
									// a mandatory control keeps at least one element selected
									multipleChoiceAdapter.toggleSelected(ctrlElt);
								}
							}else{

								if(isSelected){
									updateControl(ctrlElt);
								}else{
									reinitControl(ctrlElt);
								}
								
							}
							// Read again after a possible undo, so setResult shows the adapter's
							// final selection.
							mControlElements.clear();
							mControlElements  = multipleChoiceAdapter
									.getSelectedElements();

						} catch (PlatformException e) {
							mLogger.error("Error during update control", e);
						}
					}
				}
				setResult(mControlElements);
			}
		};
	}

	private void showDialogAddNewElement() {
		// Above KITKAT the dialog is shown through the child fragment manager, otherwise through
		// this fragment's own manager.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			mAddNewElementDialog.show(getChildFragmentManager(), "AddNewElementDialog");
		} else{
			mAddNewElementDialog.show(getFragmentManager(), "AddNewElementDialog");
		}
	}
	
	/**
	 * Wraps one element in a ResponseBean built with true and CTRL_ELEMENT and passes it to the
	 * listener with this fragment and the current control view bean.
	 */
	private void updateControl(ControlElement controlElement)
			throws PlatformException {
		final ResponseBean responseBean = new ResponseBean(true,
				TypeResponse.EnumTypeResponse.CTRL_ELEMENT, controlElement);

		final List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		responseBeans.add(responseBean);

		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}

	private AddNewElementDialog.ElementDialogListener mElementDialogListener = new AddNewElementDialog.ElementDialogListener() {
		
		@Override
		public void onElemendAdded(String element) {
			try {
				if(element != null && !element.isEmpty()){
					ControlElement ctrlelt = createControlElement(element);
					if(ctrlelt != null){
						updateControl(ctrlelt);
						addListElement(ctrlelt);
					}
				}
			} catch (DatabaseException e) {
				// Database failures are only logged at debug level and no element is reported or
				// added.
				mLogger.debug(getActivity(), "error creating control element " + e.toString());
			} catch (PlatformException e) {
				mLogger.error("can't refresh listview",e);
			}
		}
	};
	
	private final View.OnClickListener mFooterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDialogAddNewElement();
		}
	};
	/**
	 * Returns null when the session has no site, so the caller neither reports nor lists anything;
	 * otherwise the element is saved before it is returned.
	 */
	private ControlElement createControlElement(String label) throws DatabaseException {
		Site site = SessionApplication.getInstance().getSite();
		ControlElement controlElement = null;
		if(site != null){
			controlElement = ElementHelper.createControlElement(label,
					mControlElementList, SessionApplication.getInstance().getSite().getClient());
			ControlElementDAO.getInstance().createOrUpdate(controlElement);
		}
		return controlElement;
	}
	
	/**
	 * Finds the saved response for the element, the last match if there are several, and sends the
	 * listener a ResponseBean built with false that carries the ControlResponse from create().
	 * When no saved response matches, nothing is sent; platform errors are logged and not
	 * rethrown.
	 */
	protected void reinitControl(ControlElement controlElement) throws DatabaseException {
		try {
			final List<ControlResponseViewBean> tmpResponses = (List) ControlHelper
					.getResponse(mControlViewBean,
							TypeResponse.EnumTypeResponse.CTRL_ELEMENT);
			ControlResponseViewBean response = null;
			if (tmpResponses != null && tmpResponses.size() > 0) {
				for(ControlResponseViewBean resp : tmpResponses){
					if(resp.getControlElement().equals(controlElement)){
						response = resp;
					}
				}
			}
			if(response != null){
				final ResponseBean responseBean = new ResponseBean(false, null, null);
				final ControlResponse controlResponse = response.create();
				responseBean.setControlResponse(controlResponse);
				List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
				responseBeans.add(responseBean);
				mListener.onItemSelected(mControlViewBean, this, responseBeans);
			}
		} catch (PlatformException e) {
			mLogger.error(getActivity(), "Error during deleting control", e);
		}
	}
}
