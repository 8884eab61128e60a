/*
 * Common contract for each printer backend: set a handle and copy count, then print data to a
 * discovered DeviceInfo or stop.
 */
package com.seltaren.eezyprinter;

import com.seltaren.eezyprinter.epson.DeviceInfo;

public interface IPrinterService {

    String getName();

    void setNumberOfCopie(int numberOfCopie);

    void setHandle(AbstractPrinterHandle handle);
    
    AbstractPrinterHandle getHandle();

    void startPrint(DataToPrint dataToPrint, DeviceInfo deviceInfo);

    void stopPrint();

    boolean checkNetwork();

    }
