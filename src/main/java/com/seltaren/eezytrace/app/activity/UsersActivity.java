/*
 * Lists the users of the current section, or all users when no section is chosen, and signs the
 * tapped user in. initUI first decides whether this screen should stay: if sections exist but the
 * session section is missing or inactive, it forwards to the sections screen and closes. It also
 * warns when the last synchronisation is more than a month old and wires a five-tap gesture on the
 * banner that opens a password-protected assistance console. createListAdapter turns users into
 * UserToConnectBeans and starts an AlertEventBellUserAsyncTask for them; the row click stores
 * mUserTemp, and the connect button reloads that user from the database to check the profile and
 * choose between password entry and password creation.
 */
package com.seltaren.eezytrace.app.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceListActivityWifi;
import com.seltaren.eezytrace.app.adapter.UsersAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.asynctask.alerts.AlertEventBellUserAsyncTask;
import com.seltaren.eezytrace.app.dialog.AlertOldSynchroDialog;
import com.seltaren.eezytrace.app.dialog.ProfileInactiveDialog;
import com.seltaren.eezytrace.app.fragment.dialog.AssistantConsoleDialog;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.UserToConnectBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.seltaren.eezytrace.models.core.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.mindrot.jbcrypt.BCrypt;

public class UsersActivity extends EezyTraceListActivityWifi {

    private static final Logger mLogger = Logger.getLogger(UsersActivity.class);

    private View mSelectedItem;
    /**
     * User of the last row tapped; connect replaces it with the full record read by id before
     * checking the profile and password.
     */
    private User mUserTemp;
    /**
     * Alert task for the displayed users; onPause cancels it if it has not finished.
     */
    private AlertEventBellUserAsyncTask mAlertEventBellUserAsyncTask;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_users;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_users;
    }

    @Override
    protected Integer getAnimationRefreshListId() {
        return null;
    }

    @Override
    protected void initTitleHeaderBar() {
        // there is no title header bar
    }

    @Override
    protected void initUI() throws PlatformException {
        super.initUI();

        TextView mTitleUser = (TextView) findViewById(R.id.titleUser);
        // back button
        ImageView mGoBackToSections = (ImageView) findViewById(R.id.goBackToSections);
        // The back arrow is tinted with the app's white colour.
        mGoBackToSections.setColorFilter(getResources().getColor(R.color.eezyWhite));
        mGoBackToSections.setOnClickListener(mHomeClickedHandler);
        // connect button
        RelativeLayout mConnectUser = (RelativeLayout) findViewById(R.id.connectUser);
        mConnectUser.setOnClickListener(mConnectClickedHandler);
        List<Section> sections = null;
        try {
            sections = SectionDAO.getInstance().findAll();
            // The back arrow is shown only when sections exist; a database error leaves sections
            // null, the arrow's visibility unchanged, and the title set from the site below.
            if (sections != null && !sections.isEmpty()) {
                mGoBackToSections.setVisibility(View.VISIBLE);
            } else {
                mGoBackToSections.setVisibility(View.GONE);
            }
        } catch (DatabaseException e) {
            mLogger.error("home button not handled", e);
        }

        // get on_item_clicked listener from UserClickedHandler
        getListView().setOnItemClickListener(mUserClickedHandler);

        // Routing depends on the session section and on whether sections exist: active section
        // gives its label as title; inactive section with sections present goes back to the
        // sections screen; inactive section with no sections is cleared; no section with sections
        // present goes to the sections screen; no section and no sections shows the client and
        // site name.
        if (mSession.getSection() != null) {
            if (mSession.getSection().isActive()) {
                mTitleUser.setText(mSession.getSection().getLabel());
                mTitleUser.setAllCaps(false);
            } else if (sections != null && !sections.isEmpty()) {
                if (this.getIntent() != null) {
                    // The wake flag is passed on, so a wake-up launch that lands here still wakes
                    // the screen after the redirect.
                    startActivity(IntentHelper.getSectionsIntent(this.getApplicationContext(), this.getIntent().getBooleanExtra("WAKE_EEZYTRACE", false)));
                } else {
                    startActivity(IntentHelper.getSectionsIntent(this.getApplicationContext(), false));
                }
                // close this page
                finish();
            } else {
                // An inactive section cannot be replaced when there are no sections, so it is
                // dropped and the title is left as the layout sets it.
                mSession.removeSection();
            }
        } else if (sections != null && !sections.isEmpty()) {
            if (this.getIntent() != null) {
                startActivity(IntentHelper.getSectionsIntent(this.getApplicationContext(), this.getIntent().getBooleanExtra("WAKE_EEZYTRACE", false)));
            } else {
                startActivity(IntentHelper.getSectionsIntent(this.getApplicationContext(), false));
            }
            // close this page
            finish();
        } else {
            // get the site and client name
            String clientName = SessionApplication.getInstance().getSite().getClient().getName();
            // Gives a title such as "Acme - North", the same shape as the sections screen.
            String siteName = SessionApplication.getInstance().getSite().getName();
            mTitleUser.setText(new StringBuilder().append(clientName).append(" - ")
                    .append(siteName).toString());
            mTitleUser.setAllCaps(false);
        }

        // warn the user to synchronize when the last synchronization is older than a month; a
        // tablet never synchronized yet has no date to compare
        if (mTablet != null && isActiveTablet && mToSync > 0L && mTablet.getLastSynchronizationDate() != null) {
            Calendar calendarLastSynchro = GregorianCalendar.getInstance();
            calendarLastSynchro.setTime(mTablet.getLastSynchronizationDate());
            Calendar calendarLessAMonth = GregorianCalendar.getInstance();
            // Threshold is now minus one month; if the last synchronisation was two months ago it
            // falls before the threshold and the dialog is shown, if it was one week ago nothing
            // is shown.
            calendarLessAMonth.add(Calendar.MONTH, -1);
            if (calendarLastSynchro.before(calendarLessAMonth)) {
                // message to user
                FragmentManager fragmentManager = getFragmentManager();
                AlertOldSynchroDialog dialog = new AlertOldSynchroDialog();
                String message = getString(R.string.message_old_synchro);
                dialog.setTextInfo(message);
                dialog.show(fragmentManager, "OldSynchroDialog");
            }
        }

        // multi-taps on the banner open the assistant console
        RelativeLayout banner = (RelativeLayout) findViewById(R.id.headerBar);
        // The banner uses the multi-tap listener, which consumes every touch event it receives.
        banner.setOnTouchListener(multiTapsTouchListener);

        // help icon
        ImageView help = (ImageView) findViewById(R.id.help);

        if (help != null) {
            help.setOnClickListener(mHelpClickedHandler);
        }
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        // there is no header bar
        return null;
    }

    @Override
    protected void initHeaderBar() throws PlatformException {
        // Even without a header bar resource, the header bar view gets a visible help icon wired
        // to the same handler as the help image.
        mHeaderBarView.setHelpVisibility(View.VISIBLE, mHelpClickedHandler);
    }

    @Override
    protected boolean showFooterBar() {
        // there is no footer bar
        return false;
    }

    @Override
    protected void initFooterBar() throws PlatformException {
        // there is no footer bar
    }

    @Override
    protected void actionOnError() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAlertEventBellUserAsyncTask != null
                && mAlertEventBellUserAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAlertEventBellUserAsyncTask.cancel(true);
        }
    }

    @Override
    protected EezyTraceAdapter createListAdapter() throws PlatformException {
        List<User> users;
        // No session section means every user is listed; otherwise only users of that section.
        if (mSession.getSection() == null) {
            users = UserDAO.getInstance().findAll();
        } else {
            users = UserDAO.getInstance().findBySection(mSession.getSection());
        }

        List<UserToConnectBean> userToConnects = new ArrayList<>();
        for (User user : users) {
            userToConnects.add(BeanHelper.toBean(user, UserToConnectBean.class));
        }
        // The adapter gets the application context instead of the activity.
        UsersAdapter usersAdapter = new UsersAdapter(this.getApplicationContext(), getItemLayoutId(), userToConnects);
        executeAlertEventBellAsyncTasks(usersAdapter, userToConnects);
        return usersAdapter;
    }

    @Override
    protected void reloadOnResume() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("WAKE_EEZYTRACE", false)) {
            // Wake up
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // Show over the lock screen
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // Turn screen on
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            /* SCREEN FULLY ON */
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = 1.0f;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void loadElements() throws IllegalStateException {
        // no elements to load
    }

    private void executeAlertEventBellAsyncTasks(UsersAdapter usersAdapter, List<UserToConnectBean> userToConnects) {
        // The session section is passed with the users, so the alerts are looked up for that
        // section; it may be null when all users are listed.
        mAlertEventBellUserAsyncTask = new AlertEventBellUserAsyncTask(usersAdapter, mSession.getSection());
        mAlertEventBellUserAsyncTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, userToConnects);
    }

    /**
     * Click on User Listener
     */
    private AdapterView.OnItemClickListener mUserClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            UsersAdapter adapter = (UsersAdapter) getListAdapter();
            // As in the sections list, a null item keeps the previously tapped user.
            if (adapter.getItem(position) != null) {
                mUserTemp = adapter.getItem(position).getUser();
            }
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);
            }
            mSelectedItem = v;
            mSelectedItem.setSelected(true);
        }
    };

    /**
     * Connexion button listener
     */
    private View.OnClickListener mConnectClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                checkIfTabletIsActive();
            } catch (PlatformException e1) {
                mLogger.error("Error during search tablet", e1);
            }

            if (isActiveTablet) {
                if (mUserTemp == null) {
                    Toast.makeText(UsersActivity.this.getApplicationContext(), R.string.no_user_selected,
                            Toast.LENGTH_LONG).show();
                } else {
                    // need to retrieve user from DB to:
                    // - test if Profile active
                    // - test if userPwdTablet
                    try {
                        // get user with all information
                        mUserTemp = UserDAO.getInstance().findById(mUserTemp.getId());
                        // first: test active profile
                        if (mUserTemp.getProfile().isActive()) {
                            // The session is logged in before the next screen opens, so
                            // identification or password creation starts with this user already
                            // set.
                            mSession.login((IEezyEntity) mUserTemp);
                            // A user with a stored tablet password goes to identification; one
                            // without goes to the password creation flow.
                            if (mUserTemp.getPasswordTablet() != null
                                    && mUserTemp.getPasswordTablet().getPassword() != null) {
                                // user already has password : identification with password
                                startActivity(IntentHelper
                                        .getIdentificationIntent(UsersActivity.this.getApplicationContext()));
                            } else {
                                // user hasn't password yet: creation of password
                                startActivity(IntentHelper.getProcessusIntent(UsersActivity.this.getApplicationContext()));
                            }
                            // close this page
                            finish();
                        } else {
                            // user profile inactive : not allowed to connect
                            FragmentManager fragmentManager = getFragmentManager();
                            // An inactive profile keeps the user on this screen and only shows a
                            // dialog; no login takes place.
                            ProfileInactiveDialog dialog = new ProfileInactiveDialog();
                            // message to user
                            String message = getString(R.string.user_no_profile_active);
                            dialog.setTextInfo(message);
                            dialog.show(fragmentManager, "UserProfileInactiveDialog");
                        }
                    } catch (DatabaseException e) {
                        // The database error is wrapped in a PlatformException that keeps its code
                        // and message and logged with the context; the screen stays as it was.
                        mLogger.error(
                                getApplicationContext(),
                                "Error during connexion user",
                                new PlatformException(e.getCodeException(), e.getMessage(), e));
                    }
                }
            } else {
                showInactiveTabletDialog();
            }
        }
    };

    /**
     * Go back to sections list button listener
     */
    private View.OnClickListener mHomeClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            UsersActivity.this.startActivity(IntentHelper.getSectionsIntent(UsersActivity.this.getApplicationContext(), false));
            // Passing 0 for both animations makes the switch to the sections screen instant.
            UsersActivity.this.overridePendingTransition(0, 0);

            // close this page
            finish();
        }
    };

    /**
     * Displays the assistant console dialog after consecutive taps.
     */
    View.OnTouchListener multiTapsTouchListener = new View.OnTouchListener() {
        /**
         * handler whose pending callbacks are cleared on each tap
         */
        Handler handler = new Handler();
        /**
         * number of taps on screen
         */
        int numberOfTaps = 0;
        /**
         * last Tap time
         */
        long lastTapTimeMs = 0;
        /**
         * Touch down time
         */
        long touchDownMs = 0;
        /**
         * nth number of taps for calling the console
         */
        int NUMBER_OF_TAPS = 5;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each ACTION_UP adds one tap. The fifth tap opens the console and resets the count.
            // A tap that comes later than the double-tap timeout after the previous one starts a
            // new count.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownMs = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP:
                    // Any callbacks queued on this handler are dropped on every tap.
                    handler.removeCallbacksAndMessages(null);
                    // tap count
                    if (numberOfTaps > 0
                            && touchDownMs - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout()) {
                        // Taps chain when the press of this tap starts within the double-tap
                        // timeout after the release of the previous one; a slower tap restarts at
                        // 1.
                        numberOfTaps++;
                    } else {
                        numberOfTaps = 1;
                    }
                    // Stored at release, so the next interval runs from the end of this tap to the
                    // start of the next press.
                    lastTapTimeMs = System.currentTimeMillis();
                    // Five quick taps give counts 1, 2, 3, 4, 5 and open the console; the reset to
                    // 0 makes the sixth tap start a new count at 1.
                    if (numberOfTaps == NUMBER_OF_TAPS) {
                        // opens assistant console screen
                        displayAssistantDialog();
                        numberOfTaps = 0;
                    }
                    break;
            } //end switch
            return true;
        }
    };

    /**
     * Builds the assistance console password dialog; a correct password opens the assistance
     * screen and a wrong one keeps the dialog open.
     */
    private void displayAssistantDialog() {

        final AssistantConsoleDialog dialog = new AssistantConsoleDialog();
        // The dialog cannot be dismissed by back or outside touch; it closes only on a validated
        // password or through its own controls.
        dialog.setCancelable(false);

        dialog.setPasswordDialogListener(new AssistantConsoleDialog.PasswordDialogListener() {
            @Override
            public void onPasswordValidated(String pwd) {
                // The typed password is lower-cased and checked against a BCrypt hash, so upper
                // and lower case typing are treated alike.
                if (BCrypt.checkpw(pwd.toLowerCase(), Constants.ASSISTANCE_REQUIRED_PASSWORD)) {
                    dialog.dismiss();
                    startActivity(IntentHelper.getAssistanceIntent(getApplicationContext()));
                    overridePendingTransition(0, 0);

                } else {
                    // A wrong password only shows a toast; the dialog stays open for another try.
                    Toast.makeText(UsersActivity.this, getString(R.string.assistance_dialog_password_incorrect), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show(getFragmentManager(), "AssistantConsoleDialog");
    }
}
