/*
 * Configures the Brother SDK for a QL-720NW reached over the network and prints with the template
 * flow of AbstractBrotherService.
 */
package com.seltaren.eezyprinter.brother;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brother.ptouch.sdk.LabelInfo;
import com.brother.ptouch.sdk.PrinterInfo;
import com.seltaren.eezyprinter.AbstractPrinterHandle;
import com.seltaren.eezyprinter.DataToPrint;
import com.seltaren.eezyprinter.R;
import com.seltaren.eezyprinter.epson.DeviceInfo;

public class BrotherQL720Service extends AbstractBrotherService {
	
	String modelName = "QL-720NW";
	public BrotherQL720Service(Context context) {
		super(context);
		
	}
	
	/**
	 * Called from the base constructor, so it uses only inherited state; the settings are fixed:
	 * custom paper, landscape, middle alignment, auto-cut and cut at end.
	 */
	@Override
	PrinterInfo getPreferencesPrinterInfo() {
		
		PrinterInfo printerInfo = new PrinterInfo();
		printerInfo.printerModel = PrinterInfo.Model.QL_720NW;
		printerInfo.port = PrinterInfo.Port.NET;
		printerInfo.numberOfCopies =  mNumberOfCopie ;	
		printerInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
		printerInfo.orientation = PrinterInfo.Orientation.LANDSCAPE;
		printerInfo.valign = PrinterInfo.VAlign.MIDDLE;
		printerInfo.printMode = PrinterInfo.PrintMode.ORIGINAL;
		printerInfo.isAutoCut = true;
		printerInfo.isCutAtEnd = true;
		printerInfo.isHalfCut = false;


		return printerInfo;

	}

	

	

	@Override
	 boolean isTemplateFile(String file) {
		// Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole name
		// is compared. Example: "tag.BLF" gives "BLF", which matches.
		String extension = file.substring(file.lastIndexOf(".", file.length())+1, file.length());
		
		if (extension.equalsIgnoreCase("blf")) {
			return true;
		}
		return false;
	}

	@Override
	void print(DataToPrint dataThread, DeviceInfo printerInfo) {
		 mPrinterInfo.ipAddress = printerInfo.getIpAddress();
			if (dataThread.getPaperFormat() != null) {
				// The paper format must be the name of a LabelInfo.QL700 constant; its ordinal
				// becomes labelNameIndex, and an unknown name throws IllegalArgumentException up
				// to the print thread.
				mPrinterInfo.labelNameIndex = LabelInfo.QL700
		                .valueOf(dataThread.getPaperFormat()).ordinal(); 
				
				// Applied after the address, label and copy count are set, so the SDK sees all of
				// them.
				mPrinter.setPrinterInfo(mPrinterInfo);
				super.printProcess(dataThread);
			} else {
				sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT,
						mContext.getString(R.string.paper_format_indifini));
			}

		
	}
	
	/**
	 * True only when Wi-Fi is on and joined to an access point (network id not -1); the printer
	 * itself is not contacted.
	 */
	@Override
	public boolean checkNetwork() {
		 boolean isConected = false;
		 WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		 if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
	        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	        if( wifiInfo.getNetworkId() == -1 ){
	            isConected = false; // Not connected to an access point
	        }else {
	        	 isConected = true;
	        }
	    }
	    return isConected; 
	}
	@Override
	 public String getName() {
		 return modelName;
	 }
	

	


	

	

	

}
