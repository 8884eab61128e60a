package com.seltaren.eezytrace.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.widget.IndeterminateProgressView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.IntentHelper;

import java.lang.ref.WeakReference;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Class permettant une vérification de mot de passe  en tâche de fond.
 *
 */
public class PasswordAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Code.
     */
    private String mCode;

    /**
     * Mot de passe hashé.
     */
    private String mHash;

    /**
     * Contexte de l'application.
     */
    private Context mContext;

    /**
     * TextView référence.
     */
    private final WeakReference<TextView> mErrorTextView;

    /**
     * Progress.
     */
    private final WeakReference<IndeterminateProgressView> mIndeterminateProgressView;

    private SessionApplication mSession;

    /**
     * Constructeur.
     *
     * @param code Code.
     * @param hash Mot de passe hashé.
     * @param context Contexte de l'application.
     * @param errorTextView TextView.
     * @param indeterminateProgressView barre de chargement.
     */
    public PasswordAsyncTask(String code, String hash, Context context, TextView errorTextView, IndeterminateProgressView indeterminateProgressView, SessionApplication session) {
        mCode = code;
        mHash = hash;
        mContext = context;
        // Views are held weakly so the task does not keep a closed screen alive.
        mErrorTextView = new WeakReference<>(errorTextView);
        mIndeterminateProgressView = new WeakReference<>(indeterminateProgressView);
        mSession = session;
    }

    /**
     * Async.
     *
     * @param nothing nothing.
     */
    @Override
    protected Boolean doInBackground(Void... nothing) {
        // BCrypt is slow by design, which is why the comparison of the entered code with the
        // stored hash runs off the UI thread.
        return BCrypt.checkpw(mCode, mHash);
    }

    /**
     * Post Async.
     *
     * @param isOK Authentification.
     */
    @Override
    protected void onPostExecute(Boolean isOK) {
        // A cancelled check always counts as a failure, so no activity is started.
        if (isCancelled()) {
            isOK = false;
        }
        IndeterminateProgressView progressView = mIndeterminateProgressView.get();
        TextView errorTextView = mErrorTextView.get();

        // Only the progress view reference is checked. If it has been collected, neither success
        // nor failure is shown.
        if (progressView != null) {
            if (isOK) {
                // Appelle l'activité de processus si la vérification est validée.
                mContext.startActivity(IntentHelper.getProcessusIntent(mContext.getApplicationContext()));

            } else {
                // On failure the error text is shown and the progress view hidden, leaving the
                // user on the current screen.
                errorTextView.setText(mContext.getString(R.string.identification_error));
                errorTextView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
