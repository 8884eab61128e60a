package com.seltaren.eezyandroidlib.service.bean;

import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.exception.PlatformException;

/**
 * Body of a service request or response: the server bean in data, filled from a tablet bean
 * and saved to the database.
 */
public abstract class AbstractServiceBean<S, T extends IEezyBean> {

    protected S data;

    public abstract void fill(T t) throws PlatformException;

    public abstract T update(T t) throws PlatformException;

    public abstract void save() throws PlatformException;

    public S getData() {
        return data;
    }

    public void setData(S data) {
        this.data = data;
    }
}
