// Stand-in for the Epson label printer SDK (not served by any registry): the print job's progress events.
package com.epson.lwprint.sdk;

public interface LWPrintCallback {
    void onChangePrintOperationPhase(LWPrint lwPrint, int phase);

    void onSuspendPrintOperation(LWPrint lwPrint, int errorCode, int deviceStatusCode);

    void onAbortPrintOperation(LWPrint lwPrint, int errorCode, int deviceStatusCode);

    void onChangeTapeFeedOperationPhase(LWPrint lwPrint, int phase);

    void onAbortTapeFeedOperation(LWPrint lwPrint, int errorCode, int deviceStatusCode);
}
