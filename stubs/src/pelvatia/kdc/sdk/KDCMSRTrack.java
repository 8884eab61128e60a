// Stand-in for the KDC reader SDK (not served by any registry): the card tracks read, one bit each.
package pelvatia.kdc.sdk;

public class KDCMSRTrack {
    private final byte mTracks;

    KDCMSRTrack(byte[] raw) {
        mTracks = (byte) Math.max(KDCConverter.ToInt32(raw), 0);
    }

    public byte GetTracks() { return mTracks; }
}
