package com.seltaren.eezyandroidlib;

import android.support.multidex.MultiDexApplication;

import com.seltaren.eezyandroidlib.service.IService;

/**
 * Application of an app built on the library: it gives the library's screens and services its
 * session, its server service and its background services.
 */
public abstract class EezyApplication extends MultiDexApplication {

    public abstract EezySessionApplication getSession();

    public abstract IService getService();

    public abstract String getMacAddress();

    public abstract void startServices();

    public abstract void cancelServices();
}
