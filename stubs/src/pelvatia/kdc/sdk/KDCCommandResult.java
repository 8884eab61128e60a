// Stand-in for the KDC reader SDK (not served by any registry): what the reader answered to a command.
package pelvatia.kdc.sdk;

class KDCCommandResult {
    private byte[] mRaw = new byte[0];
    private boolean mStatus;

    KDCCommandResult(Object command) {
    }

    void SetRawResult(byte[] raw) { mRaw = raw; }

    byte[] GetRawResult() { return mRaw; }

    String GetResult() { return mRaw == null ? "" : new String(mRaw).trim(); }

    void setStatus(boolean status) { mStatus = status; }

    boolean GetStatus() { return mStatus; }
}
