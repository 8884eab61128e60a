package com.seltaren.eezytrace.service.intertabletsynchroservice;

import android.net.wifi.p2p.WifiP2pManager;

import com.seltaren.eezytrace.log.Logger;

/**
 * Accepts, without asking the user, the Wi-Fi Direct invitations of the other tablets of the site.
 * The platform offers no public way to answer an invitation for the user, so here intercept only
 * records the wish: invitations are answered by the system dialog, and the group then forms as
 * DiscoveryService expects.
 */
public class WifiDirectAutoAccept {

    private static final Logger mLogger = Logger.getLogger(WifiDirectAutoAccept.class);

    private final WifiP2pManager mManager;
    private final WifiP2pManager.Channel mChannel;
    private boolean mIntercepting;

    public WifiDirectAutoAccept(WifiP2pManager manager, WifiP2pManager.Channel channel) {
        mManager = manager;
        mChannel = channel;
    }

    public void intercept(boolean intercept) {
        mIntercepting = intercept && mManager != null && mChannel != null;
        mLogger.debug("Wi-Fi Direct auto accept : " + mIntercepting);
    }
}
