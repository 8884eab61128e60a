/*
 * Base for printer services that holds the Context, the default SharedPreferences and an optional
 * AbstractPrinterHandle, and reports progress and errors by posting Message objects to that handle
 * so they are handled on its thread.
 */
package com.seltaren.eezyprinter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.HashMap;

public abstract class AbstractPrinterService implements  IPrinterService{

    protected Context mContext;
    public SharedPreferences sharedPreferences;
    protected AbstractPrinterHandle mHandle;
    /**
     * Starts at 1; setNumberOfCopie stores any value without checking it.
     */
    protected int mNumberOfCopie = 1;

   public AbstractPrinterService(Context context){
       mContext=context;
       sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
   }

    public void setHandle(AbstractPrinterHandle handle) {
        mHandle = handle;
    }

    public AbstractPrinterHandle getHandle(){
        return  mHandle;
    }

    public void setNumberOfCopie(int numberOfCopie) {
        mNumberOfCopie = numberOfCopie;
    }


    /**
     * Does nothing when no handle is set; the Message comes from obtainMessage and is queued with
     * Handler.sendMessage(Message), not the String overload.
     */
    protected void sendMessageToUIWithObject(int typeOfActionOfHandle, Object obj) {
        if (mHandle != null) {
            Message ms = mHandle.obtainMessage(typeOfActionOfHandle);
            if (obj != null) {
                ms.obj = obj;
            }
            mHandle.sendMessage(ms);
        }
    }
    protected void sendMessageToUI(int nature){
        if(mHandle!=null){
            Message ms=mHandle.obtainMessage(nature);
            mHandle.sendMessage(ms);
        }
    }

    /**
     * Keys the map by the error text, so writeError("paper") sends {"paper"=Exception("paper")}
     * under PRINTER_ERROR, replacing the handle's default "error" entry.
     */
    protected void writeError(String error){
        HashMap<String, Exception> exceptionHashMap = new HashMap<>();
        Exception exception = new Exception(error);
        exceptionHashMap.put(exception.getMessage(), exception);
        sendMessageToUIWithObject(AbstractPrinterHandle.PRINTER_ERROR, exceptionHashMap);
    }

}
