package com.seltaren.eezyprinter.epson;

/**
 * What a status read of the printer returned: its device error (0 when ready) and its tape width.
 */
public class PrinterStatus {

    private int deviceError;
    private int tapeWidth;

    public int getDeviceError() {
        return deviceError;
    }

    public void setDeviceError(int deviceError) {
        this.deviceError = deviceError;
    }

    public int getTapeWidth() {
        return tapeWidth;
    }

    public void setTapeWidth(int tapeWidth) {
        this.tapeWidth = tapeWidth;
    }
}
