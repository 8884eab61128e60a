// Stand-in for the KDC reader SDK (not served by any registry): listener that KDCReader calls on each
// connection state (0 none, 1 listening, 2 connecting, 3 connected, 4 lost, 5 failed, 6 accepted).
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

public interface KDCConnectionListener {
    void ConnectionChanged(BluetoothDevice device, int state);
}
