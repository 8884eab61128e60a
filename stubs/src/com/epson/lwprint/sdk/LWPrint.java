// Stand-in for the Epson label printer SDK (not served by any registry); no printer is rebuilt.
// By default no printer answers: a status read gives the device error -16 (connection failed) and a
// print job is aborted. A test or a setting turns on a simulated printer at a Bluetooth address with
// simulatePrinter(address, tapeWidth): its status is then ready (0) and a print job goes through its
// phases (1 connecting, 2 started, 3 printing, 4 done), each page being the form's objects (every
// <string> of the form names one) filled with the provider's text; the printed pages are kept in
// printedPages(). losePrinter() loses it once its status is read: its next job is aborted, disconnected (-2).
package com.epson.lwprint.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LWPrint {
    private static final String DEVICE_ERROR = "DeviceError";
    private static final String TAPE_WIDTH = "TapeWidth";
    private static final int CONNECTION_FAILED = -16;
    private static final Pattern OBJECT_NAME = Pattern.compile("<string>([^<]+)</string>");
    private static volatile String sAddress;
    private static volatile int sTapeWidth;
    private static volatile boolean sLost;
    private static final List<String> sPrinted = new ArrayList<>();

    private LWPrintCallback mCallback;
    private Map<String, String> mPrinterInformation = new HashMap<>();
    private volatile boolean mCancelled;

    /** Turns the simulated printer on at this Bluetooth address, or off (null). */
    public static void simulatePrinter(String address, int tapeWidth) {
        sAddress = address;
        sTapeWidth = tapeWidth;
        sLost = false;
        synchronized (sPrinted) {
            sPrinted.clear();
        }
    }

    /** The simulated printer is switched off or out of range after its status read. */
    public static void losePrinter() {
        sLost = true;
    }

    /** The pages the simulated printer printed, one text per page ("name=text" lines). */
    public static List<String> printedPages() {
        synchronized (sPrinted) {
            return new ArrayList<>(sPrinted);
        }
    }

    public LWPrint(Context context) {
    }

    public void setCallback(LWPrintCallback callback) {
        mCallback = callback;
    }

    public void setPrinterInformation(Map<String, String> printerInformation) {
        mPrinterInformation = printerInformation;
    }

    private boolean reachable() {
        return sAddress != null && sAddress.equalsIgnoreCase(mPrinterInformation.get("Serial Number"));
    }

    public Map<String, Integer> fetchPrinterStatus() {
        Map<String, Integer> status = new HashMap<>();
        status.put(DEVICE_ERROR, reachable() ? 0 : CONNECTION_FAILED);
        status.put(TAPE_WIDTH, reachable() ? sTapeWidth : 0);
        return status;
    }

    public int getDeviceErrorFromStatus(Map<String, Integer> status) {
        return status == null ? CONNECTION_FAILED : status.get(DEVICE_ERROR);
    }

    public int getTapeWidthFromStatus(Map<String, Integer> status) {
        return status == null ? 0 : status.get(TAPE_WIDTH);
    }

    public void cancelPrint() {
        mCancelled = true;
    }

    public void doPrint(LWPrintDataProvider provider, Map<String, Object> printParameter) {
        mCancelled = false;
        mCallback.onChangePrintOperationPhase(this, 1);
        if (!reachable()) {
            mCallback.onAbortPrintOperation(this, -1, 0);
            return;
        }
        if (sLost) {
            mCallback.onAbortPrintOperation(this, -2, 0);
            return;
        }
        provider.startOfPrint();
        mCallback.onChangePrintOperationPhase(this, 2);
        List<String> pages = new ArrayList<>();
        for (int page = 0; page < provider.getNumberOfPages(); page++) {
            if (mCancelled) {
                mCallback.onAbortPrintOperation(this, 0, 32);
                return;
            }
            provider.startPage();
            String form = read(provider.getFormDataForPage(page));
            if (form == null) {
                mCallback.onAbortPrintOperation(this, -5, 69);
                return;
            }
            StringBuilder text = new StringBuilder();
            Matcher m = OBJECT_NAME.matcher(form);
            while (m.find()) {
                text.append(m.group(1)).append('=').append(provider.getStringContentData(m.group(1), page)).append('\n');
            }
            pages.add(text.toString());
            provider.endPage();
            mCallback.onChangePrintOperationPhase(this, 3);
        }
        provider.endOfPrint();
        synchronized (sPrinted) {
            sPrinted.addAll(pages);
        }
        mCallback.onChangePrintOperationPhase(this, 4);
    }

    private static String read(InputStream in) {
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
