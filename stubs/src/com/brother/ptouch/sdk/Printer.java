// Stand-in for the Brother label printer SDK (not served by any registry); no printer is rebuilt.
// By default no printer answers: every call gives ERROR_BROTHER_PRINTER_NOT_FOUND and a network search
// finds none. A test or a setting turns on a simulated printer with simulatePrinter(model, address)
// (address: its MAC address, or its IP address on the network): it keeps the templates transferred to it
// (key, checksum = CRC32 of the file, name without extension) and prints a template with its named text
// objects replaced; the printed labels are kept in printedLabels().
package com.brother.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class Printer {
    private static volatile String sModel;
    private static volatile String sAddress;
    private static final List<TemplateInfo> sTemplates = new ArrayList<>();
    private static final List<String> sPrinted = new ArrayList<>();

    private PrinterInfo mPrinterInfo = new PrinterInfo();
    private TemplateInfo mTemplate;
    private final Map<String, String> mTexts = new TreeMap<>();

    /** Turns the simulated printer on (model name as the network search reports it, address) or off (null). */
    public static void simulatePrinter(String model, String address) {
        synchronized (sTemplates) {
            sModel = model;
            sAddress = address;
            sTemplates.clear();
            sPrinted.clear();
        }
    }

    /** The labels the simulated printer printed: template name then "object=text" lines, one per copy. */
    public static List<String> printedLabels() {
        synchronized (sTemplates) {
            return new ArrayList<>(sPrinted);
        }
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        mPrinterInfo = printerInfo;
    }

    public void setBluetooth(BluetoothAdapter adapter) {
    }

    private boolean reachable() {
        String address = mPrinterInfo == null ? null
                : mPrinterInfo.port == PrinterInfo.Port.NET ? mPrinterInfo.ipAddress : mPrinterInfo.macAddress;
        return sAddress != null && sAddress.equalsIgnoreCase(address);
    }

    private PrinterStatus status(PrinterInfo.ErrorCode ok) {
        return new PrinterStatus(reachable() ? ok : PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND);
    }

    public NetPrinter[] getNetPrinters(String[] models) {
        if (sModel == null || !Arrays.asList(models).contains(sModel)) return new NetPrinter[0];
        NetPrinter printer = new NetPrinter();
        printer.modelName = sModel;
        printer.ipAddress = sAddress;
        printer.nodeName = sModel;
        printer.serNo = "";
        printer.macAddress = "";
        return new NetPrinter[]{printer};
    }

    public void cancel() {
    }

    public boolean startCommunication() {
        return reachable();
    }

    public void endCommunication() {
    }

    public PrinterStatus getTemplateList(List<TemplateInfo> templates) {
        templates.clear();
        if (reachable()) synchronized (sTemplates) {
            templates.addAll(sTemplates);
        }
        return status(PrinterInfo.ErrorCode.ERROR_NONE);
    }

    public PrinterStatus transfer(String path) {
        if (!reachable()) return status(PrinterInfo.ErrorCode.ERROR_NONE);
        File file = new File(path);
        CRC32 crc = new CRC32();
        try {
            crc.update(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND);
        }
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        synchronized (sTemplates) {
            for (TemplateInfo t : new ArrayList<>(sTemplates)) if (t.fileName.equals(name)) sTemplates.remove(t);
            TemplateInfo template = new TemplateInfo();
            template.key = sTemplates.isEmpty() ? 1 : sTemplates.get(sTemplates.size() - 1).key + 1;
            template.checksum = (int) crc.getValue();
            template.fileName = name;
            sTemplates.add(template);
        }
        return status(PrinterInfo.ErrorCode.ERROR_NONE);
    }

    public PrinterStatus removeTemplate(List<Integer> keys) {
        if (reachable()) synchronized (sTemplates) {
            for (TemplateInfo t : new ArrayList<>(sTemplates)) if (keys.contains(t.key)) sTemplates.remove(t);
        }
        return status(PrinterInfo.ErrorCode.ERROR_NONE);
    }

    public boolean startPTTPrint(int key, String encoding) {
        mTemplate = null;
        mTexts.clear();
        if (reachable()) synchronized (sTemplates) {
            for (TemplateInfo t : sTemplates) if (t.key == key) mTemplate = t;
        }
        return mTemplate != null;
    }

    public boolean replaceTextName(String text, String objectName) {
        if (mTemplate == null) return false;
        mTexts.put(objectName, text);
        return true;
    }

    public PrinterStatus flushPTTPrint() {
        if (!reachable()) return status(PrinterInfo.ErrorCode.ERROR_NONE);
        if (mTemplate == null) return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_WRONG_TEMPLATE_KEY);
        StringBuilder label = new StringBuilder(mTemplate.fileName).append('\n');
        for (Map.Entry<String, String> e : mTexts.entrySet()) label.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        synchronized (sTemplates) {
            for (int i = 0; i < Math.max(1, mPrinterInfo.numberOfCopies); i++) sPrinted.add(label.toString());
        }
        mTemplate = null;
        return new PrinterStatus();
    }
}
