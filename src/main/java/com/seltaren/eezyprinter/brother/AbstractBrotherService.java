/*
 * Drives label printing on a Brother printer through the P-touch SDK by filling the named text
 * objects of a template stored on the printer. startPrint starts a worker thread, which copies the
 * copy count into the shared PrinterInfo and calls the subclass print. In the QL-720NW subclass,
 * print sets the address and label and then calls printProcess. printProcess reads the printer's
 * template list, finds the template by checksum, and transfers or replaces the template file when
 * needed before printing it. templateInfoArrayList is shared state: transferTheTemplate refills it
 * after a transfer, so the lookups that follow in printProcess can see the new entry, and all
 * progress and errors go to the UI as handler messages.
 */
package com.seltaren.eezyprinter.brother;

import android.content.Context;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterInfo.ErrorCode;
import com.brother.ptouch.sdk.PrinterStatus;
import com.brother.ptouch.sdk.TemplateInfo;
import com.seltaren.eezyprinter.AbstractPrinterHandle;
import com.seltaren.eezyprinter.AbstractPrinterService;
import com.seltaren.eezyprinter.DataToPrint;
import com.seltaren.eezyprinter.R;
import com.seltaren.eezyprinter.epson.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractBrotherService extends AbstractPrinterService {

	/**
	 * Character encoding passed to startPTTPrint for the text written into the template objects.
	 */
	private String FRENCH_ENCODING = "ISO885915";
	/**
	 * Set to true by stopPrint and when reading the template list fails.
	 */
	boolean iscancel = false;
	/**
	 * Filled by getTemplateList in printProcess and again in transferTheTemplate; every template
	 * lookup searches this list, so its contents after a transfer decide whether the new template
	 * is found.
	 */
	private List<TemplateInfo> templateInfoArrayList = new ArrayList<TemplateInfo>();
	/**
	 * Single SDK handle shared by the print thread and the stop thread.
	 */
	Printer mPrinter = new Printer();
	/**
	 * Settings from getPreferencesPrinterInfo; stays null if that call throws, and the print
	 * thread changes it before each job.
	 */
	PrinterInfo mPrinterInfo;
	PrinterWithMultiple printerWithMultiple;
	public static final String SUPPLIER = "supplier";
	public static final String ELEMENT = "element";
	
	
	/**
	 * The abstract getPreferencesPrinterInfo is called from here, so a subclass override runs
	 * before the subclass's own field initializers and can rely only on state the superclasses
	 * have already set up.
	 */
	public AbstractBrotherService(Context context) {
		super(context);
		try {
			mPrinterInfo = getPreferencesPrinterInfo();
		} catch (Exception e) {
			writeError(e.getMessage());
		}
		// set printer information
		mPrinter.setPrinterInfo(mPrinterInfo);
		  

	}
	/**
	 * Returns at once and leaves the SDK and network work to a new PrinterWithMultiple thread; a
	 * null DataToPrint only reports NO_DATA_TO_PRINT to the UI.
	 */
	@Override
	public void startPrint(DataToPrint dataToPrint, DeviceInfo printerInfo) {
		
		if (dataToPrint != null) {
			printerWithMultiple = new PrinterWithMultiple(dataToPrint,printerInfo);
			printerWithMultiple.start();
			printerWithMultiple.setName("printerWhithMultipleThread");
			

		} else {
			sendMessageToUIWithObject(AbstractPrinterHandle.NO_DATA_TO_PRINT,
					mContext.getString(R.string.printer_print_no_data));

		}

	}
	

	/**
	 * Cancellation is reported in two steps: MSG_PRINT_CANCEL with false at once, then with true
	 * when cancelling is done. With no printer info, or with both the MAC and IP address empty,
	 * there is no connection to cancel, so true is sent straight away; otherwise StopPrintTheread
	 * calls Printer.cancel off the caller's thread.
	 */
	@Override
	public void stopPrint() {
		// Possible to interrupt Print in any moment.
		iscancel = true;
		sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_CANCEL, false);

		// Only the reference is dropped; the running print thread is not interrupted or joined
		// here.
		printerWithMultiple = null;

		if (mPrinterInfo == null || (mPrinterInfo.macAddress.equals("") && (mPrinterInfo.ipAddress
				.equals("")))) {
			sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_CANCEL, true);
		} else {
			StopPrintTheread stopPrintTheread = new StopPrintTheread(mPrinter);
			stopPrintTheread.start();
			stopPrintTheread.setName("stopPrinterThread");

		}

	}
	/**
	 * Calls cancel on the given Printer and then reports MSG_PRINT_CANCEL true; if cancel throws,
	 * only the error is reported and no true message is sent.
	 */
	protected class StopPrintTheread extends Thread {

		Printer mPrinter;

		public StopPrintTheread(Printer printer) {
			mPrinter = printer;
		}

		@Override
		public void run() {

			if (mPrinter == null) {
				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_CANCEL, true);
			} else {
				try {

					mPrinter.cancel();

					sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_CANCEL, true);

				} catch (Exception e) {
					writeError(e.getMessage());
				} finally {
					mPrinter = null;
				}
			}

		}
	}

	/**
	 * Thread that prints the given DataToPrint on the printer.
	 */
	protected class PrinterWithMultiple extends Thread {

		DataToPrint dataThread;
		DeviceInfo printerInfo;

		public PrinterWithMultiple(DataToPrint dataToPrint, DeviceInfo printerInfo) {

			dataThread = dataToPrint;
			this.printerInfo = printerInfo;
		}

		/**
		 * Announces SEARCH_TIMES and copies the current copy count into the shared PrinterInfo
		 * before print, so the subclass's setPrinterInfo call passes it to the SDK. Any exception,
		 * such as an unknown paper format in the subclass, ends the job with an error message.
		 */
		@Override
		public void run() {

			sendMessageToUI(AbstractPrinterHandle.SEARCH_TIMES);

			try {
				mPrinterInfo.numberOfCopies = mNumberOfCopie;

				print(dataThread, printerInfo);

			} catch (Exception e) {
				writeError(e.getMessage());

			}

		}

	}
	abstract void print(DataToPrint dataThread, DeviceInfo printerInfo)throws Exception;

	 /**
	  * Chooses and prints the template. Example: if the list is empty, the file is transferred
	  * first, which refreshes the list and the data's checksum, so the checksum lookup then finds
	  * it. If the template is found and getDelete is true, the old copy is removed by key, sent
	  * again, and looked up by its new checksum. If the list is not empty but has no match, the
	  * file is transferred once and looked up again.
	  */
	 protected void printProcess(DataToPrint dataThread) {
		
		int KeyOftemplateFromListOfTemplate = 0;
		 sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
				 PrinterInfo.Msg.MESSAGE_START_GET_TEMPLATE_LIST);
		 try {
			 //get all the template in printer
			 PrinterStatus status = new PrinterStatus();
				templateInfoArrayList  = new ArrayList<TemplateInfo>();
				
				status = mPrinter.getTemplateList(templateInfoArrayList);
				// A null status means the template list could not be read at all.
				if (status!= null) {
				// check to get template list Succes else run find and print template
					if (status.errorCode != ErrorCode.ERROR_NONE
							&& (status.errorCode!= ErrorCode.ERROR_TEMPLATE_NOT_EXIST)){	
						
						// Any error other than ERROR_TEMPLATE_NOT_EXIST aborts the job; that code
						// is handled like success and goes on to the transfer path.
						iscancel = true;
						
						writeError("error during  printer process  :"+ status);
					}else {
		
						// If the list came back empty, the template is transferred before the
						// lookup; a failed transfer leaves the list empty, so neither print branch
						// below runs.
						sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
									PrinterInfo.Msg.MESSAGE_END_GET_TEMPLATE_LIST);
							//if Template list is empty transfer the template
							if (templateInfoArrayList == null ||templateInfoArrayList.isEmpty() ) {
								//send the template in printer
								transferTheTemplate(dataThread);
							
							}
							//find the template in printer	
							TemplateInfo templateInfo = getTemplate(templateInfoArrayList, 
									dataThread.getCheksum());
							
							
							
							if (templateInfo != null ) {
								// getDelete asks for the stored template to be replaced even
								// though its checksum matched.
								if (!dataThread.getDelete()) {
									// set the key of template
									KeyOftemplateFromListOfTemplate = templateInfo.key;
									// print the data
									printTheTemplate(KeyOftemplateFromListOfTemplate ,
											dataThread.getListOfobjectIntemplate());
								} else {
									// replaceTheTemplate removes this key and calls
									// transferTheTemplate, which writes the new checksum into
									// dataThread, so the lookup below uses that new value.
									ArrayList<Integer> templateKeysToDeleteList = new ArrayList<Integer>();
					
									
									KeyOftemplateFromListOfTemplate = templateInfo.key;
									// key of template
									templateKeysToDeleteList.add(KeyOftemplateFromListOfTemplate);
									// remove the template from the printer and transfer it again
									replaceTheTemplate(templateKeysToDeleteList,dataThread);
									
									sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
											PrinterInfo.Msg.MESSAGE_START_REMOVE_TEMPLATE_LIST);
									
									
									templateInfo = getTemplate(templateInfoArrayList, 
											dataThread.getCheksum());
									
									if (templateInfo != null) {
										
										printTheTemplate(templateInfo.key ,
												dataThread.getListOfobjectIntemplate());
											}	
								}
										
												
							}
							// This block is also reached after the replace branch when the
							// re-lookup found nothing, so that case transfers the file once more.
							if (templateInfo == null && templateInfoArrayList.size() >0) {
									
									transferTheTemplate(dataThread);
									
									// look for the transferred template
									templateInfo = getTemplate(templateInfoArrayList, dataThread.getCheksum());
									if (templateInfo == null) {
										writeError(mContext.getString(R.string.error_with_template));
									} else {
											printTheTemplate(templateInfo.key ,
													dataThread.getListOfobjectIntemplate());
									}
									
							}
							
					
					
						}
				
			} else {
			
				writeError(mContext.getString(R.string.error_with_template));
				}

	}catch (Exception e) {
		writeError(e.getMessage());
	}	
	 }
	 /**
	  * Sends the file at getPathTemplate, then rereads the list and matches by file name, because
	  * the checksum the printer assigns is known only after the transfer. On a match, the new
	  * checksum and delete=false are stored in the DataToPrint and sent as MSG_UPDATE_TEMPLATE,
	  * keyed by the template id, so the stored checksum can be updated.
	  */
	 private void transferTheTemplate(DataToPrint dataToPrint){
			//transfer the template whit name
			if (fileExist(dataToPrint.getPathTemplate()) && 
							isTemplateFile(dataToPrint.getPathTemplate())) {
					sendMessageToUIWithObject(AbstractPrinterHandle.MSG_TRANSFER_START,
							PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE);
					PrinterStatus status = mPrinter.transfer(dataToPrint.getPathTemplate());
					if (status!= null && status.errorCode == ErrorCode.ERROR_NONE) {
						sendMessageToUIWithObject(AbstractPrinterHandle.MSG_TRANSFER_START,
								PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE);
						
						//get list template for get new  cheksum of template
						sendMessageToUIWithObject(AbstractPrinterHandle.MSG_TRANSFER_START,
									PrinterInfo.Msg.MESSAGE_START_GET_TEMPLATE_LIST);
						status = mPrinter.getTemplateList(templateInfoArrayList);
						//Check error during the transder template	
						if (status != null && status.errorCode == ErrorCode.ERROR_NONE){
							
							TemplateInfo templateInfo = getTemplateWithName(templateInfoArrayList, dataToPrint.getNameOftemplate());
							
							if (templateInfo != null) {
								//set new check sum in data base
								dataToPrint.setCheksum(templateInfo.checksum);
								dataToPrint.setDelete(false);
								
								HashMap<Long, Integer> mapCheksumAndIdOfItemToUpdate = new HashMap<Long, Integer>();
								// new cheksum to update database
								mapCheksumAndIdOfItemToUpdate.put(dataToPrint.getIdTemplate(),
										templateInfo.checksum);
								//update the data Base_update new cheksum of template
								sendMessageToUIWithObject(AbstractPrinterHandle.MSG_UPDATE_TEMPLATE, mapCheksumAndIdOfItemToUpdate);
						
							}
							
						}else {
							writeError("error during  transferTheTemplate  :"+ getErrorCode(status));
						}
					
					
					
					}else  {
						writeError(mContext.getString(R.string.text_transfer_echec));}
						
				}else {
					// Both conditions are tested again to choose the message; a missing file is
					// reported before a wrong extension.
					if (!fileExist(dataToPrint.getPathTemplate())) {
						writeError(mContext.getString(R.string.text_not_exit_template));
					}else if (!isTemplateFile(dataToPrint.getPathTemplate())) {
						writeError(mContext.getString(R.string.Error_blf));
					}
				}
	 }
			
	protected boolean fileExist(String file) {

		File template = new File(file);

		return template.exists();

	}

	/**
	 * Returns the first entry whose checksum equals the given one, or null. The emptiness test is
	 * on the shared field while the loop walks the parameter; every caller here passes that same
	 * field.
	 */
	private TemplateInfo getTemplate(List<TemplateInfo> templateInfos, int checksum) {

		TemplateInfo templateInfo = null;;

		if (templateInfoArrayList != null && !templateInfoArrayList.isEmpty()) {
			

			for (TemplateInfo info : templateInfos) {

				if (info.checksum == checksum) {
					templateInfo = info;
					return templateInfo;

				}

			}
		}

		return null;

	}

	/**
	 * Runs one PTT print: open communication, select the template by key with the French encoding,
	 * fill its text objects, then flushPTTPrint, which does the printing. endCommunication sits in
	 * finally, so the session is closed even when a step inside the try throws.
	 */
	private void printTheTemplate(int keyOftemplate, HashMap<String, String> dataToPrint) {

		sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
				PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
		mPrinter.startCommunication();

		try {
			sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
					PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
		
			// Select that document you want to print from the file in the printer
			mPrinter.startPTTPrint(keyOftemplate,FRENCH_ENCODING);

			
			sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
					PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);

			// A failed replacement is reported inside replaceTextTemplate and does not stop the
			// flush below, so the label can still print with some objects unfilled.
			replaceTextTemplate(dataToPrint);

			sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
					PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

			sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_START,
					mContext.getString(R.string.progressDialogMessage_startPrint));

			// The content is printed
			PrinterStatus printErrorCode = mPrinter.flushPTTPrint();

			if (printErrorCode.errorCode == ErrorCode.ERROR_NONE) {

				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_PRINT_END,
						mContext.getString(R.string.progressDialogMessage_printed));
			}else {
				
				writeError("error during printTheTemplate :"+ printErrorCode);
			}

		} catch (Exception e) {

			writeError(e.getMessage());

		} finally {
			mPrinter.endCommunication();			
		}

	}

	/**
	 * Each map key names a text object in the template, and its value is the text to put there;
	 * the SDK call takes the value first. An exception stops the remaining replacements.
	 */
	private void replaceTextTemplate(HashMap<String, String> dataToreplace) {


		try {

			Set<String> keys = dataToreplace.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = dataToreplace.get(key);
				mPrinter.replaceTextName(value, key);

			}

		} catch (Exception e) {
			writeError(e.getMessage());
		}


	}

	/**
	 * Removes the given keys in its own communication session, then transfers the file again.
	 * ERROR_TEMPLATE_NOT_EXIST also counts as success, since the old copy is gone either way.
	 */
	private void replaceTheTemplate(List<Integer> templateKeysToDeleteList, DataToPrint dataToPrint) {
		
		sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
				PrinterInfo.Msg.MESSAGE_START_REMOVE_TEMPLATE_LIST);
		
		mPrinter.startCommunication();
		
		PrinterStatus status = mPrinter.removeTemplate(templateKeysToDeleteList);
		
	
		mPrinter.endCommunication();
		
		
		sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
				PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);
		
		
		if (status!= null && (status.errorCode == ErrorCode.ERROR_NONE || 
				(status.errorCode == ErrorCode.ERROR_TEMPLATE_NOT_EXIST))){
			
			transferTheTemplate(dataToPrint);
			
		}else {
			
			if (status == null) {
				writeError(mContext.getString(R.string.printer_error_unknow));
			}
			if (status!= null) {
				writeError("error during replaceTheTemplate" + status);
			}
		}
		
		
	}

	/**
	 * Same first-match search as getTemplate but on fileName; used after a transfer, when only the
	 * file name is known.
	 */
	private TemplateInfo getTemplateWithName(List<TemplateInfo> templateInfos, String name) {

		TemplateInfo templateInfo = null;

		if (templateInfoArrayList != null && !templateInfoArrayList.isEmpty()) {

			for (TemplateInfo info : templateInfos) {

				if (info.fileName.equals(name)) {
					templateInfo = info;
					
					return templateInfo;

				}

			}
		}

		return null;

	}
	 abstract boolean isTemplateFile(String file);
	
	 abstract PrinterInfo getPreferencesPrinterInfo() throws Exception;
	 
	 /**
	  * Wraps the localized text for status in an Exception, keys it by its own message and sends
	  * that one-entry map as PRINTER_ERROR.
	  */
	 protected void writeError(PrinterStatus status) {
		 HashMap<String, Exception> mExceptions = new HashMap<String, Exception>() ; 
		 Exception e = new Exception(getErrorCode(status));
		 mExceptions.put(e.getMessage(), e);
			
			sendMessageToUIWithObject(AbstractPrinterHandle.PRINTER_ERROR,mExceptions);
	 }
	 /**
	  * Maps each listed SDK error code to a localized string resource; any other code, ERROR_NONE
	  * included, falls back to the enum's own text from String.valueOf.
	  */
	 private String getErrorCode(PrinterStatus status) {
		 String textError = "";
			if (status.errorCode == ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND) {
				textError = mContext.getString(R.string.ERROR_BROTHER_PRINTER_NOT_FOUND);
			}else if (status.errorCode == ErrorCode.ERROR_PAPER_EMPTY) {
				textError = mContext.getString(R.string.printer_error_tape_end);
			}else if (status.errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR) {
				textError = mContext.getString(R.string.ERROR_COMMUNICATION_ERROR);
			} else if (status.errorCode == ErrorCode.ERROR_BATTERY_EMPTY) {
				textError = mContext.getString(R.string.ERROR_BATTERY_EMPTY);
			} else if (status.errorCode == ErrorCode.ERROR_OVERHEAT) {
				textError = mContext.getString(R.string.printer_error_head_over_heated);
			} else if (status.errorCode == ErrorCode.ERROR_PAPER_JAM) {
				textError = mContext.getString(R.string.printer_error_tape_eject);
			} else if (status.errorCode == ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER) {
				textError = mContext.getString(R.string.ERROR_HIGH_VOLTAGE_ADAPTER);
			} else if (status.errorCode == ErrorCode.ERROR_CHANGE_CASSETTE) {
				textError = mContext.getString(R.string.ERROR_CHANGE_CASSETTE);
			} else if (status.errorCode == ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
				textError = mContext.getString(R.string.printer_error_no_tape_cartridge);
			}else if (status.errorCode == ErrorCode.ERROR_SYSTEM_ERROR) {
				textError = mContext.getString(R.string.ERROR_SYSTEM_ERROR);
			}else if (status.errorCode == ErrorCode.ERROR_NO_CASSETTE) {
				textError = mContext.getString(R.string.ERROR_NO_CASSETTE);
			}else if (status.errorCode == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT) {
				textError = mContext.getString(R.string.ERROR_WRONG_CASSETTE_DIRECT);
			}else if (status.errorCode == ErrorCode.ERROR_CREATE_SOCKET_FAILED) {
				textError = mContext.getString(R.string.ERROR_CREATE_SOCKET_FAILED);
			}else if (status.errorCode == ErrorCode.ERROR_CONNECT_SOCKET_FAILED) {
				textError = mContext.getString(R.string.ERROR_CONNECT_SOCKET_FAILED);
			}else if (status.errorCode == ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED) {
				textError = mContext.getString(R.string.ERROR_GET_OUTPUT_STREAM_FAILED);
			}else if (status.errorCode == ErrorCode.ERROR_GET_INPUT_STREAM_FAILED) {
				textError = mContext.getString(R.string.ERROR_GET_INPUT_STREAM_FAILED);
			}else if (status.errorCode == ErrorCode.ERROR_CLOSE_SOCKET_FAILED) {
				textError = mContext.getString(R.string.ERROR_CLOSE_SOCKET_FAILED);
			}else if (status.errorCode == ErrorCode.ERROR_NO_SD_CARD) {
				textError = mContext.getString(R.string.ERROR_NO_SD_CARD);
			}else if (status.errorCode == ErrorCode.ERROR_FILE_NOT_SUPPORTED) {
				textError = mContext.getString(R.string.ERROR_FILE_NOT_SUPPORTED);
			}else if (status.errorCode == ErrorCode.ERROR_WRONG_CUSTOM_INFO) {
				textError = mContext.getString(R.string.ERROR_WRONG_CUSTOM_INFO);
			}else if (status.errorCode == ErrorCode.ERROR_NO_ADDRESS) {
				textError = mContext.getString(R.string.ERROR_NO_ADDRESS);
			}else if (status.errorCode == ErrorCode.ERROR_NOT_MATCH_ADDRESS) {
				textError = mContext.getString(R.string.ERROR_NO_MATCH_ADDRESS);
			}else if (status.errorCode == ErrorCode.ERROR_FILE_NOT_FOUND) {
				textError = mContext.getString(R.string.text_not_exit_template);
			}else if (status.errorCode == ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL) {
				textError = mContext.getString(R.string.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL);
			}else if (status.errorCode == ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL) {
				textError = mContext.getString(R.string.ERROR_TEMPLATE_NOT_TRANS_MODEL);
			}else if (status.errorCode == ErrorCode.ERROR_COVER_OPEN) {
				textError = mContext.getString(R.string.printer_error_cover_open);
			}else if (status.errorCode == ErrorCode.ERROR_WRONG_LABEL) {
				textError = mContext.getString(R.string.ERROR_WRONG_LABEL);
			}else if (status.errorCode == ErrorCode.ERROR_PORT_NOT_SUPPORTED) {
				textError = mContext.getString(R.string.ERROR_PORT_NOT_SUPPORTED);
			}else if (status.errorCode == ErrorCode.ERROR_WRONG_TEMPLATE_KEY) {
				textError = mContext.getString(R.string.ERROR_WRONG_TEMPLATE_KEY);
			}else if (status.errorCode == ErrorCode.ERROR_BUSY) {
				textError = mContext.getString(R.string.ERROR_BUSY);
			}else if (status.errorCode == ErrorCode.ERROR_TEMPLATE_NOT_PRINT_MODEL) {
				textError = mContext.getString(R.string.ERROR_TEMPLATE_NOT_PRINT_MODEL);
			}else if (status.errorCode == ErrorCode.ERROR_CANCEL) {
				textError = mContext.getString(R.string.ERROR_CANCEL);
			}else if (status.errorCode == ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED) {
				textError = mContext.getString(R.string.ERROR_PRINTER_SETTING);
			}else if (status.errorCode == ErrorCode.ERROR_INVALID_PARAMETER) {
				textError = mContext.getString(R.string.ERROR_INVALID_PARAMETER);
			}else if (status.errorCode == ErrorCode.ERROR_INTERNAL_ERROR) {
				textError = mContext.getString(R.string.printer_error_conn_device_error);
			}else if (status.errorCode == ErrorCode.ERROR_TEMPLATE_NOT_CONTROL_MODEL) {
				textError = mContext.getString(R.string.ERROR_TEMPLATE_NOT_CONTROL_MODEL);
			}else if (status.errorCode == ErrorCode.ERROR_TEMPLATE_NOT_EXIST) {
				textError = mContext.getString(R.string.ERROR_TEMPLATE_NOT_EXIST);
			}else {
				
				textError = String.valueOf(status.errorCode);
			}
		return textError;
		
	 }

	
	

}
