// Stand-in for the KDC reader SDK (not served by any registry): what KDCReader attaches to each record.
package pelvatia.kdc.sdk;

class KDCSyncOptions {
    boolean _attachType;
    boolean _attachSerialNumber;
    boolean _attachTimestamp;
    boolean _attachLocation;
    KDCConstants.DataDelimiter _dataDelimiter;
    KDCConstants.RecordDelimiter _recordDelimiter;
}
