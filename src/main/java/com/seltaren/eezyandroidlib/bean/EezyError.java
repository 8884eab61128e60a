/*
 * Stores one error as a device-created row in core_eezy_error, with a message, an optional stack
 * trace and an integer code. Ids, dates and UUID come from BaseCreatedOnTabletBean.
 */
package com.seltaren.eezyandroidlib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "core_eezy_error")
public class EezyError extends BaseCreatedOnTabletBean
{
	public static final String MESSAGE = "message";
	public static final String STACK_TRACE = "stack_trace";
	public static final String ERROR_CODE = "error_code";

	@DatabaseField(columnName = MESSAGE, canBeNull = true)
	private String message;

	@DatabaseField(columnName = STACK_TRACE, canBeNull = true)
	private String stackTrace;

	@DatabaseField(columnName = ERROR_CODE, canBeNull = true)
	private int errorCode;

	
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getStackTrace()
	{
		return stackTrace;
	}

	public void setStackTrace(String stackTrace)
	{
		this.stackTrace = stackTrace;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	// No-argument constructor, which ORMLite needs to build instances when reading rows.
	public EezyError()
	{
	}
	
	// Leaves the stack trace and the server id null, while the inherited creation date and UUID
	// come from their field initializers.
	public EezyError(String mess, int errCode)
	{
		this.setMessage(mess);
		this.setStackTrace(null);
		this.setIdOnServer(null);
		this.setErrorCode(errCode);
	}
	
	// Same as the two-argument form but keeps the given trace, which may be null.
	public EezyError(String mess, String trace, int errCode)
	{
		this.setMessage(mess);
		this.setStackTrace(trace);
		this.setIdOnServer(null);
		this.setErrorCode(errCode);
	}

}
