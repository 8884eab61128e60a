// Stand-in for the KDC reader SDK (not served by any registry): listener that KDCReader calls.
package pelvatia.kdc.sdk;

public interface KDCGPSDataReceivedListener {
    void GPSDataReceived(KDCData kdcData);
}
