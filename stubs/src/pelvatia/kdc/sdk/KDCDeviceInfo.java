// Stand-in for the KDC reader SDK (not served by any registry): what a reader is, read from its serial
// number, written here as MODEL-FEATURES-NUMBER, FEATURES holding B (Bluetooth), 2 (2D imager), M (card
// reader), N (NFC), G (GPS), P (KPOS payment), e.g. "KDC200-B-0001".
package pelvatia.kdc.sdk;

public class KDCDeviceInfo {
    String _serialNumber;
    String _firmwareVersion;
    KDCConstants.DataFormat _dataFormat;
    String _btName;
    String _btAddress;
    String _btFirmware;

    KDCDeviceInfo(String serialNumber) {
        _serialNumber = serialNumber == null ? "" : serialNumber;
    }

    private boolean has(char feature) {
        String[] parts = _serialNumber.split("-");
        return parts.length > 2 && parts[1].indexOf(feature) >= 0;
    }

    public String ModelName() { return _serialNumber.split("-")[0]; }

    public String SerialNumber() { return _serialNumber; }

    public String FirmwareVersion() { return _firmwareVersion; }

    public String BluetoothName() { return _btName; }

    public String BluetoothAddress() { return _btAddress; }

    public boolean IsBluetooth() { return has('B'); }

    public boolean IsModel2D() { return has('2'); }

    public boolean IsMSR() { return has('M'); }

    public boolean IsNFC() { return has('N'); }

    public boolean IsGPS() { return has('G'); }

    public boolean IsPOS() { return has('P'); }
}
