// Stand-in for the KDC reader SDK (not served by any registry): one EMV application listed in a KPOS event.
package pelvatia.kdc.sdk;

public class KPOSEMVApplication {
    private byte mIndex;
    private byte mPriority;
    private byte[] mName;

    void SetIndex(byte index) { mIndex = index; }

    void SetPriority(byte priority) { mPriority = priority; }

    void SetName(byte[] name) { mName = name; }
}
