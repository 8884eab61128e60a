package com.seltaren.eezyandroidlib.exception;

/**
 *
 * Class representing an exception to be managed in the technical layer.
 * Can be subclassed for more specific needs.
 */
public class PlatformException extends Exception {

	private static final long serialVersionUID = -3726916226553649410L;
	
	/**
	 * Set once in the constructor and never changed afterwards. Subclasses pass their code through
	 * unchanged.
	 */
	private int mCodeException;
	
	/**
	 * Creates an exception with the specified code and detail message.
	 * @param codeException code exception (can be used to define a configuration action)
	 * @param detailMessage details of exception
	 * @param throwable throwable
	 */
	public PlatformException(int codeException, String detailMessage, Throwable throwable){
		// The cause is chained through Exception, so getCause() returns it.
		super(detailMessage, throwable);
		mCodeException = codeException;
	}
	 
	/**
	 * Creates an exception with the specified code and detail message.
	 * @param codeException code exception (can be used to define a configuration action)
	 * @param detailMessage details of exception
	 */
	public PlatformException(int codeException, String detailMessage){
		// No cause is attached, so getCause() returns null.
		super(detailMessage);
		mCodeException = codeException;
	} 
	 
	 /**
	 * Get code exception
	 * @return int code exception
	 */
	public int getCodeException(){
		 return mCodeException;
	 }
}
