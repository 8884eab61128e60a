/*
 * Runs tablet initialization in two stages: a wifi test thread yields a connectivity state to a
 * handler, and only a 200 response starts a background task that calls the tablet service with the
 * inherited code and secret. The handler's failure branches and the task's completion both dismiss
 * the dialog and pass a success flag and user message to the inherited listener. mInitTask holds
 * the running task and is cleared when it finishes or is cancelled.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.asynctask.WifiTestThread;
import com.seltaren.eezytrace.common.enums.EnumWifiStates;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.NetworkException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.service.TabletService;

import java.net.HttpURLConnection;

public class InitTabletDialog extends com.seltaren.eezyandroidlib.fragment.dialog.InitTabletDialog {
	public final static Logger mLogger = Logger.getLogger(InitTabletDialog.class);
	
	private InitAppTask mInitTask = null;
	
	@Override
	protected void initAppTask(){
		WifiTestThread asyncTask = new WifiTestThread(getActivity());
		// The handler set here receives the test's result as an EnumWifiStates value in msg.obj.
		asyncTask.setHandler(new ActivityWifiHandler());
		asyncTask.start();
	}
	
	// Receives the wifi test result and starts the tablet init only when the server answered 200
	private class ActivityWifiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A result that arrives after the fragment has lost its activity is dropped, with no
			// dismissal and no listener call.
			if (getActivity() != null && getActivity().getApplicationContext() != null) {
				EnumWifiStates states = (EnumWifiStates) msg.obj;
				
				if (states.equals(EnumWifiStates.RESPONSE_200)){
					mInitTask = new InitAppTask();
					mInitTask.execute((Void) null);
				}
				else {
					// Every non-200 state dismisses first, then 404, the three no-network states
					// and anything else each get their own message.
					getDialog().dismiss();
					if (states.equals(EnumWifiStates.RESPONSE_404)){
						mListener.onReturnResult(false, getString(R.string.failed_to_connect_to_server));
					}
					else if (states.equals(EnumWifiStates.DISACTIVATED) || states.equals(EnumWifiStates.ERROR_CONNECTING) || states.equals(EnumWifiStates.NOT_AVAILABLE)){
						mListener.onReturnResult(false, getString(R.string.no_network));
					}
					else {
						mListener.onReturnResult(false, getString(R.string.tablet_init_error));
					}	
				}
			}
		}
	}
	
	public class InitAppTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled in the background when initialization fails and read in onPostExecute to pick the
		 * message.
		 */
		private Exception error;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean initializedSite = false;
			TabletService tabletService = null;
			try {
				// When offline, the service is never called; initializedSite stays false and a
				// NetworkException is recorded.
				if (EezyTraceApplication.getInstance().isOnlineAndConnectedToServer()){
					tabletService = new TabletService(getActivity().getApplicationContext());
					Tablet tablet = tabletService.initTablet(mTabletCode, mTabletSecret);
					// A null tablet with no exception returns false with error still null, which
					// ends in the generic tablet_init_error message.
					if (tablet != null){
						initializedSite = true;
					}
				}
				else {					
					error = new NetworkException(CodeException.NETWORK_NO_CONNEXION, "No Network");
				}
		    	
			} catch (Exception e) {
				// Any exception clears the tablet stored in the session before the error is kept.
				EezyTraceApplication appli = (EezyTraceApplication)getActivity().getApplication();
				SessionApplication sessionApplication = SessionApplication.getInstance();
				sessionApplication.setTablet(appli, null, null);
				error = e;
			} 

			return initializedSite;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mInitTask = null;

			// Stays empty on success, so the listener then receives true with an empty message.
			String mResultMessage = "";
			if (!success){
				if (error instanceof PlatformException){
					PlatformException pErr = ((PlatformException)error);
					
					// Map the platform error code to a user message
					switch(pErr.getCodeException()){
						case CodeException.NETWORK_NO_CONNEXION :
							mResultMessage = getString(R.string.no_network);
							break;
						case CodeException.NETWORK_STANDARD :
							mResultMessage = getString(R.string.failed_to_connect_to_server);
							break;
						// An HTTP 401 status is matched alongside the internal codes, so
						// getCodeException can carry a server status.
						case HttpURLConnection.HTTP_UNAUTHORIZED :
							mResultMessage = getString(R.string.tablet_not_found_error);
							break;
						case CodeException.UI_TABLET_INIT :
							mResultMessage = getString(R.string.tablet_error_init);
							break;
						case CodeException.UI_TABLET_ALREADY_INITIALIZED :
							mResultMessage = getString(R.string.tablet_already_init);
							break;
						case CodeException.UI_TABLET_ANOTHER_INIT :
							mResultMessage = getString(R.string.tablet_another_init);
							break;

						default :
							// Unrecognized codes put the numeric code into the message.
							mResultMessage = getString(R.string.tablet_init_error_with_code,pErr.getCodeException());
					}
					mLogger.error("Error during init site", (PlatformException)error);
				}
				else{
					mResultMessage = getString(R.string.tablet_init_error);
					// Other errors are wrapped so the logger always receives a PlatformException,
					// with the original as its cause.
					mLogger.error("Error during init site", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during init site", error));
				}
				
			}
			
			getDialog().dismiss();
			mListener.onReturnResult(success, mResultMessage);
		}

		@Override
		protected void onCancelled() {
			// Only the reference is cleared; the dialog is not dismissed and the listener is not
			// called.
			mInitTask = null;
		}
	}

	@Override
	protected int getBackgroundColor(){
		return R.color.eezyBlue;
	}
}
