/*
 * Drives a print job on an Epson label printer over Bluetooth. startPrint first makes sure the
 * device is bonded, retrying the bond through a broadcast receiver. Once bonded, it records the
 * template and data, fills the printer-information map and reads the printer status on a
 * background task. If the status shows no device error, performPrint runs the SDK print in a
 * second task. SDK callbacks turn progress phases and errors into UI messages. stopPrint cancels
 * whichever task is active on a separate thread.
 */
package com.seltaren.eezyprinter.epson;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.brother.ptouch.sdk.PrinterInfo;
import com.seltaren.eezyprinter.AbstractPrinterHandle;
import com.seltaren.eezyprinter.AbstractPrinterService;
import com.seltaren.eezyprinter.DataToPrint;
import com.seltaren.eezyprinter.R;
import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintCallback;
import com.epson.lwprint.sdk.LWPrintDiscoverPrinter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EpsonService extends AbstractPrinterService {

	public static final int DEFAULT_COPIES_SETTING = 1; // Print Copies Setting
	public static final int DEFAULT_TAPE_CUT_SETTING = 0; // Cutting settings for printing
	public static final boolean DEFAULT_HALF_CUT_SETTING = true; // Half-cut settings for printing
	public static final boolean DEFAULT_LOW_SPEED_SETTING = false; // Printing speed setting
	public static final int DEFAULT_DENSITY_SETTING = 0; // Density settings for printing
	public static final String PRINT_LAYOUT_REPLACE = "###";
	public static final String PRINT_LAYOUT_TEMPLATE = "printerColumn###.plist";
	public static final int PRINT_MAX_LINE_BY_COLUMN = 3; // maxline to display by column
	/**
	 * Request code passed with the Bluetooth enable intent in checkNetwork.
	 */
	public static int REQUEST_ENABLE_BT = 101;
	/**
	 * Delay before onBoundActionFiniched runs on its own after a pairing request, in case no
	 * bond-state broadcast arrives.
	 */
	private final static int timeOutPaired = 15000; // milliseconds

	/**
	 * Overwritten from the job's template name in onBoundActionFiniched before any print, and
	 * passed to PrinterDataProvider as the layout name.
	 */
	private String _formNames = "Simple.plist";
	private Map<String, String> _printerInfo = null;
	private Map<String, Integer> _lwStatus = null;
	private Map<String, Object> _printSettings = null;
	/**
	 * Any non-zero value blocks performPrint. The starting value is non-zero, so printing waits
	 * until a status read in setPrinterInformation stores a real code.
	 */
	private int deviceError = -111;

	protected BluetoothDevice mmDevice = null;
	/**
	 * Bond attempts left, shared by startPrint, the receiver and onBoundActionFiniched. The stop
	 * thread sets it to 0 so that no further bonding starts.
	 */
	int numberTentativetoApaired = 3;
	AsyncTask PrinterAsyntask;
	AsyncTask fetchPrinterStatusAsyntask;
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	private BroadcastReceiver mReceiver;
	private boolean _stopPrintThread;

	private LWPrintDiscoverPrinter lpPrintDiscoverPrinter;
	private ContentsData dataToPrintEpsonPrinter;
	/**
	 * Field initializers run after the superclass constructor returns, so this uses the context
	 * that super(ctx) received.
	 */
	private LWPrint lwprint = new LWPrint(mContext);
	private final PrintCallback printCallback = new PrintCallback();

	protected Timer timer;
	protected TimerTask task;

	/**
	 * Registers the SDK callback and loads the default print settings. Both must be in place
	 * before doPrint reads them through getPrintSettings.
	 */
	public EpsonService(Context ctx) {
		super(ctx);

		// Set callback
		lwprint.setCallback(printCallback);

		// set settings
		setPrintDefaultSettings();
	}

	@Override
	public void startPrint(final DataToPrint data, final DeviceInfo printerInfo) {
		// Resetting these lets stopPrint start its cancel thread again. Clearing _lwStatus forces
		// setPrinterInformation to read the status again for this job.
		_stopPrintThread = false;
		_lwStatus = null;
		try {
			sendMessageToUI(AbstractPrinterHandle.SEARCH_TIMES);
			
			// send message to UI
			sendMessageToUIWithObject(AbstractPrinterHandle.MSG_DATA_SEND_START, mContext.getString(R.string.APAIRED));

			// check if macAdress is a paired device
			// if not paired, launch the pairing
			mmDevice = mBluetoothAdapter.getRemoteDevice(printerInfo.getMacaddress());
			// A device with no bond uses up one of the shared attempts. Later progress then comes
			// from the receiver registered below, not from this call.
			if (mmDevice != null) {
				if (mmDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					// If printer is not bounded launch the bounding process 
					if (numberTentativetoApaired > 0) {
						mmDevice.createBond();
						numberTentativetoApaired--;
					} else {
						writeError(mContext.getString(R.string.APAIRED_NUMBER));
					}
				} else {
					// printer is already bond, continue with printing process
					onBoundActionFiniched(data, printerInfo);
				}

			} else {
				// A null device skips pairing and goes straight to onBoundActionFiniched, which
				// checks the bond again itself.
				onBoundActionFiniched(data, printerInfo);
			}
		} catch (Exception e) {
			writeError(e.getMessage());
		}

		// Only one receiver is kept. The previous job's receiver is dropped so its captured data
		// and printerInfo no longer react to broadcasts.
		if (this.mReceiver != null) {
			mContext.unregisterReceiver(this.mReceiver);
		}
		this.mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
					// A pairing prompt starts the timeout, so the job moves on after timeOutPaired
					// even if no bond-state change follows.
					launchTimeOutPaired(data, printerInfo);
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Broadcasts for other devices are ignored, comparing MAC addresses without
					// regard to case.
					if (device == null || !device.getAddress().equalsIgnoreCase(printerInfo.getMacaddress())) {
						return;
					}
					mmDevice = device;
					// Printer bonded, continue with printing process
					if (mmDevice != null && mmDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						// onBoundActionFiniched cancels the pairing timer, so a bond reported here
						// stops the timed call from continuing the job a second time.
						onBoundActionFiniched(data, printerInfo);
					}

					// If printer is not bounded or bonded unsuccessfully launch
					// the bounding procedure
					if (mmDevice != null && mmDevice.getBondState() == BluetoothDevice.BOND_NONE) {
						// A failed or dropped bond cancels the pending timeout and, while attempts
						// remain, asks for a new bond. The next broadcast then brings the receiver
						// back here.
						stopTimer();
						if (numberTentativetoApaired > 0) {
							mmDevice.createBond();
							numberTentativetoApaired--;
						} else {
							writeError(mContext.getString(R.string.APAIRED_NUMBER));
						}

					}
				}

			}
		};

		// Register the BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// The receiver stays registered after startPrint returns. It is unregistered by the next
		// startPrint or when the stop thread cancels a running print.
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void stopPrint() {
		// Discovery is stopped and released before the cancel thread runs, so stopping works even
		// when no job has started.
		if (lpPrintDiscoverPrinter != null) {
			lpPrintDiscoverPrinter.stopDiscover();
			lpPrintDiscoverPrinter = null;
		}

		// The stop thread runs at most once per print job, because _stopPrintThread is
		// cleared only by startPrint. Later calls only stop discovery.
		if (!_stopPrintThread) {
			StopPrintTheread stopPrintEpsonDiscover = new StopPrintTheread();
			stopPrintEpsonDiscover.start();
			stopPrintEpsonDiscover.setName("stopEpsonPrinterThread");
			_stopPrintThread = true;
		}
	}

	@Override
	public boolean checkNetwork() {
		// The result only says whether Bluetooth hardware exists. A disabled adapter still returns
		// true after asking the user to enable it, and the cast requires the context to be an
		// Activity.
		boolean network = false;
		
		// Get local Bluetooth adapter
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			network = false;
		} else {
			
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				((Activity) mContext).startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
			network = true;
		}

		return network;
	}

	@Override
	public String getName() {
		return "epson";
	}

	/**
	 * Reads the error code and tape width from the current _lwStatus, copies them into the device
	 * info and then hands it to setPrinterInformation, which starts the status read and, on
	 * success, the print.
	 */
	private void printerProcessForMultiplePrinter(DeviceInfo printerInfo) {
		if (printerInfo != null) {
			int errorCode = fetchErrorStatus();
			int tapeWidth = fetchTapeWidthFromStatus();

			// The code and width are stored only when the error code is anything other than -16.
			if (errorCode != -16) {
				printerInfo.setErrorStatusCode(errorCode);
				printerInfo.setPaperWidth(tapeWidth);
			}

			setPrinterInformation(printerInfo);
		} else {
			writeError(
					mContext.getString(R.string.printer_error, mContext.getString(R.string.ERROR_COMMUNICATION_ERROR)));
		}
	}

	/**
	 * Runs on the UI thread from the status task's onPostExecute. It needs the printer-information
	 * map and a zero deviceError, or it reports an error and prints nothing.
	 */
	private void performPrint() {
		sendMessageToUI(AbstractPrinterHandle.SEARCH_TIMES);
		if (_printerInfo == null) {
			writeError("Epson service : function performPrint --> printerInfo null");
			return;
		}

		if (deviceError != 0) {
			writeError(mContext.getString(R.string.printer_error, String.valueOf(deviceError)));
			return;
		}

		// The SDK print blocks, so it runs off the UI thread. The handle is kept so
		// StopPrintTheread can cancel it.
		PrinterAsyntask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				PrinterDataProvider printerData = new PrinterDataProvider(mContext.getResources(),
						dataToPrintEpsonPrinter, mNumberOfCopie);
				// Set layout name
				printerData.setFormName(_formNames);
				lwprint.doPrint(printerData, getPrintSettings());
				return null;
			}
		}.execute();

	}

	/**
	 * Builds a fresh parameter map for each print: the stored defaults plus the tape width read
	 * from the latest status.
	 */
	private Map<String, Object> getPrintSettings() {

		int tapeWidth = lwprint.getTapeWidthFromStatus(_lwStatus);
		Map<String, Object> printParameter = new HashMap<String, Object>();
		printParameter.put("ParameterKeyCopies", _printSettings.get("ParameterKeyCopies"));
		printParameter.put("ParameterKeyTapeCut", _printSettings.get("ParameterKeyTapeCut"));
		printParameter.put("ParameterKeyHalfCut", _printSettings.get("ParameterKeyHalfCut"));
		printParameter.put("ParameterKeyPrintSpeed", _printSettings.get("ParameterKeyPrintSpeed"));
		printParameter.put("ParameterKeyDensity", _printSettings.get("ParameterKeyDensity"));
		printParameter.put("ParameterKeyTapeWidth", tapeWidth);

		return printParameter;
	}

	/**
	 * Rebuilds the map the SDK uses to reach the printer, putting an empty string in place of any
	 * null field. The status read and the print that follows start only when no status has been
	 * read since startPrint.
	 */
	public void setPrinterInformation(DeviceInfo device) {
		if (_printerInfo != null) {
			_printerInfo.clear();
			_printerInfo = null;
		}

		_printerInfo = new HashMap<String, String>();
		_printerInfo.put("name", device.getName() != null ? device.getName() : "");
		_printerInfo.put("product", device.getProduct() != null ? device.getProduct() : "");
		_printerInfo.put("usbmdl", device.getUsbmdl() != null ? device.getUsbmdl() : "");
		_printerInfo.put("host", device.getHost() != null ? device.getHost() : "");
		_printerInfo.put("port", device.getPort() != null ? device.getPort() : "");
		_printerInfo.put("type", device.getType() != null ? device.getType() : "");
		_printerInfo.put("domain", device.getDomain() != null ? device.getDomain() : "");

		// The MAC address is sent under the serial-number key.
		_printerInfo.put("Serial Number", device.getMacaddress() != null ? device.getMacaddress() : "");
		_printerInfo.put("Device Class", device.getDeviceClass() != null ? device.getDeviceClass() : "");
		_printerInfo.put("Device Status", device.getDeviceStatus() != null ? device.getDeviceStatus() : "");
		if (_lwStatus == null) {
			fetchPrinterStatusAsyntask = new AsyncTask<Object, Object, PrinterStatus>() {

				@Override
				protected PrinterStatus doInBackground(Object... params) {
					sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
							PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);
					lwprint.setPrinterInformation(_printerInfo);
					// The status is read on the background thread and kept in _lwStatus. Error
					// code and width are then taken from it before the task ends.
					_lwStatus = lwprint.fetchPrinterStatus();
					PrinterStatus printerStatus = new PrinterStatus();
					printerStatus.setDeviceError(fetchErrorStatus());
					printerStatus.setTapeWidth(fetchTapeWidthFromStatus());
					return printerStatus;
				}

				@Override
				protected void onPostExecute(PrinterStatus result) {
					// onPostExecute runs on the UI thread, so deviceError is updated there before
					// performPrint checks it.
					deviceError = result.getDeviceError();
					fetchPrinterStatusAsyntask = null;
					sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
							PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);
					if (deviceError == 0) {
						performPrint();
					} else {
						// Clearing the map on a device error makes any later performPrint call
						// stop at its null check.
						_printerInfo = null;
						writeError(mContext.getString(R.string.printer_error_conn_connection_failed,
								String.valueOf(deviceError)));
					}
				}
			}.execute();
		}
	}

	/**
	 * Both helpers read from _lwStatus, so their results reflect the last status fetched, or
	 * whatever the SDK returns for a null status before the first read.
	 */
	private int fetchErrorStatus() {
		return lwprint.getDeviceErrorFromStatus(_lwStatus);
	}

	private int fetchTapeWidthFromStatus() {
		return lwprint.getTapeWidthFromStatus(_lwStatus);
	}

	/**
	 * Keys match the names copied into the print parameters in getPrintSettings, and the values
	 * come from the DEFAULT constants above.
	 */
	private void setPrintDefaultSettings() {
		_printSettings = new HashMap<String, Object>();
		_printSettings.put("ParameterKeyCopies", DEFAULT_COPIES_SETTING);
		_printSettings.put("ParameterKeyTapeCut", DEFAULT_TAPE_CUT_SETTING);
		_printSettings.put("ParameterKeyHalfCut", DEFAULT_HALF_CUT_SETTING);
		_printSettings.put("ParameterKeyPrintSpeed", DEFAULT_LOW_SPEED_SETTING);
		_printSettings.put("ParameterKeyDensity", DEFAULT_DENSITY_SETTING);
	}

	/**
	 * Receives SDK events on the print thread. The tape-feed callbacks do nothing; print aborts
	 * and suspensions both become error messages.
	 */
	private class PrintCallback implements LWPrintCallback {

		@Override
		public void onAbortTapeFeedOperation(LWPrint lwPrint, int errCode, int deviceStatusCode) {

		}

		@Override
		public void onSuspendPrintOperation(LWPrint lwPrint, int errCode, int deviceStatusCode) {
			String message = "";
			// -5: error reported by the device status
			if (errCode == -5) {
				message = PrinterHelper.getDeviceError(deviceStatusCode, mContext);
			} else {
				message = PrinterHelper.getConnectionError(errCode, mContext);
			}

			writeError(message);
		}

		@Override
		public void onChangePrintOperationPhase(LWPrint lwPrint, int phase) {
			// Phases 1 to 3 send progress text as SDK events, phase 4 signals the end of printing,
			// and any other phase is ignored.
			switch (phase) {
			case 1:
				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
						mContext.getString(R.string.progressDialogMessage_preparingConnection));
				break;

			case 2:
				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
						mContext.getString(R.string.printer_print_start));
				break;
				
			case 3:
				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
						mContext.getString(R.string.printer_print_ongoing));
				break;

			case 4:
				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_END,
						mContext.getString(R.string.progressDialogMessage_printed));
				break;
			}
		}

		@Override
		public void onChangeTapeFeedOperationPhase(LWPrint lwprint, int phase) {
		}

		@Override
		public void onAbortPrintOperation(LWPrint lwPrint, int errCode, int deviceStatusCode) {
			String message = "";
			// -5: error reported by the device status
			if (errCode == -5) {
				message = PrinterHelper.getDeviceError(deviceStatusCode, mContext);
			} else {
				message = PrinterHelper.getConnectionError(errCode, mContext);
			}

			writeError(message);

		}
	}

	/**
	 * Each call replaces the timer and task fields, so stopTimer and onBoundActionFiniched cancel
	 * only the latest one.
	 */
	private void launchTimeOutPaired(final DataToPrint data, final DeviceInfo printerInfo) {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// continue once the pairing timeout has elapsed
				onBoundActionFiniched(data, printerInfo);
			}
		};
		timer.schedule(task, timeOutPaired);
	}

	/**
	 * Reached from startPrint, the receiver or the timeout. It continues only when the device is
	 * bonded and the job has a non-empty template name; otherwise it tries another bond while
	 * attempts remain.
	 */
	private void onBoundActionFiniched(DataToPrint data, DeviceInfo printerInfo) {
		if (timer != null) {
			timer.cancel();
			task.cancel();
		}

		// check if MacAdress is paired
		if (mmDevice != null && mmDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			if (data != null) {
				dataToPrintEpsonPrinter = data.getmDataContentsToPrint();
				// The template name is cleared first, so a null or empty one stops the job here
				// without sending anything to the UI.
				_formNames = "";
				if (data.getNameOftemplate() != null && !data.getNameOftemplate().isEmpty()) {
					_formNames = data.getNameOftemplate();
					printerProcessForMultiplePrinter(printerInfo);
				}
			} else {
				sendMessageToUIWithObject(AbstractPrinterHandle.NO_DATA_TO_PRINT, mContext.getString(R.string.printer_print_no_data));
			}

		} else {

			if (numberTentativetoApaired > 0) {
				mmDevice.createBond();
				numberTentativetoApaired--;
			}
		}

	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			task.cancel();
		}
	}

	/**
	 * Cancels on its own thread. It uses lwprint, captured when the thread is built, for
	 * cancelPrint.
	 */
	protected class StopPrintTheread extends Thread {

		LWPrint mPrinter = lwprint;

		public StopPrintTheread() {

		}

		@Override
		public void run() {
			// Zeroing the shared counter stops the receiver and onBoundActionFiniched from
			// starting new bond attempts once the job is cancelled.
			numberTentativetoApaired = 0;
			// With no task running, only the cancel message is sent. Otherwise the status read is
			// cancelled in preference to the print, and only one of the two is handled per run.
			if (fetchPrinterStatusAsyntask == null && PrinterAsyntask == null) {
				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_CANCEL, true);
			} else {

				if (fetchPrinterStatusAsyntask != null) {
					try {
						fetchPrinterStatusAsyntask.cancel(true);
						sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_CANCEL, true);
					} catch (Exception e) {
						writeError(e.getMessage());
					} finally {
						fetchPrinterStatusAsyntask = null;
					}
				} else if (PrinterAsyntask != null) {
					try {
						mPrinter.cancelPrint();
						PrinterAsyntask.cancel(true);
						sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_CANCEL, true);
					} catch (Exception e) {
						writeError(e.getMessage());
					} finally {
						// The receiver is unregistered only on this print-cancel path. Cancelling
						// the status read leaves it registered until the next startPrint replaces
						// it.
						mPrinter = null;
						if (null != mReceiver && null != mContext) {
							mContext.unregisterReceiver(mReceiver);
							mReceiver = null;
						}
					}
				}
			}
		}
	}
}
