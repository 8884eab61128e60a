/*
 * Turns printer events, posted as Message objects with a code in what and a payload in obj, into
 * calls on abstract callbacks that a subclass implements. handleMessage switches on the code,
 * casts obj to the type that code carries, and skips the event once isCancelled is set. Progress
 * text goes through sendMessage(String), which maps known SDK message names to localized strings
 * from the held Context before handing the result to onRepensePrinter. Only MSG_PRINT_CANCEL sets
 * the flag, and nothing here clears it, so a cancel silences every later event on the same
 * instance.
 */
package com.seltaren.eezyprinter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brother.ptouch.sdk.PrinterInfo;
import com.seltaren.eezyprinter.epson.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses the no-argument Handler constructor, so the instance is bound to the Looper of the thread
 * that creates it, and handleMessage and every callback run on that thread.
 */
public abstract class AbstractPrinterHandle extends Handler{

    /**
     * Values for Message.what; each is read by one case in handleMessage, which also fixes, for
     * the codes that read obj, the type obj must hold (a String for progress codes, a list or
     * DeviceInfo for discovery codes, a map for error and template codes).
     */
    public static final int MSG_SDK_EVENT=1;
    public static final int MSG_PRINT_START=2;
    public static final int MSG_PRINT_END=3;
    public static final int MSG_PRINT_CANCEL=4;
    public static final int MSG_TRANSFER_START=5;
    public static final int MSG_DATA_SEND_START=6;
    public static final int MSG_DATA_SEND_END=7;
    public static final int NOT_PRINTER_FOUND=8;
    public static final int SEARCH_TIMES=9;
    public static final int Multiple_Printer=10;
    public static final int PRINTER_ERROR=11;
    public static final int NO_DATA_TO_PRINT=12;
    public static final int MSG_UPDATE_TEMPLATE=13;
    public static final int NEW_DETECTED_DEVICE_FOUND=14;
    public static final int MSG_SEARCH_FINISH=15;
    public static final int NUMBER_TENTATIVE_TO_APPAIRED=16;
    /**
     * Marker strings that sendMessage recognizes alongside the SDK message names and turns into
     * the found-printer texts.
     */
    public static final String ONE_PRINTER_FOUND="one_printer_foud";
    public static final String MULTIPE_PRINTER_FOUND="multiple_printer_found";

    protected Context mContext;
    /**
     * Starts false and is set only by MSG_PRINT_CANCEL; while true, every other case in
     * handleMessage and all of sendMessage do nothing.
     */
    protected boolean isCancelled = false;

    public AbstractPrinterHandle(Context context){
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg){
        HashMap<String, Exception> exceptions ;
        String strMsg;
        // Every case except MSG_PRINT_CANCEL first checks isCancelled, so events still queued
        // behind a cancel are dropped rather than delivered.
        switch (msg.what) {
            // The payload text is translated by sendMessage(String) rather than passed on raw.
            case MSG_SDK_EVENT:
                if (!isCancelled) {
                    strMsg = msg.obj.toString();
                    sendMessage(strMsg);
                }
                break;
            // Start events pass the payload text straight to onRepensePrinter, without the
            // translation that sendMessage applies.
            case MSG_PRINT_START:
            case MSG_DATA_SEND_START:
                if (!isCancelled) {
                    strMsg = msg.obj.toString();
                    if (strMsg != null)
                        onRepensePrinter(msg.obj.toString());
                }
                break;
            case MSG_PRINT_END:
                if (!isCancelled) {
                    onPrinterFinish();
                }
                break;
            // Runs even after an earlier cancel; obj must be a Boolean, which is unboxed for
            // onPrintCancel.
            case MSG_PRINT_CANCEL:
                isCancelled=true;
                if (msg != null)
                    onPrintCancel((Boolean) msg.obj);
                break;
            case MSG_TRANSFER_START:
                if (!isCancelled) {
                    if (msg.obj != null)
                        sendMessage(msg.obj.toString());
                }
                break;
            case MSG_DATA_SEND_END:
                if (!isCancelled) {
                    sendMessage(msg.obj.toString());
                }
                break;
            case NOT_PRINTER_FOUND:
                if (!isCancelled) {
                    onNoPrinterFound();
                }
                break;

            case SEARCH_TIMES:
                if ((!isCancelled)) {
                    onSearchTimes();
                }
                break;
            // The payload is a list of discovered devices; a null or empty list produces no
            // callback at all.
            case Multiple_Printer:
                if (!isCancelled) {
                    ArrayList<DeviceInfo> listOfPrinter = (ArrayList<DeviceInfo>) msg.obj;
                    if (listOfPrinter != null && !listOfPrinter.isEmpty())
                        onFindMultiplePrinter(listOfPrinter);
                }
                break;
            // Starts from a one-entry map keyed "error" so errorPrinterMessage gets a map even
            // when the message has no payload; a payload, such as the one built by writeError in
            // the service, replaces it entirely.
            case PRINTER_ERROR:
                if (!isCancelled) {
                    exceptions = new HashMap<>();
                    exceptions.put("error", new Exception("error"));
                    if (msg.obj != null) {
                        exceptions = (HashMap<String, Exception>) msg.obj;
                    }
                    errorPrinterMessage(exceptions);
                }
                break;
            case NO_DATA_TO_PRINT:
                if (!isCancelled)
                    onNoDataToPrint();
                break;
            // The payload maps a template key to a size; the loop keeps the last pair in the map's
            // iteration order, so a map {7L=3} yields updateTemplate(7, 3), and with no payload
            // the call is updateTemplate(null, 0).
            case MSG_UPDATE_TEMPLATE:
                if (!isCancelled) {
                    Long key = null;
                    int size = 0;
                    if (msg.obj != null) {
                        HashMap<Long, Integer> hashMap = (HashMap<Long, Integer>) msg.obj;
                        for (Long k : hashMap.keySet()) {
                            key = k;
                            size = hashMap.get(k);
                        }
                    }
                    updateTemplate(key, size);

                }
                break;
            // Reports one device at a time, unlike Multiple_Printer, which delivers a whole list.
            case NEW_DETECTED_DEVICE_FOUND:

                if (!isCancelled && msg.obj!=null) {
                    DeviceInfo deviceInfo=(DeviceInfo)msg.obj;
                    onNewDeviceFound(deviceInfo);
                }
                break;
            case MSG_SEARCH_FINISH:
                if (!isCancelled)
                    onSearchFinish();
                break;

            // Shares the error path with PRINTER_ERROR, including the same default one-entry map
            // when obj is null.
            case NUMBER_TENTATIVE_TO_APPAIRED:
                if (!isCancelled){
                    HashMap<String, Exception> exceptionList ;
                    exceptionList = new HashMap<>();
                    exceptionList.put("error", new Exception("error"));
                    if (msg.obj != null) {
                        exceptionList = (HashMap<String, Exception>) msg.obj;
                    }
                    errorPrinterMessage(exceptionList);
                }
        }
    }

    /**
     * Receives only non-null, non-empty lists.
     */
    protected abstract void onFindMultiplePrinter(ArrayList<DeviceInfo> deviceInfoArrayList);

    /**
     * Called for every MSG_PRINT_CANCEL, with the Boolean carried in the message.
     */
    protected abstract void onPrintCancel(boolean type);

    protected abstract void onNoPrinterFound();

    /**
     * The map is the message payload or a default map holding one "error" entry; it is never null.
     */
    protected abstract void errorPrinterMessage(HashMap<String, Exception> exceptionList);

    protected abstract void onPrinterFinish();

    /**
     * Gets both untranslated payload text from start events and the text that sendMessage(String)
     * produces.
     */
    protected abstract void onRepensePrinter(String message);

    /**
     * key may be null and size 0 when the update message had no payload.
     */
    protected abstract void updateTemplate(Long key, int size);

    protected abstract void onNoDataToPrint();

    protected abstract void onSearchTimes();

    protected abstract void onSearchFinish();

    protected abstract void onNewDeviceFound(DeviceInfo deviceInfo);

    /**
     * Overloads Handler.sendMessage(Message) with a String parameter and posts nothing; it
     * compares strMsg with each SDK message name's toString and the two marker strings, picks the
     * matching localized string, and calls onRepensePrinter directly.
     */
    protected void sendMessage(String strMsg){
        String message = "";
        if (!isCancelled){
            if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_preparingConnection);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_createData);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_SEND_DATA.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_sendingPrintingData);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_END_SEND_DATA.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_dataSent);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_printed);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_PRINT_ERROR.toString())) {
                message = mContext.getString(R.string.alertDialogMessage_runtimeError);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_END_COMMUNICATION.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_CloseConnection);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY.toString())) {
                if (!isCancelled) {
                    message = mContext.getString(R.string.progressDialogMessage_SetPaper);
                }
            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_END_COOLING.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_CoolingEnd);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_WAIT_PEEL.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_WaitingPeel);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_sendingTemplateData);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_GET_TEMPLATE_LIST.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_getting_template);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_REMOVE_TEMPLATE_LIST.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_removing_template);

            } else if (strMsg.equals((ONE_PRINTER_FOUND).toString())) {
                message = mContext.getString(R.string.printer_found, "Brother");

            } else if (strMsg.equals((MULTIPE_PRINTER_FOUND).toString())) {
                message = mContext.getString(R.string.multiple_printer_found);

            } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_END_GET_TEMPLATE_LIST.toString())) {
                message = mContext.getString(R.string.progressDialogMessage_getting_template_sucess);

            }else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE.toString())){
                message=mContext.getString(R.string.text_transfer);
            }else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS.toString())){
                message=mContext.getString(R.string.read_status);
            }else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS.toString())){
                message=mContext.getString(R.string.end_read_status);
            }
        }

        // Text with no match is forwarded unchanged, so an unknown status string reaches
        // onRepensePrinter exactly as it came.
        if(!isCancelled && message.equals("")){
            message=strMsg;
        }
        // An empty strMsg leaves message empty, so nothing is forwarded.
        if (!isCancelled && !message.equals("")){
            onRepensePrinter(message);
        }

    }

}
