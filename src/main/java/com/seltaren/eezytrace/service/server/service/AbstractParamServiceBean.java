package com.seltaren.eezytrace.service.server.service;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;

/**
 * Saves on the tablet one part of the parameters that the server sent at init or update.
 *
 * @param <T> the composite bean of that part
 */
public abstract class AbstractParamServiceBean<T>
{
    protected T data;

    /** The whole init or update answer, for the parts that depend on another one. */
    protected InitOrUpdateBean initOrUpdateBean;

    protected AbstractParamServiceBean(T data, InitOrUpdateBean initOrUpdateBean)
    {
        this.data = data;
        this.initOrUpdateBean = initOrUpdateBean;
    }

    /** Runs inside the transaction of InitOrUpdateServiceBean. */
    public abstract void save() throws PlatformException;

    /** Runs once every part is saved and the transaction is over. */
    public void executeAfterSave() throws PlatformException
    {
    }
}
