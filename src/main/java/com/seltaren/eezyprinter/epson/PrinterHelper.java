/*
 * Static helpers for a Bluetooth label-print flow: checking the Bluetooth adapter and asking the
 * user to switch it on, turning numeric status codes from the print SDK into localized text
 * through string resources, and spotting devices already in a list by MAC address. The methods
 * keep no shared state. The only link between them and a caller is the request code constant,
 * which the activity's result callback receives back with the enable-Bluetooth answer.
 */
package com.seltaren.eezyprinter.epson;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seltaren.eezyprinter.R;

import java.util.ArrayList;

public class PrinterHelper {
   
    /**
     * Sent with the enable-Bluetooth intent, so the activity can tell this result apart from its
     * other activity results.
     */
    public static int REQUEST_ENABLE_BT= 101;
    
    /**
     * Returns false only when the device has no Bluetooth adapter. When the adapter exists but is
     * off, it opens the system enable prompt and still returns true, so true does not yet mean
     * Bluetooth is on; the user's answer arrives later through the activity result.
     */
    public static boolean printerConnect(Activity activity) {
        
        // get Bluetooth adapter
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(activity.getBaseContext(), "Bluetooth is not available.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent( 
                    BluetoothAdapter.ACTION_REQUEST_ENABLE );
            // Not awaited: startActivityForResult returns at once, so control falls through to
            // return true before the user responds.
            activity.startActivityForResult( enableBtIntent, REQUEST_ENABLE_BT );
        }
        return true;
    }
    // maps a connection status code of the print SDK to a message
    public static String getConnectionError(int connectionErrorCode, Context context) {
        String errorStr;
        // Code 0 gives an empty string, so callers can read empty text as no error. Any code not
        // listed, such as -7, falls to the generic unknown message.
        switch (connectionErrorCode) {
        case 0:
            errorStr = "";
            break;
        case -2:
            errorStr = context.getString(R.string.printer_error_conn_disconnected);
            break;
        case -3:
            errorStr = context.getString(R.string.printer_error_conn_devide_busy);
            break;
        case -4:
            errorStr = context.getString(R.string.printer_error_conn_outofmemory);
            break;
        case -5:
            errorStr = context.getString(R.string.printer_error_conn_device_error);
            break;
        case -6:
            errorStr = context.getString(R.string.printer_error_conn_communication_error);
            break;
        case -1:
            errorStr = context.getString(R.string.printer_error_conn_connection_failed);
            break;
        default:
            errorStr = context.getString(R.string.printer_error_unknow);
        }
        return errorStr;
    }
    // maps a device status code of the print SDK to a formatted error message
    public static String getDeviceError(int deviceErrorCode, Context context) {
        String errorStr;
        // The same number can map differently here than in getConnectionError: -6 and -4 select
        // other resources there. Code -1 and any unlisted code both give the unknown message.
        switch (deviceErrorCode) {
        case 33:
            errorStr = context.getString(R.string.printer_error_cover_open);
            break;
        case 66:
            errorStr = context.getString(R.string.printer_error_tape_end);
            break;
        case 64:
            errorStr = context.getString(R.string.printer_error_ink_ribbon_slack);
            break;
        case 6:
            errorStr = context.getString(R.string.printer_error_no_tape_cartridge);
            break;
        case 21:
            errorStr = context.getString(R.string.printer_error_head_over_heated);
            break;
        case 34:
            errorStr = context.getString(R.string.printer_error_low_voltage);
            break;
        case 1:
            errorStr = context.getString(R.string.printer_error_cutter_error);
            break;
        case 65:
            errorStr = context.getString(R.string.printer_error_ink_ribbon_short);
            break;
        case 36:
            errorStr = context.getString(R.string.printer_error_tape_eject);
            break;
        case 48:
            errorStr = context.getString(R.string.printer_error_tape_feed);
            break;
        case 67:
            errorStr = context.getString(R.string.printer_error_cut_label);
            break;
        case 69:
            errorStr = context.getString(R.string.printer_error_insufficent_parameter);
            break;
        case 68:
            errorStr = context.getString(R.string.printer_error_temperature_error);
            break;
        case 32:
            errorStr = context.getString(R.string.printer_error_printer_cancel);
            break;
        case 35:
            errorStr = context.getString(R.string.printer_error_power_off_cancel);
            break;
        case -6:
            errorStr = context.getString(R.string.printer_error_other_using);
            break;
        case -4:
            errorStr = context.getString(R.string.printer_error_device_utilise);
            break;
        case -1:
            errorStr = context.getString(R.string.printer_error_unknow);
            break;
        case -16:
            errorStr = context.getString(R.string.printer_error_connection_failed);
            break;
        case -5:
            errorStr = context.getString(R.string.printer_error_firmware_updating);
            break;
        default:
            errorStr = context.getString(R.string.printer_error_unknow);
        }
        // The chosen text is passed as the format argument of printer_error, so this result is
        // always wrapped in that template, unlike getConnectionError, which returns the bare text.
        return context.getString(R.string.printer_error, errorStr);
    }
    

    /**
     * Returns whether a device with the same MAC address is already in the list.
     */
    public static boolean deviceExist(ArrayList<DeviceInfo> bluetoothDevices, DeviceInfo blue) {
        boolean exist=false;
        // An empty list returns false without reading blue's address at all.
        if(bluetoothDevices.size()!=0){
            for (DeviceInfo deviceInfo : bluetoothDevices) {
                // equals is called on blue's address, so that address must not be null. List
                // entries whose address is null simply never match.
                if(blue.getMacaddress().equals(deviceInfo.getMacaddress())){
                    exist=true;
                    // Stops at the first match, so duplicates already in the list do not change
                    // the result.
                    break;
                }
            }
        }
        return exist;
    }

}
