package com.seltaren.eezyandroidlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltaren.eezyandroidlib.bean.IEezyBean;

/**
 * Session of an app built on the library. The tablet code and secret that the tablet was
 * initialised with are kept in the app's preferences, so they outlive the process; the rest of
 * the session (the user logged in, ...) lives in memory.
 */
public abstract class EezySessionApplication {

    private static final String PREFERENCES = "eezyPreferences";
    private static final String TABLET_CODE = "tabletCode";
    private static final String TABLET_SECRET = "tabletSecret";

    /** The unique instance, created by the subclass's getInstance. */
    protected static EezySessionApplication mInstance;

    /** Id of the employee logged in, null if none. */
    protected Long mUser;

    public abstract void checkValiditySession(Context context);

    public abstract void login(IEezyBean user);

    public abstract void logout();

    public abstract void clearProcessus();

    public Long getUser() {
        return mUser;
    }

    /** The code of the initialised tablet, null before init. */
    public String getTabletCode(Context context) {
        return getPreferences(context).getString(TABLET_CODE, null);
    }

    public String getTabletSecret(Context context) {
        return getPreferences(context).getString(TABLET_SECRET, null);
    }

    /** Stores the tablet code and secret; null forgets them. */
    public void setTablet(Context context, String code, String secret) {
        getPreferences(context).edit().putString(TABLET_CODE, code).putString(TABLET_SECRET, secret).commit();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
