package com.seltaren.eezytrace.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.EezySessionApplication;
import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.service.processing.Gs1Element;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.AssistanceActivity;
import com.seltaren.eezytrace.app.activity.InitTabletActivity;
import com.seltaren.eezytrace.app.activity.MainActivity;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.activity.SectionsActivity;
import com.seltaren.eezytrace.app.activity.UsersActivity;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.convive.ConviveBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.service.todo.TodoEventBean;
import com.seltaren.eezytrace.service.todo.TodoService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pelvatia.kdc.sdk.KDCReader;

/**
 * Session of the application  
 */
public class SessionApplication extends EezySessionApplication {

	private static final Logger mLogger = Logger.getLogger(SessionApplication.class);
	
	private Profile mProfile = null;
	private Processus mProcessus = null;
	private TypeRecord mTypeRecord = null;
	private RecordViewBean mRecord = null;
	private TodoEventBean mTodoEventBean = null;
	private AbstractAuditedDataComponentEntity mElement = null; // pour stocker le noeud en cours de traitement (module)
	
	/**
	 * Filter to load records. 
	 * @deprecated
	 */
	@Deprecated
	private Filter mFilter = null;
	
	private Section mSection = null;
	/**
	 * Only the surface id is kept, not the Surface object, so getSurface returns an Integer id.
	 */
	private Integer mSurface = null;
	protected Pair<String, List<Gs1Element>> mBarcodeMap;
	
	/** Unique instance tablet */
	private Tablet mTablet;
	
	private KDCReader mKdcReader;
	
	private User mUserLocal;
	
	private boolean mWake = false;
	
	private Meals mCurrentMeals;
	private List<ConviveBean> mConviveBeans;
	
	private LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> mElementRecordMap;
	private List<AbstractAuditedDataComponentEntity> mElementList;
	
			
	/** 
	 * Method to get an instance of the unique instance session .
	 * return a SessionApplication object.
	 */
	public static SessionApplication getInstance() {
		//returns the unique instance and creates it only if not yet initialized
		if (mInstance == null) {
			// Created on the first call; every later call returns the same object, held in the
			// parent class's static field.
			mInstance = new SessionApplication();
		}
		return (SessionApplication) mInstance;
	}

	@Override
	public void checkValiditySession(Context context) {
		// Redirects only when no user is logged in and the context is none of these screens or the
		// application itself, since those can run before anyone logs in.
		if(mUserLocal == null && !(context instanceof UsersActivity) 
				&& !(context instanceof ProcessusActivity) 
				&& !(context instanceof SectionsActivity)
				&& !(context instanceof InitTabletActivity)
				&& !(context instanceof MainActivity)
				&& !(context instanceof AssistanceActivity)
				&& !(context instanceof EezyTraceApplication)
				){
			// Alerte : session not found 
			Toast.makeText(context, context.getString(R.string.error_session), Toast.LENGTH_LONG).show();
			Intent i = IntentHelper.getUsersIntent(context, false);
			// CLEAR_TOP drops any activities above an existing users screen; NEW_TASK lets this
			// start from a context that is not an Activity, such as the application.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	@Override
	public void login(IEezyBean user) {
		// A null user falls through to logout. A non-null object that is not a User throws
		// ClassCastException here.
		User userLocal = (User) user;
		if (userLocal != null) {
			setUserLocal(userLocal);
			setProfile(userLocal.getProfile());

			try {
				// A failure to invalidate is logged here but does not undo the login; the
				// IEezyEntity overload and logout ignore the same failure silently.
				TodoService.invalidateAll();
			} catch (PlatformException e) {
				mLogger.error("TodoService invalidate error.", e);
			}
		} else {
			logout();
		}
	}

	/**
	 * Logs in the given user entity, or logs out when it is null.
	 * @param user
	 */
	public void login(IEezyEntity user) {

		// Same steps as the IEezyBean overload, except that invalidation errors are swallowed
		// without logging.
		User userLocal = (User) user;
		if (userLocal != null) {
			setUserLocal(userLocal);
			setProfile(userLocal.getProfile());
	        
			try {
				TodoService.invalidateAll();
			} catch (PlatformException e) {
			}
		} else {
			logout();
		}
	}
	
	@Override
	public void logout() {
		setUserLocal(null);
		setProfile(null);
		// Clears the process, the record type and all per-record fields in one chain.
		this.clearProcessus();
		try {
			TodoService.invalidateAll();
		} catch (PlatformException e) {
		}
	}
	
	@Override
	public void clearProcessus() {
		mProcessus = null;
		// A null activity means no ProcessusActivity screen state is reset, only session fields.
		this.clearTabRecord(null);
	}
	
	public void clearTabRecord(Activity processusActivity) {
		mTypeRecord = null;
		this.clearRecord();
		// For a ProcessusActivity, also resets its dialog pager index to -1 and clears the tab to
		// display, so that screen does not reopen stale state.
		if(processusActivity instanceof ProcessusActivity){
			((ProcessusActivity)processusActivity).currentOpenedViewOfDialogPager = -1;
			((ProcessusActivity)processusActivity).setCurrentTabToDisplayTag(null);
		}
	}
	
	public void clearRecord() {
		// Resets everything tied to one record, but keeps the process, record type, section,
		// tablet and user.
		mElement = null;
		mFilter = null;
		mRecord = null;
		mSurface = null;
		mCurrentMeals = null;
		mConviveBeans = null;
		mTodoEventBean = null;
		mBarcodeMap = null;
		mElementRecordMap = null;
		mElementList = null;
	}
	
	public TypeRecord getTypeRecord() {
		return mTypeRecord;
	}
	
	public void setTypeRecord(TypeRecord typeRecord) {
		// Both branches store the argument, so this acts as a plain assignment.
		if (typeRecord != null) {
			mTypeRecord = typeRecord;
		} else {
			mTypeRecord = null;
		}
	}
	
	public RecordViewBean getRecord() {
		return mRecord;
	}
	
	public void setRecord(RecordViewBean record) {
		this.mRecord = record;
	}
	
	public Processus getProcessus() {
		return mProcessus;
	}
	
	public void setProcessus(Processus processus) {
		this.mProcessus = processus;
	}
	
	public AbstractAuditedDataComponentEntity getElement() {
		return mElement;
	}
	
	public void setElement(AbstractAuditedDataComponentEntity element) {
		this.mElement = element;
	}
	
	public TodoEventBean getTodoEventBean() {
		return mTodoEventBean;
	}
	
	public void setTodoEventBean(TodoEventBean todoEventBean) {
		this.mTodoEventBean = todoEventBean;
	}	
	
	public void setSurface(Surface surface) {
		if(surface != null) {
			mSurface = surface.getId();
		} else {
			mSurface = null;
		}
	}
	
	public Pair<String, List<Gs1Element>> getmBarcodeMap() {
		return mBarcodeMap;
	}

	public void setmBarcodeMap(Pair<String, List<Gs1Element>> mBarcodeMap) {
		this.mBarcodeMap = mBarcodeMap;
	}

	public Integer getSurface() {
		return mSurface;
	}
	
	/**
	 * Get the filter used to limit records number. 
	 * 
	 * @return
	 * 
	 * @deprecated
	 */
	@Deprecated
	public Filter getFilter() {
		return mFilter;
	}
	
	@Deprecated
	public void setFilter(Filter filter) {
		if (filter != null) {
			this.mFilter = filter;
		} else {
			this.mFilter = null;
		}
	}
	
	public void removeSection() {
		mSection = null;
	}

	public boolean isWake() {
		return mWake;
	}

	public void setWake(boolean w) {
		mWake = w;
	}

	public void initSessionData() throws DatabaseException {
		// getTabletCode comes from the parent class. A null serial leaves mTablet as it was, and a
		// DatabaseException reaches the caller, unlike in getTablet.
		String serialNumber = this.getTabletCode(EezyTraceApplication.getInstance().getContext());
		if(serialNumber != null){
			mTablet = TabletDAO.getInstance().findBySerialNumber(serialNumber);
    	}
	}

	/**
	 * Returns the session tablet, loading it by serial number on first access.
	 */
	public Tablet getTablet() {
		// Lazy load. On a DatabaseException the warning is logged and null is returned; mTablet
		// stays null, so the next call tries again.
		if(mTablet == null){
			try {
				String serialNumber = this.getTabletCode(EezyTraceApplication.getInstance().getContext());
				if(serialNumber != null){
					mTablet = TabletDAO.getInstance().findBySerialNumber(serialNumber);
		    	}
			} catch (DatabaseException e) {
				mLogger.warn("Warn : impossible to get tablet in session.", e);
			}
		}
		return mTablet;
	}
	
	
	public void setTablet(Tablet mTablet) {
		this.mTablet = mTablet;
	}
	
	public Site getSite() {
		// Reads mTablet directly without the lazy load, so it returns null until getTablet or
		// initSessionData has found the tablet.
		return (mTablet != null)?mTablet.getSite():null;
	}

	public KDCReader getmKdcReader() {
		return mKdcReader;
	}

	public void setmKdcReader(KDCReader mKdcReader) {
		// Passing null disconnects a connected current reader before dropping it. Passing a new
		// non-null reader replaces the old one without disconnecting it.
		if(mKdcReader == null && this.mKdcReader != null 
				&& this.mKdcReader.IsConnected()){
			this.mKdcReader.Disconnect();
		}
		this.mKdcReader = mKdcReader;
	}
	
	public User getUserLocal() {
		return mUserLocal;
	}

	/**
	 * Private, so the user changes only through login and logout.
	 */
	private void setUserLocal(User user) {
		this.mUserLocal = user;
	}

	public Profile getProfile() {
		return mProfile;
	}

	/**
	 * Private for the same reason; the profile is always taken from the logged-in user's
	 * getProfile.
	 */
	private void setProfile(Profile profile) {
		this.mProfile = profile;
	}

	public Section getSection() {
		return mSection;
	}

	public void setSection(Section section) {
		mSection = section;
	}

	/**
	 * @return The process id, or null when no process is set.
	 */
	public Long getProcessusId() {
		// Example: with no process selected, for instance after clearProcessus, this returns null
		// instead of throwing.
		return ((mProcessus != null)?mProcessus.getId():null);
	}
	
	public Meals getCurrentMeals() {
		return mCurrentMeals;
	}

	public void setCurrentMeals(AbstractAuditedDataComponentEntity currentMeals) {
		// The argument must be a Meals or null; any other entity type throws ClassCastException.
		this.mCurrentMeals = (Meals) currentMeals;
	}

	/**
	 * Get the convive bean list of the current session meals.
	 * @return the list, created empty if not yet set.
	 */
	public List<ConviveBean> getConviveBeans() {
		// Never returns null: clearRecord nulls the list, and the next call here creates a fresh
		// empty one.
		if(mConviveBeans == null){
			mConviveBeans = new ArrayList<ConviveBean>();
		}
		return mConviveBeans;
	}

	public LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> getElementRecordMap() {
		// Unlike getConviveBeans, this may return null, as it does after clearRecord or before
		// setCurrentElementsRecords.
		return mElementRecordMap;
	}

	public void setCurrentElementsRecords(LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> elementRecords) {
		this.mElementRecordMap = elementRecords;
	}

	public void setCurrentElementList(List<AbstractAuditedDataComponentEntity> elementList){
		this.mElementList = elementList;
	}
	
	public List<AbstractAuditedDataComponentEntity> getCurrentElementList(){
		// May be null after clearRecord.
		return this.mElementList;
	}

	
}
