/*
 * Declares four operations, each able to throw PlatformException: sending an ErrorServiceBean,
 * synchronizing an AbstractServiceBean, and obtaining a Tablet either from its id or from a code
 * and secret pair.
 */
package com.seltaren.eezyandroidlib.service;

import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.service.bean.AbstractServiceBean;
import com.seltaren.eezyandroidlib.service.bean.ErrorServiceBean;

/**
 * Interface containing all methods service
 */
public interface IService {
    ErrorServiceBean synchronizeError(ErrorServiceBean errorServiceBean) throws PlatformException;

    AbstractServiceBean synchronize(AbstractServiceBean serviceBean) throws PlatformException;

    Tablet updateTablet(long tabletId) throws PlatformException;

    Tablet initTablet(String tabletCode, String tabletSecret) throws PlatformException;
}
