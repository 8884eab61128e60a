package com.seltaren.eezyandroidlib.service.bean;

import com.seltaren.eezyandroidlib.exception.PlatformException;

/**
 * Holds the server beans of a response and injects them into the database.
 */
public abstract class AbstractServiceBeanManager {

    public abstract void injectData() throws PlatformException;
}
