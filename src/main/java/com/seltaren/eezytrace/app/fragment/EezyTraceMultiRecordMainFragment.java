/*
 * Builds the screen that closes several records at once for the type record held by
 * SessionApplication. initUi reads that type record and its control-phase type control, fills the
 * title bar and help button, and adds tabs to the custom tab host: a filter tab first when more
 * than one filter applies, then a tab for the multi-element fragment class picked by
 * TypeControlHelper. Child fragments hand data back through onReturnMap or onReturnList, and the
 * footer's terminate button consumes it. For product trackings it closes each one; otherwise it
 * finishes each record and sends non-conformities to a corrective-actions dialog before popping
 * the back stack. Shared state such as the filter, the section and the element lists lives in
 * SessionApplication.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.fragment.control.preRecord.EezytraceFilterListMultiFragment;
import com.seltaren.eezytrace.app.fragment.dialog.MultiActionsCorrectivesDialogFragment;
import com.seltaren.eezytrace.app.fragment.multi.ProductTrackingFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.fragment.utils.IMultiFragmentListener;
import com.seltaren.eezytrace.app.helper.ProductTrackingHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.app.widget.EezyTraceCustomTab;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.HelpLayout;
import com.seltaren.eezytrace.beans.MultiRecordConformityLevelActionCorrective;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.beans.todo.TodoClose;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.ged.NodeService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * a {@link EezyTraceFragment} subclass use to manage multi record.
 * 
 */
public class EezyTraceMultiRecordMainFragment extends EezyTraceFragment implements IMultiFragmentListener,MultiActionsCorrectivesDialogFragment.OnCloseMultiRecordsListener,TabHost.OnTabChangeListener, EezyTraceCustomTab.OnTabChangedListener{

	private final static Logger mLogger = Logger.getLogger(EezyTraceMultiRecordMainFragment.class);

	// Gestion des paramètres de constructions
	private static final String ARG_PARAM1 = "param1";

	/** ID of object type record in the local database */
	private Long mTypeRecordId;


	/**
	 * Control-phase type control of the type record; initUi sets it only when exactly one is
	 * found, otherwise it stays null.
	 */
	private TypeControl mTypeControl;
	/**
	 * Type control returned by getTypeControlElementListMain. Its filter list decides whether a
	 * filter tab is added, and saveRecords checks it for product tracking elements.
	 */
	private TypeControl mTypeControlWithElementList;

	
	/** Fragment container for the tabs control */
	private EezyTraceCustomTab mCustomTab;
	
	/** Layout includes in the main layout for made the title page. */
	private LinearLayout mTitlePageLayout;

	/** Help button only visible if the type record have help. */
	private ImageView  mHelpButton;
	/** The help node for the current type record */
	private Node mHelpNode = null;

	/** Type record objects associate with the current fragment */
	private TypeRecord mTypeRecord;

	/** Current user. */
	private User mUser;

	/** Footer bar on the bottom of the screen. */
	private FooterBar mFooterBar;
	/**
	 * Result layout from the base layout, hidden as soon as the view is built.
	 */
	private RelativeLayout mTextResultLayout;
	
	/** Layout showing the written help. */
	private HelpLayout mHelpLayout;
	
	/**
	 * Set to true in initUi when more than one filter exists. The multi tab then is not selected
	 * by default, and its back button returns to the filter tab instead of leaving the screen.
	 */
	private boolean mFiltersAreDisplayed=false;
	
	/**
	 * Product trackings handed back through onReturnList; saveProductTrackings casts each item to
	 * ProductTracking.
	 */
	private List<?> mResultToTreate;
	
	/** Retrieve a new instance of this fragment with all parameters initialised. 
	 * @param idOnTablet the id of the object in the local database
	 * @return a new instance of EezyTraceMultiRecordMainFragment
	 */
	public static EezyTraceMultiRecordMainFragment newInstance(Long idOnTablet) {
		EezyTraceMultiRecordMainFragment fragment = new EezyTraceMultiRecordMainFragment();
		Bundle args = new Bundle();

		// Read back under the same key in onCreate; arguments set here are kept when the system
		// re-creates the fragment.
		args.putLong(ARG_PARAM1, idOnTablet);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean hideResultLayout(){	
		return true;
	}
	/**
	 * Method called when fragment is created. Use along with the recovery of certain
	 * arguments of the fragment.
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Forwarded to both tab fragments under the key FragmentTypeRecordID.
			mTypeRecordId = getArguments().getLong(ARG_PARAM1);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_multi_record;
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	protected void initOnCreateView() throws PlatformException{
		// The tab host must be found and initialised before initUi runs, because both tab-adding
		// methods do nothing while mCustomTab is null.
		mCustomTab = (EezyTraceCustomTab) mRootView.findViewById(R.id.main_custom_tab_layout);
		mCustomTab.init(getActivity(), this);
		mTextResultLayout=(RelativeLayout) mRootView.findViewById(R.id.resultLayout);
		mTextResultLayout.setVisibility(View.GONE);

		initUi();
		
		
		
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// setHelpVisibility uses this layout, so the written help works only once the activity is
		// created.
		mHelpLayout = new HelpLayout(mRootView);
		
		
		
	}

	/**
	 * Reads the session's type record and sets up the title, help, footer and tabs in that order.
	 * The filter decision has to come before addMultiElementFragment, because mFiltersAreDisplayed
	 * controls which tab is selected by default.
	 */
	public void initUi() throws PlatformException{
		mTypeRecord = SessionApplication.getInstance().getTypeRecord();
		if (mTypeRecord == null) {
			// With no type record in the session nothing on this screen can be built, so the view
			// setup fails right away.
			throw new PlatformException(CodeException.UI_NOT_NULL,"TypeRecord  not found");
		}
		//	Initialize the title layout	
		mTitlePageLayout= (LinearLayout) mRootView.findViewById(R.id.titleLayout);
		TextView mTitlePageTextView=(TextView) mTitlePageLayout.findViewById(R.id.control_title);
		TextView mSubTitlePageTextView=(TextView) mTitlePageLayout.findViewById(R.id.control_desc);	
		//	Recovery over TypeControl associate
		List<TypeControl> typeControlList = TypeControlDAO.getInstance().findByTypeRecord(mTypeRecord, EnumPhaseTypeControl.CONTROL);
		// Taken only when the list has exactly one entry. With two or more, the title stays unset
		// and mTypeControl stays null, which later affects the fragment class choice and the
		// element drawable.
		if ((typeControlList != null) && (!typeControlList.isEmpty()) && (typeControlList.size() <= 1)) {
			mTypeControl = typeControlList.get(0);
			if (mTypeControl != null) {
				mTitlePageTextView.setText(mTypeControl.getName());
				if ((mTypeControl.getSubtitle() != null) && (mTypeControl.getSubtitle().length() > 0)) {
					mSubTitlePageTextView.setVisibility(View.VISIBLE);
					mSubTitlePageTextView.setText(mTypeControl.getSubtitle());
				} else {
					mSubTitlePageTextView.setVisibility(View.GONE);
				}
			}
		}
		
		mUser = SessionApplication.getInstance().getUserLocal();




		ImageView isMandatory=( ImageView)mTitlePageLayout.findViewById(R.id.mandatoryTitle);
		// The mandatory marker is never shown on this multi-record title.
		isMandatory.setVisibility(View.INVISIBLE);
		// Initialize the help
		mHelpButton=(ImageView) mTitlePageLayout.findViewById(R.id.helpTitle);
		NodeService nodeService = new NodeService();
		// The help node is looked up for the type record in the current section. The button gets a
		// click handler only when a node exists; otherwise it is removed from the layout.
		mHelpNode = nodeService.getNode(mTypeRecord,SessionApplication.getInstance().getSection());
		if (mHelpNode != null) {
			mHelpButton.setOnClickListener(mHelpClickedHandler);
		}else{
			mHelpButton.setVisibility(View.GONE);
		}

		//Initialize the footerBar (buttons "back" et "next") and the filters fragment if needed
		mTypeControlWithElementList=TypeControlHelper.getTypeControlElementListMain(mTypeRecord);
		// Chooses the footer mode from the filter count. With three filters, the filter tab is
		// added and selected, the footer goes to filter mode and the flag becomes true. With one
		// filter, it is stored as the session filter and no filter tab appears. With none, or no
		// filter list, the footer goes straight to multi mode.
		if (mTypeControlWithElementList!=null&&mTypeControlWithElementList.getFilterList()!=null){
			List<Filter> filterList=FilterDAO.getInstance().findByFilterList(mTypeControlWithElementList.getFilterList());
			if(filterList!=null&&!filterList.isEmpty()){	
				if (filterList.size()>1){
					addFilterElementFragment();
					initFooterBarForFilters();
					mFiltersAreDisplayed=true;
				}else{
					SessionApplication.getInstance().setFilter(filterList.get(0));
					initFooterBarForMulti();
				}
			}else{
				initFooterBarForMulti();
			}
		}else{
			initFooterBarForMulti();
		}
		
		//Initialize the treatment fragment
		Class<? extends Fragment> multiElementFragmentClass = TypeControlHelper.getMultiElementFragmentClass(mTypeControl,mTypeControlWithElementList);
		if (multiElementFragmentClass != null){
			addMultiElementFragment(multiElementFragmentClass);    
		}else{
			throw new PlatformException(CodeException.UI_OBJECT_UNMANAGED,"Controls are unmanaged");
			}
	
	}

	/**
	 * Method for adding a new tabs for the "elements temperatures" input or "elements par produit" input
	 * 
	 * @param multiElementFragmentClass the class of the fragment needed to be added
	 * @throws PlatformException
	 */
	private void addMultiElementFragment(Class<? extends Fragment> multiElementFragmentClass) throws PlatformException {
		if ((mCustomTab != null)&&(mTypeRecord!=null)) {
			
			Bundle bundle = new Bundle();
			bundle.putLong("FragmentTypeRecordID",
					mTypeRecordId);
			
			//Set the bar and tab color
			Processus proc = ProcessusDAO.getInstance().findById(mTypeRecord.getProcessus().getId());
            String color = proc.getColor();
            if ((color != null) && (!color.isEmpty())) {
				mTitlePageLayout.setBackgroundColor(Color.parseColor(color));
            }
			int eltDrawableID = TypeControlHelper.getElementDrawableResourceID(mTypeControl);
			mCustomTab.setTabColor(color);
			// The tab id must match the string checked in onTabChanged, or switching to this tab
			// will not set the multi footer.
			mCustomTab.addControlTab("tabMultiTemperatureFragment", multiElementFragmentClass, bundle, null, null, eltDrawableID,EnumControlState.ONGOING,8);
			// When a filter tab exists it keeps the default selection, and the user reaches this
			// tab through the next button.
			if (!mFiltersAreDisplayed){
				mCustomTab.manageDefaultTabSelection("tabMultiTemperatureFragment", true, true);
			}
		}

	}

	/**
	 * Method for adding a new tabs for the filter input 
	 * 
	 * @throws PlatformException
	 */
	private void addFilterElementFragment() throws PlatformException {
		if ((mCustomTab != null)&&(mTypeRecord!=null)) {
			
			Bundle bundle = new Bundle();
			bundle.putLong("FragmentTypeRecordID",
					mTypeRecordId);
			
			//Set the bar and tab color
			Processus proc = ProcessusDAO.getInstance().findById(mTypeRecord.getProcessus().getId());
            String color = proc.getColor();
			mCustomTab.setTabColor(color);
			// Added before the multi tab, so selectPreviousTab from the multi tab comes back here;
			// the id matches the filter branch of onTabChanged.
			mCustomTab.addControlTab("tabMultiFilterFragment", EezytraceFilterListMultiFragment.class, bundle, null, null, R.drawable.filter,EnumControlState.ONGOING,0);
			mCustomTab.manageDefaultTabSelection("tabMultiFilterFragment", true, true);
		
		}

	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTitleFragment() throws PlatformException {
		return null;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getSubtitleFragment() throws PlatformException {
		// Returns the subtitle only when it has text after trimming; a blank or missing subtitle
		// gives null.
		String result = null;
		if ((mTypeControl != null) && (mTypeControl.getSubtitle() != null)
				&& (!mTypeControl.getSubtitle().trim().isEmpty())) {
			result = mTypeControl.getSubtitle();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean showFooterBar() {
		// This fragment makes its own FooterBar in the two initFooterBar methods.
		return false;
	}

	/**
	 * Hides the tab bar and the title layout.
	 */
	public void hideTabBar(){
		if (mCustomTab != null)
		{
			mCustomTab.setVisibility(View.GONE);
		}
		if (mTitlePageLayout!= null)
		{
			mTitlePageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Method for init the footer bar in order to be in the state needed for the filters view
	 * Its also associate the matching listeners to the buttons contained in the footer bar  
	 * 
	 */
	public void initFooterBarForFilters() {
		// One FooterBar is created lazily and shared by both footer modes. Each call relabels it
		// and replaces the button listeners set by the other mode.
		if (mFooterBar == null) {
			mFooterBar = new FooterBar(getActivity(), mRootView);
		}
		mFooterBar.getGoBackButtonTitle().setText(getString(R.string.footer_button_back));
		mFooterBar.getGoNextButtonTitle().setText(R.string.footer_button_next);
		mFooterBar.getGoNextButtonTitle().setTextAppearance(getActivity(),
				R.style.EezyTraceTheme_Footer_ActionButtonText);
		mFooterBar.getGoNextButtonIcon().setVisibility(View.VISIBLE);
		
		mFooterBar.getGoBackButton().setOnClickListener(mGoBackClickListener);
		// In filter mode, next moves to the multi tab instead of saving.
		mFooterBar.getGoNextButton().setOnClickListener(mGoNextToMultiClickListener);

	}

	/**
	 * Method for init the footer bar in order to be in the state needed for the multi control view
	 * Its also associate the matching listeners to the buttons contained in the footer bar  
	 * @throws PlatformException
	 * 
	 */
	public void initFooterBarForMulti() throws PlatformException{
		if (mFooterBar == null) {
			mFooterBar = new FooterBar(getActivity(), mRootView);
			
		}
		mFooterBar.getGoBackButtonTitle().setText(getString(R.string.footer_button_back));
		// In multi mode, next reads "terminate" and saves the records; the arrow icon is hidden.
		mFooterBar.getGoNextButtonTitle().setText(R.string.footer_button_terminate);
		mFooterBar
		.getGoNextButtonTitle()
		.setTextAppearance(getActivity(),
				R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
		mFooterBar.getGoNextButtonIcon().setVisibility(View.GONE);
		
		// Back goes to the filter tab only when one was added; otherwise it leaves the screen.
		if (mFiltersAreDisplayed){
			mFooterBar.getGoBackButton().setOnClickListener(mGoBackToFiltersClickListener);
		}else{
			mFooterBar.getGoBackButton().setOnClickListener(mGoBackClickListener);
		}
		mFooterBar.getGoNextButton().setOnClickListener(mGoNextClickListener); 
		
	}

	/**
	 * Listener of the go back button. Clears the current elements and goes back.
	 */
	private View.OnClickListener mGoBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//We don't need this so we clean it 
			SessionApplication.getInstance().setCurrentElementList(null);
			// The element lists kept in the session are cleared before leaving, so a later screen
			// does not pick up this screen's elements.
			SessionApplication.getInstance().setCurrentElementsRecords(null);
			// The pop happens only while the activity is alive and not finishing.
			if ((getActivity() != null)&&(!getActivity().isFinishing())){
				getActivity().getFragmentManager().popBackStackImmediate();
			}
		}
		
	};
	
	/**
	 * Back from the multi tab re-selects the filter tab, which was added just before it.
	 */
	private View.OnClickListener mGoBackToFiltersClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCustomTab != null) {
				mCustomTab.selectPreviousTab();
			}
		}
	};
	
	/**
	 * Moving on needs a filter in the session. The current filter tab is marked SUCCESS before the
	 * next tab is selected.
	 */
	private View.OnClickListener mGoNextToMultiClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(SessionApplication.getInstance().getFilter()==null){
				Toast.makeText(getActivity(), R.string.no_filter_selected,
						Toast.LENGTH_LONG).show();		
			}else{
				if (mCustomTab != null) {
					mCustomTab.setStateOfTab(EnumControlState.SUCCESS);
					mCustomTab.selectNextTab(true);
				}
			}
		}
	};
	/**
	 * Listener of the go next button. Close the records.
	 */
	private View.OnClickListener mGoNextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A failure while closing is logged and shown as a toast, and the screen stays open.
			try {
				saveRecords();
			} catch (PlatformException e) {
				mLogger.error("unable to finish all the records", e);
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
				.show();
			}
		}
	};

	
	/**
	 * The help node is looked up again at click time. If it no longer exists, the written help
	 * layout is toggled instead of opening the PDF.
	 */
	private View.OnClickListener mHelpClickedHandler  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				NodeService nodeService = new NodeService();
				Node helpNode = nodeService.getNode(mTypeRecord,SessionApplication.getInstance().getSection());
				if (helpNode != null) {
					startActivity(FileHelper.displayPDF(getActivity(),helpNode));
				} else {
					setHelpVisibility();
				}
			} catch (PlatformException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
				.show();
			}
			
		}
	};

	/**
	 * Product tracking elements are closed as trackings; every other kind is closed as records
	 * built from the returned view beans.
	 */
	private void saveRecords() throws PlatformException{
		if(TypeControlHelper.hasProductTrackingElement(mTypeControlWithElementList)){
			saveProductTrackings();
		}else{
			saveElements();
		}
	}
	
	/**
	 * Closes each returned tracking with the current user, then leaves the screen only after all
	 * are closed. An exception on one tracking stops the loop and goes up to the terminate
	 * listener. A null or empty list gives a toast and closes nothing.
	 */
	private void saveProductTrackings() throws PlatformException{
		if (mResultToTreate!=null&&!mResultToTreate.isEmpty()){
			ProductTracking productTracking;
			for (int i=0;i<this.mResultToTreate.size();i++){
				productTracking=(ProductTracking) mResultToTreate.get(i);
				ProductTrackingHelper.closeProductTracking(productTracking, mUser, true);
			}
			if ((getActivity() != null)&& !getActivity().isFinishing()) {
				getActivity().getFragmentManager().popBackStackImmediate();
			}
		}else{
			Toast.makeText(getActivity(), R.string.impossible_close_record_no_element,
					Toast.LENGTH_LONG).show();
		}
	}
	/**List use when NC<Major/minor are detected**/
	private LinkedHashMap<Integer,MultiRecordConformityLevelActionCorrective> mActionsCorrectivesRecords;
	/**Record view beans of each component, returned by the multi element fragment */
	private LinkedHashMap<AbstractAuditedDataComponentEntity,RecordViewBean> mComponentRecordMap;
	
	private void saveElements() throws PlatformException{
		mActionsCorrectivesRecords = new LinkedHashMap<Integer,MultiRecordConformityLevelActionCorrective>();
		if (mComponentRecordMap!=null){
			for (Map.Entry<AbstractAuditedDataComponentEntity, RecordViewBean> entry : mComponentRecordMap.entrySet()) {
				Record record;
				RecordViewBean recordViewBean=entry.getValue();
				if (recordViewBean!=null){
					record=recordViewBean.create();
					if(!record.isFinished()){
						// An error on one record is logged and the loop moves on to the next
						// component.
						try {
							if (record.hasFailureMajorControls()&&record.getTypeRecord().isShowActionCorrectiveInTab()){
								mActionsCorrectivesRecords.put(entry.getKey().getId(),new MultiRecordConformityLevelActionCorrective(record,  EnumConformityLevel.NC_MAJOR,entry.getKey()));
							}else if (record.hasFailureMinorControls()&&record.getTypeRecord().isShowActionCorrectiveInTab()){
								mActionsCorrectivesRecords.put(entry.getKey().getId(),new MultiRecordConformityLevelActionCorrective(record,  EnumConformityLevel.NC_MINOR,entry.getKey()));
							}else{//No action correctives were created
								RecordHelper.changeStateRecord(record, null, null);//to toggle to FINISHED
								if (record.isFinished()){
									final TodoClose todoClose = new TodoClose(record.getTypeRecord(), record,
											SessionApplication.getInstance().getSection());
									todoClose.closeTodoEvent();
								}	
								// Writes the updated record back into the view bean held in the
								// component map.
								recordViewBean.fill(record);
							}
						} catch (PlatformException e) {
							mLogger.error(getActivity(),"Error during the end of record", e);
						}
					}else{
						// A record that is already finished is not changed again; it only adds a
						// corrective-action entry when it has failures.
						if (record.hasFailureMajorControls()&&record.getTypeRecord().isShowActionCorrectiveInTab()){
							mActionsCorrectivesRecords.put(entry.getKey().getId(),new MultiRecordConformityLevelActionCorrective(record,  EnumConformityLevel.NC_MAJOR,entry.getKey()));
						}else if (record.hasFailureMinorControls()&&record.getTypeRecord().isShowActionCorrectiveInTab()){
							mActionsCorrectivesRecords.put(entry.getKey().getId(),new MultiRecordConformityLevelActionCorrective(record,  EnumConformityLevel.NC_MINOR,entry.getKey()));
						}
					}
				}
			}
			// With non-conformities, the dialog decides when to leave through onCloseRecords;
			// otherwise the screen pops right away.
			if(!mActionsCorrectivesRecords.isEmpty()){
				showDialogFragment();
			}else{
				if ((getActivity() != null)&& !getActivity().isFinishing()) {
					
					getActivity().getFragmentManager().popBackStackImmediate();
				}
			}
		}else{
			Toast.makeText(getActivity(), R.string.impossible_close_record_no_element,
					Toast.LENGTH_LONG).show();
		}
	}

	private void showDialogFragment() {
		multiActionsCorrectivesDialogFragment =new MultiActionsCorrectivesDialogFragment();
		// The listener, and this fragment as the dialog's parent, let the dialog call
		// onCloseRecords and getActionsCorrectivesRecords on this fragment.
		multiActionsCorrectivesDialogFragment.setListener(this);
		// After KITKAT the dialog goes in the child fragment manager, otherwise in this fragment's
		// own manager. The reference is kept as currentExternFragment for
		// showBackActionCorrectiveDialog.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			multiActionsCorrectivesDialogFragment.show(getChildFragmentManager(),"MultiActionsCorrectivesDialogFragment");
			
		} else {
			multiActionsCorrectivesDialogFragment.show(getFragmentManager(),"MultiActionsCorrectivesDialogFragment");
			
		}
		currentExternFragment=multiActionsCorrectivesDialogFragment;
		
	}
		
	
	/**
	 * Gives the dialog the map from the latest saveElements call; it is null before the first
	 * save.
	 */
	public Map<Integer,MultiRecordConformityLevelActionCorrective> getActionsCorrectivesRecords(){
		return this.mActionsCorrectivesRecords;
	}
	
	/**
	 * Set visible the layout contain the written shortdescription
	 */
	private void setHelpVisibility() {
		// The same toggle call runs in both branches. The visibility read before the call only
		// decides whether the help button shows as selected.
		if (mHelpLayout.getHelpVisibility()==View.GONE) {
			mHelpLayout.setHelpVisibility();
			mHelpButton.setSelected(true);
		} else {
			mHelpLayout.setHelpVisibility();
			mHelpButton.setSelected(false);
		}

	}

	@Override
	public void onReturnMap(LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> map) {
		// Each call replaces the previous map; saveElements reads whichever was set last.
		mComponentRecordMap=map;
	}

	@Override
	public void onReturnList(List<?> results) {
		mResultToTreate=results;
	}
	
	@Override
	public void onCloseRecords() {
		// Called by the corrective-actions dialog when it is done; it leaves the screen only while
		// the activity is alive.
		if ((getActivity() != null)&& !getActivity().isFinishing()) {
			
			getActivity().getFragmentManager().popBackStackImmediate();
		}
		
	}
	
	
	//Fragment shown over the tabs: the opened product tracking or the corrective actions dialog
	public Fragment currentExternFragment;
	
	@Override
	public void onTabChanged(final String tabId) {
		// commit is asynchronous, so the tag lookup runs after a 50 ms delay. By then the new
		// fragment should be findable, and a ProductTrackingFragment is recorded as the current
		// extern fragment.
		new Handler().postDelayed(new Runnable() {
	        public void run() {
	        	if (getFragmentManager().findFragmentByTag(tabId) instanceof ProductTrackingFragment){
	        		currentExternFragment=getFragmentManager().findFragmentByTag(tabId);
	        	}
	        }
	    }, 50);
		// The tab's fragment replaces the content area under its tab id as tag, which the delayed
		// lookup above searches for.
		getActivity().getFragmentManager().beginTransaction().replace(R.id.tabcontent, mCustomTab.getCurrentTabFragment(tabId),tabId).commit();
		// The footer mode follows the selected tab; any other tab id leaves the footer as it was.
		if (tabId.equals("tabMultiFilterFragment")){
			initFooterBarForFilters();
		}else if (tabId.equals("tabMultiTemperatureFragment")){
			try {
				initFooterBarForMulti();
			} catch (PlatformException e) {
				mLogger.error("issue while initializing footer bar for multi list ",e);
			}
		}
	}
	
	
	/**
	 * Method call when coming back from picture picker
	 */
	private MultiActionsCorrectivesDialogFragment multiActionsCorrectivesDialogFragment;
	/**
	 * Re-opens the corrective-actions dialog after the picture picker and keeps the position the
	 * user was on. It does nothing if no dialog was ever shown.
	 */
	public void showBackActionCorrectiveDialog() {
		
		if(multiActionsCorrectivesDialogFragment!=null){
			try {
				// The current dialog is popped and refreshed for its position before a new
				// instance replaces it.
				getFragmentManager().popBackStackImmediate();
				
				multiActionsCorrectivesDialogFragment.refreshActionCorrectiveForCurrentPostion();
				multiActionsCorrectivesDialogFragment =new MultiActionsCorrectivesDialogFragment();
				multiActionsCorrectivesDialogFragment.setListener(this);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						multiActionsCorrectivesDialogFragment.show(getChildFragmentManager(),"MultiActionsCorrectivesDialogFragment");
						
					} else {
						multiActionsCorrectivesDialogFragment.show(getFragmentManager(),"MultiActionsCorrectivesDialogFragment");
						
					}
				// Runs the pending show transaction now, so the new dialog is attached before its
				// position is set from the previous dialog.
				getChildFragmentManager().executePendingTransactions();
				multiActionsCorrectivesDialogFragment.setCurrentPosition(((MultiActionsCorrectivesDialogFragment)currentExternFragment).getCurrentPosition());
				currentExternFragment=multiActionsCorrectivesDialogFragment;
			} catch (PlatformException e) {
				mLogger.error("issue comming back from picture picker ",e);
			}
		}
	}

}
