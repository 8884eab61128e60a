/*
 * Carries an error recorded on the tablet to the server and applies the server's acknowledgement.
 * The superclass keeps the tablet UUID and the server id, and this class adds the error code,
 * message, stack trace and creation date in both directions. The fill and create methods build on
 * the superclass versions. The update method checks that the UUID matches and then deletes the
 * local error instead of saving it.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.EezyError;
import com.seltaren.eezyandroidlib.database.dao.EezyErrorDao;
import com.seltaren.eezyandroidlib.exception.PlatformException;

import java.util.Date;
import java.util.UUID;

public class ErrorServerBean extends AbstractCreatedOnTabletServerBean<EezyError, EezyErrorDao> {

    /**
     * Error code
     */
    private int errorCode;

    /**
     * Stack trace of the error
     */
    private String stackTrace;

    /**
     * Error message
     */
    private String message;

    /**
     * Creation date of the error
     */
    protected Date creationDate;

    /**
     * Tablet id
     */
    private Long tablet;

    /**
     * Site id
     */
    private Long site;

    /**
     * Default constructor
     */
    public ErrorServerBean() {
        super();
    }

    /**
     * Constructor with parameters
     *
     * @param eezyError error used to fill the server bean
     * @throws PlatformException
     */
    public ErrorServerBean(EezyError eezyError) throws PlatformException {
        // The superclass constructor calls the overridden fill before this constructor's body
        // runs. The fields here have no initializers, so the values fill sets are kept.
        super(eezyError);
    }

    @Override
    protected EezyError getEntity() {
        return new EezyError();
    }

    @Override
    public void fill(EezyError eezyError) throws PlatformException {
        // Copies idOnServer and the UUID string first; the UUID is skipped when the error has
        // none.
        super.fill(eezyError);

        this.creationDate = eezyError.getCreationDate();
        this.message = eezyError.getMessage();
        this.stackTrace = eezyError.getStackTrace();
        this.errorCode = eezyError.getErrorCode();
    }

    @Override
    public EezyError create() throws PlatformException {
        EezyError eezyError;
        // Gets a new EezyError from getEntity with idOnServer and the parsed UUID already set,
        // then adds the error fields.
        eezyError = super.create();

        eezyError.setCreationDate(this.creationDate);
        eezyError.setMessage(this.message);
        eezyError.setStackTrace(this.stackTrace);
        eezyError.setErrorCode(this.errorCode);

        return eezyError;
    }

    /**
     * Once the server has received the error, it is removed from the tablet
     */
    @Override
    public EezyError update(EezyError eezyError) throws PlatformException {
        // Unlike the superclass update, a matching error is not saved with the server id. It is
        // removed from the tablet database.
        if(eezyError == null) {
            throw new IllegalArgumentException("Error can't be null");
        }

        // The tablet error and this bean must share the same UUID. The string is parsed with
        // UUID.fromString, and any difference throws IllegalArgumentException before anything is
        // deleted.
        if(eezyError.getUuid().compareTo(UUID.fromString(uuid)) != 0) {
            throw new IllegalArgumentException("The id of error '" + eezyError.getIdOnTablet() + "' is not the same as the id of ErrorServerBean " + uuid);
        }

        EezyErrorDao.getInstance().delete(eezyError);

        return eezyError;
    }

    @Override
    protected EezyErrorDao getInstanceDao() {
        return EezyErrorDao.getInstance();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * The tablet and site ids are set only through their setters. Neither fill nor create reads or
     * writes them.
     */
    public Long getTablet() {
        return tablet;
    }

    public void setTablet(Long tablet) {
        this.tablet = tablet;
    }

    public Long getSite() {
        return site;
    }

    public void setSite(Long site) {
        this.site = site;
    }
}
