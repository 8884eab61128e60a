// Stand-in for the KDC reader SDK (not served by any registry): the reader's Symbology settings as the text it
// answers (one 1/0 per entry); they are sent back unchanged.
package pelvatia.kdc.sdk;

public class KDCSymbology {
    private final String mSettings;

    KDCSymbology(byte[] raw) {
        mSettings = raw == null ? "" : new String(raw).trim();
    }

    void Initialize(KDCDeviceInfo deviceInfo) {
    }

    String GetCommand(KDCDeviceInfo deviceInfo) {
        return mSettings;
    }
}
