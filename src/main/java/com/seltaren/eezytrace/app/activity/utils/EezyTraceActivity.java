package com.seltaren.eezytrace.app.activity.utils;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.seltaren.eezyandroidlib.activities.widget.EezyHeaderBarView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

/**
 * Classe générique d'activity
 */
public abstract class EezyTraceActivity extends FragmentActivity implements ServiceNotification.INotification {

    /**
     * Public and static. EezyTraceDisplayPDFActivity hides it with its own private logger of the
     * same name.
     */
    public static final Logger mLogger = Logger.getLogger(EezyTraceActivity.class);

    // Gestion de la session
    protected SessionApplication mSession;

    // Headerbar
    protected EezyHeaderBarView mHeaderBarView;

    // Footerbar
    protected FooterBar mFooterBar;

    // Flag de mise en pause de l'activité
    protected boolean mIsOnPause = false;

    // Clique du retour vers la liste des utilisateurs
    protected View.OnClickListener mExitUserClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishing removes this screen, so it does not stay under the user list.
            startActivity(IntentHelper.getUsersIntent(EezyTraceActivity.this, false));
            EezyTraceActivity.this.finish();
        }
    };

    // Clique du retour vers la liste des sections de l'utilisateur connecté
    protected View.OnClickListener mExitSectionClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same pattern as the user handler, but it goes to the sections of the connected user.
            startActivity(IntentHelper.getSectionsIntent(EezyTraceActivity.this, false));
            EezyTraceActivity.this.finish();
        }
    };

    // Clique sur la cloche d'alerte (sans action par défaut)
    protected View.OnClickListener mAlertClickedHandler = new View.OnClickListener() {

        // The bell does nothing unless a subclass replaces this field before initHeaderBar uses
        // it.
        @Override
        public void onClick(View v) {

        }
    };

    /*
     * Configure l'UI de l'activité selon la résolution disponible
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation is requested before super.onCreate and setContentView, so the first
        // layout is already portrait on small screens.
        if (!UIHelper.isBigScreen(this)) {
            // portrait, si l'utilisateur n'est pas sur une tablette
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        try {
            mSession = SessionApplication.getInstance();

            // Mise en place du layout
            setContentView(getLayoutResourceId());
            getWindow().getDecorView().setSystemUiVisibility(4098);

            // Runs after setContentView so its findViewById calls resolve, and before the header
            // bar is set up.
            initUI();

            // Headerbar
            Integer headerBarResourceId = getHeaderBarResourceId();
            // A null id means the screen has no header bar. mHeaderBarView then stays null and
            // initHeaderBar is skipped, so subclasses returning null must not touch it.
            if (headerBarResourceId != null) {
                mHeaderBarView = (EezyHeaderBarView) this.findViewById(headerBarResourceId);
                mHeaderBarView.setVisibility(View.VISIBLE);
                initHeaderBar();
            }

            // Notification Alerte
            initServiceNotification();

            // Footerbar si besoin
            if (showFooterBar()) {
                // Initialisation du footer/tabs
                initFooterBar();
            }
        } catch (SessionException e) {
            // A SessionException is only logged. The activity stays open with whatever was set up
            // before the throw.
            mLogger.error(e.getMessage(), e);
        } catch (PlatformException e) {
            // The subclass decides through actionOnError whether to close or stay.
            mLogger.error(getApplicationContext(), getString(R.string.error_global), e);
            actionOnError();

        } catch (Exception e) {
            // Any other failure is wrapped with code 1 and logged. The user is then sent back to
            // the user list.
            mLogger.error(getApplicationContext(), this.getString(R.string.error_global), new PlatformException(
                    CodeException.STANDARD_EXCEPTION, this.getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(EezyTraceActivity.this, false));
            EezyTraceActivity.this.finish();
        }

    }
    

    @Override
    protected void onPause() {
        super.onPause();
        mIsOnPause = true;
        // Unregistered on every pause. onResume registers again only if the activity is not
        // already a listener, so it is never added twice.
        ServiceNotification.getInstance().removeListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Vérifie la validité de la session
        mSession.checkValiditySession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Vérifie la validité de la session
        mSession.checkValiditySession(this);

        // Notification Alerte
        if (!ServiceNotification.getInstance().isAlreadyListener(this)) {
            // This calls the private default rather than initServiceNotification, so an override
            // of the latter is not repeated on resume.
            initServiceNotificationByDefault();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and not passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Rien faire afin de prévenir les actions de retour inutiles
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public EezyHeaderBarView getEezyHeaderBarView() {
        return mHeaderBarView;
    }

    /**
     * Notification dans la header, si besoin.
     */
    @Override
    public void initServiceNotification() {
        // Notification Alerte
        initServiceNotificationByDefault();
    }

    private void initServiceNotificationByDefault() {
        // Notification Alerte
        ServiceNotification.getInstance().addListener(this, false);
    }

    @Override
    public void refreshNotification() {
        // a vide
    }

    /** Indique si le footer doit être activé ou non */
    protected abstract boolean showFooterBar();

    /** Permet de retourner le layout correspond à l'activity */
    protected abstract int getLayoutResourceId();

    protected abstract void initUI() throws PlatformException, com.seltaren.eezyandroidlib.exception.PlatformException;

    /**
     * Called only from onCreate, after a PlatformException.
     */
    protected abstract void actionOnError();

    /** Indique l'identifiant de la headerbar */
    protected abstract Integer getHeaderBarResourceId();

    /**
     * Permet de récupérer le username et la section de l'utilisateur.
     * <p>
     * Et d'initialiser le comportement du clique sur les champs.
     */
    protected abstract void initHeaderBar() throws PlatformException;

    /** Initialisation du footer/tabs */
    protected abstract void initFooterBar() throws PlatformException;
}
