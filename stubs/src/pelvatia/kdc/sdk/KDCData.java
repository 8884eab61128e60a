// Stand-in for the KDC reader SDK (not served by any registry): one piece of data sent by the reader,
// filled in by KDCReader. The type byte of a packet is the symbology's ordinal for a barcode, 0x40/0x41 for
// plain/encrypted card (MSR) data, 0x50 for GPS data and 0x70 + tag type for an NFC tag.
package pelvatia.kdc.sdk;

import java.util.Date;

public class KDCData {
    static final KDCConstants.Symbology[] _laserSymbologyMap = KDCConstants.Symbology.values();
    static final KDCConstants.Symbology[] _cameraSymbologyMap = KDCConstants.Symbology.values();
    static final String[] _nfcTagType = {"ISO14443A", "ISO14443B", "FELICA", "ISO15693"};
    static final byte MSR_TYPE = 0x40, MSR_ENCRYPTED_TYPE = 0x41, GPS_TYPE = 0x50, NFC_TYPE = 0x70;

    KDCConstants.DataType _dataType;
    KDCConstants.Symbology _barcodeSymbology;
    String _nfcTag;
    String _nfcUID;
    String _nfcUIDReversed;
    byte[] _nfcRawData;
    String _nfcData;
    byte[] _rawData;
    String _data;
    int _dataLength;
    int _dataAndHeaderLength;
    Date _timestamp;
    String _gpsData;
    String _record;
    boolean _isEncrypted;

    boolean IsBarcodeData(boolean model2D, byte type) {
        return type >= 0 && type < (model2D ? _cameraSymbologyMap : _laserSymbologyMap).length;
    }

    boolean IsNFCData(byte type) { return type >= NFC_TYPE && type < NFC_TYPE + _nfcTagType.length; }

    boolean IsMSRNonEncrypted(byte type) { return type == MSR_TYPE; }

    boolean IsMSREncrypted(byte type) { return type == MSR_ENCRYPTED_TYPE; }

    boolean IsGPSData(boolean model2D, byte type) { return type == GPS_TYPE; }

    public KDCConstants.DataType GetDataType() { return _dataType; }

    public String GetData() { return _data; }

    public KDCConstants.Symbology GetBarcodeSymbology() { return _barcodeSymbology; }

    public String GetRecord() { return _record; }

    public String GetNFCUIDReversed() { return _nfcUIDReversed; }

    public String GetNFCData() { return _nfcData; }

    @Override
    public String toString() { return _dataType + " " + _data; }
}
