// Stand-in for the KDC reader SDK (not served by any registry): size helper used by KPOSData.
package pelvatia.kdc.sdk;

class KDCUtils {
    /** Size of data of the given length once padded to whole cipher blocks. */
    static short calculateEncryptionDataSize(short length, short blockSize) {
        return (short) ((length + blockSize - 1) / blockSize * blockSize);
    }
}
