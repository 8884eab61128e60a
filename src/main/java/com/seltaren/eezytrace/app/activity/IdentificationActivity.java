/*
 * Shows the sign-in screen for the user stored locally in SessionApplication: the user's name sits
 * in a read-only field and the secret code is typed into a masked field. initUI wires the views,
 * loads the user and reads the stored tablet password into hash. The connect handler depends on
 * hash: when it is set, the typed code, hash and the screen's views go to a PasswordAsyncTask;
 * when it is null, an error is shown instead. The back arrow leaves for the users screen.
 */
package com.seltaren.eezytrace.app.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.widget.EezyIconEditText;
import com.seltaren.eezyandroidlib.widget.IndeterminateProgressView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceActivity;
import com.seltaren.eezytrace.app.asynctask.PasswordAsyncTask;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.User;

public class IdentificationActivity extends EezyTraceActivity {

    /**
     * Stays null when SessionApplication has no local user; the name field is then left empty and
     * hash stays null.
     */
    private User mUser = null;

    private EezyIconEditText mIdUser;
    private EezyIconEditText mCodeSecret;

    private LinearLayout mConnectUser;

    private TextView mErrorTextView;

    private IndeterminateProgressView mProgressIndicator;

    /**
     * Null when there is no user or the user has no tablet password; the connect handler treats
     * null as "cannot check" and shows an error.
     */
    private String hash = null;

    private View.OnClickListener mDisconnectClickedHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // finish() drops this screen so that going back from the users list does not return
            // here.
            startActivity(IntentHelper.getUsersIntent(getApplicationContext(), false));
            finish();
        }
    };

    private View.OnClickListener mConnectClickedHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The spinner is shown before branching; the error branch hides it again, and the
            // other branch passes it on to the task.
            mProgressIndicator.setVisibility(View.VISIBLE);

            String code = mCodeSecret.getEditTextView().getText().toString();
            if (hash != null) {
                try {
                    checkPassword(code, hash);
                } catch (PlatformException pe) {
                    // A failure to start the check is only logged and nothing is shown, so the
                    // spinner stays visible.
                    mLogger.error(getApplicationContext(), pe.getMessage(), pe);
                }
            } else {
                // The missing password is reported with the internet error text.
                mErrorTextView.setText(getString(R.string.identification_error_internet));
                mErrorTextView.setVisibility(View.VISIBLE);
                mProgressIndicator.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_identification;
    }

    @Override
    protected void initUI() throws PlatformException {
        ImageView topBarPrevious = (ImageView) findViewById(R.id.topBarPrevious);

        mIdUser = (EezyIconEditText) findViewById(R.id.idUser);
        mCodeSecret = (EezyIconEditText) findViewById(R.id.codeSecret);

        mErrorTextView = (TextView) findViewById(R.id.errorTextView);

        mConnectUser = (LinearLayout) findViewById(R.id.connectUser);

        mProgressIndicator = (IndeterminateProgressView) findViewById(R.id.progressIndicator);

        // Only the tint and the click listener are needed, so the back arrow is not kept in a
        // field.
        topBarPrevious.setColorFilter(getResources().getColor(R.color.eezyWhite));

        topBarPrevious.setOnClickListener(mDisconnectClickedHandler);

        mUser = SessionApplication.getInstance().getUserLocal();

        // initLayout throws the library's own PlatformException, which is wrapped in the app's
        // PlatformException for logging; a failure here does not stop the rest of the setup.
        try {
            mIdUser.initLayout(R.drawable.agent, null);
            mCodeSecret.initLayout(R.drawable.locked, getString(R.string.identification_password));
        } catch (com.seltaren.eezyandroidlib.exception.PlatformException pe) {
            mLogger.error("error loading image", new PlatformException(CodeException.STANDARD_EXCEPTION, "error loading image", pe));
        }

        if (mUser != null) {
            // The name is built from a format resource with first and last name, then upper-cased.
            mIdUser.setText(getString(R.string.user_fullname, mUser.getFirstName(), mUser.getLastName()).toUpperCase());
        }

        // Init IdUserEditText
        mIdUser.setFocusable(false);

        mCodeSecret.setInputPassword();
        mConnectUser.setOnClickListener(mConnectClickedHandler);

        // Both the user and its tablet password must exist; otherwise hash keeps null and the
        // connect handler takes its error branch.
        if (mUser != null && mUser.getPasswordTablet() != null) {
            hash = mUser.getPasswordTablet().getPassword();
        }

        mProgressIndicator.setColorScheme(getResources().getColor(R.color.header_background), getResources().getColor(R.color.eezyWhite));
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        return R.id.headerBarView;
    }
    /**
     * Left empty: a header bar id is given, but it needs no setup.
     */
    @Override
    protected void initHeaderBar() throws PlatformException {
    }
    @Override
    protected boolean showFooterBar() {
        // With no footer bar shown, initFooterBar has nothing to do.
        return false;
    }
    @Override
    protected void initFooterBar() throws PlatformException {
    }
    @Override
    protected void actionOnError() {
    }

    /**
     * Hands the typed code and the stored password to PasswordAsyncTask, together with the views
     * it updates and the inherited session.
     */
    private void checkPassword(String enteredCode, String passwordHash) throws PlatformException {
        PasswordAsyncTask asyncTask = new PasswordAsyncTask(enteredCode, passwordHash, this, mErrorTextView, mProgressIndicator, mSession);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so repeated taps queue their checks
        // instead of running them in parallel.
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
