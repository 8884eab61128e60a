/*
 * Maps a selected EnumPrinter to the IPrinterService backend that prints to it. It pairs with
 * FindPrinterProvider.getEnumPrinterFromModelName, which turns a found device's model name back
 * into an enum.
 */
package com.seltaren.eezyprinter;

import android.content.Context;

import com.seltaren.eezyprinter.brother.BrotherQL720Service;
import com.seltaren.eezyprinter.brother.BrotherQL820BlueToothService;
import com.seltaren.eezyprinter.brother.BrotherQL820WIFIService;
import com.seltaren.eezyprinter.brother.BrotherTD2120Service;
import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezyprinter.epson.EpsonService;

public class PrinterServiceFactory {
    /**
     * Returns a new service built with the given context on each call, with different classes for
     * the Bluetooth and network QL-820. Any enum value not listed returns null, and a null
     * printerModel throws from the enum switch.
     */
    public static com.seltaren.eezyprinter.IPrinterService getPrinterServiceInstance(EnumPrinter printerModel,Context context) {
        com.seltaren.eezyprinter.IPrinterService printerService;
        switch (printerModel) {
            case EPSON_LW_600P:
                printerService= new EpsonService(context);
                break;
            case BROTHER_QL_720:
                printerService=new BrotherQL720Service(context);
                break;
            case BROTHER_TD_2120N_BLUETOOTH:
                printerService= new BrotherTD2120Service(context);
                break;
            case BROTHER_QL_820_WIFI:
                printerService= new BrotherQL820WIFIService(context);
                break;
            case BROTHER_QL_820_BLUETOOTH:
                printerService= new BrotherQL820BlueToothService(context);
                break;
            default:
                printerService=null;



        }
        return printerService;
    }
}
