// Stand-in for the KDC reader SDK (not served by any registry): listener that KDCReader calls.
package pelvatia.kdc.sdk;

public interface KPOSDataReceivedListener {
    void POSDataReceived(KPOSData kposData);
}
