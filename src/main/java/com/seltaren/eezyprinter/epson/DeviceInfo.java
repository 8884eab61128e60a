/*
 * Mutable holder for the attributes of one discovered printer. Each field goes through a plain
 * setter, and all but two through a plain getter, with no check or conversion. Unset strings read
 * back as null, and the two ints as 0. The error status code and paper width have setters only in
 * this class.
 */
package com.seltaren.eezyprinter.epson;

/**
 * A label printer found over Bluetooth or the network, as the printer services and the print dialog
 * use it.
 */
public class DeviceInfo {

    private String name;
    private String product;
    private String usbmdl;
    /**
     * Host and port are both kept as text, so nothing here parses the port or checks its range.
     */
    private String host;
    private String port;
    private String type;
    private String domain;
    private String macaddress;
    private String deviceClass;
    private String deviceStatus;
    private String modelName;
    private String serNo;
    private String ipAddress;
    /**
     * Both ints stay at 0 until their setters run.
     */
    private int errorStatusCode;
    private int paperWidth;

    public String getName() {
        return name;
    }

    /**
     * Setters store the reference given, null included; since String is immutable, the stored
     * value can't change afterwards.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getUsbmdl() {
        return usbmdl;
    }

    public void setUsbmdl(String usbmdl) {
        this.usbmdl = usbmdl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMacaddress() {
        return macaddress;
    }

    public void setMacaddress(String macaddress) {
        this.macaddress = macaddress;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSerNo() {
        return serNo;
    }

    public void setSerNo(String serNo) {
        this.serNo = serNo;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * The address is stored as given, with no format check.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setErrorStatusCode(int errorStatusCode) {
        this.errorStatusCode = errorStatusCode;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }
}
