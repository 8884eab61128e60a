package com.seltaren.eezytrace.app.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.common.enums.EnumWifiStates;
import com.seltaren.eezytrace.helper.NetworkHelper;

/**
 * Thread that test the connection to the network.
 *
 */
public class WifiTestThread extends Thread{
	
	/** The context. */ 
	private Context mContext = null;
	
	/** The handler to send the result. */
	private Handler mHandler = null;
	
	/**
	 * Constructor setting the context.
	 * 
	 * @param context
	 *            the context
	 */
	public WifiTestThread(Context context){
		mContext = context;
	}
	
	/**
	 * Gets the handler to deal with the result.
	 * 
	 * @return the handler
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Sets the handler to deal with the result.
	 * 
	 * @param handler
	 *            the new handler
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public void run(){
		EnumWifiStates states = NetworkHelper.getInstance().isOnline(mContext);
		
		// The handler has to be set before the thread runs. Without one, the state is computed and
		// dropped.
		if (mHandler != null ){
			Message message = new Message();
			// The receiver gets the EnumWifiStates value in obj and nothing in what or the arg
			// fields.
			message.obj = states;
			mHandler.sendMessage(message);
		}
		
	}
	
}
