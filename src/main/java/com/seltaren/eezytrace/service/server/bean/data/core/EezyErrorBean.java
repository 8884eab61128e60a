/*
 * Maps an EezyError to a bean and back through the fill, update and newInstance chain of
 * AbstractDataBean. fill copies the code, trace, message, creation date and tablet id. update
 * writes them back onto an entity, overwriting each field except the tablet, which is written only
 * when set.
 */
package com.seltaren.eezytrace.service.server.bean.data.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.EezyError;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

/**
 * Carries an error recorded on the tablet to the server, as the library's ErrorServerBean does.
 */
public class EezyErrorBean extends AbstractDataBean<EezyError>
{
    /**
     * Primitive, so a bean built without it carries error code 0.
     */
    private int errorCode;
    private String stackTrace;
    private String message;
    private Date creationDate;
    /**
     * Only the tablet's id travels, not the tablet itself.
     */
    private Long tablet;

    /**
     * A no-argument constructor lets Jackson build the bean and then fill it through the setters.
     */
    public EezyErrorBean()
    {
        super();
    }

    /**
     * Passes the entity to the parent constructor. Use this one to build a bean straight from a
     * stored error.
     */
    public EezyErrorBean(EezyError eezyError) throws PlatformException
    {
        super(eezyError);
    }

    @Override
    public void fill(EezyError eezyError) throws PlatformException
    {
        // The parent's fields are copied before the error fields.
        super.fill(eezyError);
        errorCode = eezyError.getErrorCode();
        stackTrace = eezyError.getStackTrace();
        message = eezyError.getMessage();
        creationDate = eezyError.getCreationDate();
        tablet = eezyError.getTabletID();
    }

    @Override
    public EezyError update(EezyError eezyError) throws PlatformException
    {
        EezyError eezyError1 = super.update(eezyError);
        // errorCode, stackTrace, message and creationDate are overwritten even when zero or null.
        eezyError1.setErrorCode(errorCode);
        eezyError1.setStackTrace(stackTrace);
        eezyError1.setMessage(message);
        eezyError1.setCreationDate(creationDate);
        // A null tablet leaves the entity's current tablet id untouched instead of clearing it.
        if (tablet != null) eezyError1.setTabletID(tablet);
        return eezyError1;
    }

    @Override
    protected EezyError newInstance() throws PlatformException
    {
        // Used by create to get a blank EezyError, which update then fills.
        return new EezyError();
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getStackTrace()
    {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace)
    {
        this.stackTrace = stackTrace;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    public Long getTablet()
    {
        return tablet;
    }

    public void setTablet(Long tablet)
    {
        this.tablet = tablet;
    }
}
