package com.seltaren.eezyandroidlib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.seltaren.eezyandroidlib.EezySessionApplication;
import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.activities.widget.EezyFooterBarView;
import com.seltaren.eezyandroidlib.activities.widget.EezyHeaderBarView;
import com.seltaren.eezyandroidlib.activities.widget.EezyTitleBarLayout;
import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.database.dao.EmployeeDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.exception.SessionException;
import com.seltaren.eezyandroidlib.log.Logger;

/**
 * Activity without ListView and with FrameLayout for fragments
 * 
 */
public abstract class EezyFragmentActivity extends FragmentActivity {

	/** Logger **/
	public static final Logger mLogger = Logger
			.getLogger(EezyFragmentActivity.class);

	/** HeaderBarView **/
	protected EezyHeaderBarView mHeaderBar;

	/** FooterBarView **/
	protected EezyFooterBarView mFooterBar;

	/** Titlebar **/
	protected EezyTitleBarLayout mTitleBar;

	/** Session **/
	protected EezySessionApplication mSession;

	/** If onPause(true) or not(false) **/
	protected boolean mIsOnPause = false;

	/**
	 * Content activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// Runs first and must set mSession: the header bar, onRestart and onResume all read
			// it.
			initSessionApplication();

			// The layout is set before any findViewById below, which would otherwise find nothing.
			setContentView(getLayoutResourceId());

			/*
			 * Set full screen and hide navigation bar while scrolling
			 */
			View decorView = getWindow().getDecorView();
			// Sticky immersive mode: a swipe from the edge shows the bars briefly, then they hide
			// again without a callback.
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions);

			// create headerbar
			Integer headerBarId = getHeaderBarResourceId();
			// A null id skips the header. A non-null id must name an EezyHeaderBarView, or the
			// cast fails and the generic catch redirects.
			if (headerBarId != null) {
				mHeaderBar = (EezyHeaderBarView) findViewById(headerBarId);
				mHeaderBar.setVisibility(View.VISIBLE);
				// connected user
				Long employee = mSession.getUser();
				if (employee != null) {
					Employee employeeBO = EmployeeDAO.getInstance()
							.findById(employee);
					// Initial plus dot, upper-cased: first name "abc" gives "A.". An empty first
					// name throws in substring, which ends in redirectionActivity.
					StringBuilder uBuild = new StringBuilder(employeeBO
							.getFirstName().substring(0, 1) + ".");
					uBuild.setCharAt(0, Character.toUpperCase(uBuild.charAt(0)));
					// update headerbar information
					mHeaderBar.setfirstName(uBuild.toString());
					mHeaderBar.setLastName(employeeBO.getLastName());
				}
			}

			// TitleBar
			Integer titleBarId = getTitleBarResourceId();
			// initTitleBar is only called when the id is non-null, so mTitleBar is already bound
			// when it runs.
			if (titleBarId != null) {
				mTitleBar = (EezyTitleBarLayout) findViewById(titleBarId);
				initTitleBar();
			}

			// footerBarView
			Integer footerBarViewId = getFooterBarViewResourceId();
			if (footerBarViewId != null) {
				mFooterBar = (EezyFooterBarView) findViewById(footerBarViewId);
				// Navigation buttons start hidden; initUI runs afterwards, so subclasses can show
				// the ones they need.
				mFooterBar.setNavigationButtonsVisibility(View.GONE);
			}

			// Last step, so every bar that has an id is bound by now.
			initUI();

		} catch (SessionException e) {
			// A session failure is logged, then the user is sent on through redirectionActivity.
			mLogger.debug(e.getMessage(), e);
			redirectionActivity();
		} catch (PlatformException ex) {
			mLogger.error(getApplicationContext(), getString(R.string.error_global), ex);
			// Only PlatformException goes to actionOnError; any other exception goes to
			// redirectionActivity.
			actionOnError();
		} catch (Exception e) {
			// Wrapped with code 1. The copied stack trace makes the log point at the real throw
			// site.
			PlatformException ex = new PlatformException(
					1, "standard exception");
			ex.setStackTrace(e.getStackTrace());
			mLogger.error(getApplicationContext(), getString(R.string.error_global), ex);
			redirectionActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* Set onPause for onResume state */
		mIsOnPause = true;
	}

	/**
	 * Check if session is always valid
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart is always followed by onResume, so after a stop the session is checked twice.
		mSession.checkValiditySession(this);
	}

	/**
	 * Check if session is always valid
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mSession.checkValiditySession(this);
	}

	/**
	 * Disallowed back button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming BACK stops the default finish(); leaving the screen has to go through the
			// bars.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Method used for init the progress function
	 * 
	 * @throws PlatformException
	 *             manage error
	 */
	protected abstract void initUI() throws PlatformException;

	/**
	 * Get the activity resource id..
	 * 
	 * @return An integer which represents the resource id for converting the
	 *         activity.
	 */
	protected abstract int getLayoutResourceId();

	/**
	 * Init session, user, login, etc.
	 */
	protected abstract void initSessionApplication();

	/**
	 * for header bar which is not mandatory
	 * 
	 * @return Integer : ressourceID, or null if not implemented
	 */
	protected abstract Integer getHeaderBarResourceId();

	/**
	 * for title bar which is not mandatory
	 * 
	 * @return Integer : ressourceID, or null if not implemented
	 */
	protected abstract Integer getTitleBarResourceId();

	/**
	 * Initialize the title bar.
	 * 
	 * @throws PlatformException
	 *             manage error
	 */
	protected abstract void initTitleBar() throws PlatformException;

	/**
	 * for footer view : to next or go back previous view which is not mandatory
	 * 
	 * @return Integer : ressourceID, or null if not implemented
	 */
	protected abstract Integer getFooterBarViewResourceId();

	/**
	 * Method which define action on error during creation of activity : show, go
	 * back, etc...
	 */
	protected abstract void actionOnError();

	/**
	 * method which launch activity
	 */
	protected abstract void redirectionActivity();

}
