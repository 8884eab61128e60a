// Stand-in for the KDC reader SDK (not served by any registry): which part of the data the reader keeps.
package pelvatia.kdc.sdk;

public class KDCPartialDataOptions {
    private final int mStart;
    private final int mLength;
    private final KDCConstants.PartialDataAction mAction;

    public KDCPartialDataOptions(int start, int length, KDCConstants.PartialDataAction action) {
        mStart = start;
        mLength = length;
        mAction = action;
    }

    public int GetStartingPosition() { return mStart; }

    public int GetLength() { return mLength; }

    public KDCConstants.PartialDataAction GetDataAction() { return mAction; }
}
