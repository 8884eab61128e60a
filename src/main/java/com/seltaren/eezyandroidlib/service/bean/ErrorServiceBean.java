/*
 * Wraps an EezyError for sending. fill stores a new ErrorServerBean built from it in data, and
 * update delegates to that stored bean, so update relies on data having been set first, as fill
 * does.
 */
package com.seltaren.eezyandroidlib.service.bean;

import com.seltaren.eezyandroidlib.bean.EezyError;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.service.bean.server.ErrorServerBean;

public class ErrorServiceBean extends AbstractServiceBean<ErrorServerBean, EezyError> {

    @Override
    public void fill(EezyError eezyError) throws PlatformException {
        this.data = new ErrorServerBean(eezyError);
    }

    @Override
    public EezyError update(EezyError eezyError) throws PlatformException {
        return this.data.update(eezyError);
    }

    @Override
    public void save() throws DatabaseException {
        //Define how to save into database
    }
}
