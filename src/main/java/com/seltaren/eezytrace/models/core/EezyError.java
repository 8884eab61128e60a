/*
 * Records an error as a row of "eezy_error": message, stack trace, error code, the id of the
 * tablet it came from, and a creation date. Both the message and the stack trace may be null. The
 * tablet id and error code start at -1, and the creation date is taken when the object is
 * instantiated. The three-argument constructor fills the message, trace and code in one call, and
 * the setters cover the rest.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.GregorianCalendar;

@DatabaseTable(tableName = EezyError.TABLE_NAME)
public class EezyError extends AbstractDataEntity {


    public static final String TABLE_NAME = "eezy_error";

    public static final String MESSAGE = "message";
    public static final String STACK_TRACE = "stack_trace";
    public static final String ERROR_CODE = "error_code";
    public static final String CREATION_DATE_COLUMN ="creationDate";
    public static final String TABLET_ID = "tablet_id";

    /**
     * -1 stays stored unless setTabletID is called before the row is saved. The column is not
     * nullable, so a value is always written.
     */
    @DatabaseField(canBeNull = false, columnName = TABLET_ID)
    private long tabletID = -1L;




    @DatabaseField(columnName = EezyError.MESSAGE, canBeNull = true)
    private String message;

    @DatabaseField(columnName = EezyError.STACK_TRACE, canBeNull = true)
    private String stackTrace;


    /**
     * Defaults to -1 when no code is given.
     */
    @DatabaseField( canBeNull = true, columnName = EezyError.ERROR_CODE)
    private int errorCode = -1;



    /**
     * Date création.
     */
    @DatabaseField(dataType = DataType.DATE,canBeNull = false, columnName = EezyError.CREATION_DATE_COLUMN)
    protected Date creationDate = new GregorianCalendar().getTime();




    public long getTabletID() {
        return tabletID;
    }

    public void setTabletID(long tabletID) {
        this.tabletID = tabletID;
    }

    /**
     * Used by ORMLite to build rows. It is also chained by the three-argument constructor, so the
     * -1 defaults and the creation timestamp apply there as well.
     */
    public EezyError() {
        super();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Replaces the timestamp captured when the object was created, for instance with the time the
     * error actually occurred.
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }



    //region Constructor




    public EezyError(String mess, String trace, int errCode) {
        // The tablet id is not set here and stays -1 until setTabletID is called.
        this();
        setMessage(mess);
        setStackTrace(trace);
        setIdOnServer(null);

        setErrorCode(errCode);

    }

    //endregion






}
