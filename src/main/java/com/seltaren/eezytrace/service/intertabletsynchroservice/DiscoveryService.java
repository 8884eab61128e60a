/*
 * Runs a started Android service that drives Wi-Fi Direct peer discovery and group handling
 * between tablets of the same site. Each start command replaces and registers an inner broadcast
 * receiver for the P2P state, peer, connection, this-device and discovery actions, then asks the
 * framework for connection info. When this device becomes available the receiver restarts
 * discovery; peer lists are filtered against the site's tablets and a connection is attempted,
 * preferring a peer that already owns a group. Once a group exists, a client passes the owner's
 * address to TabletSynchronizationService, while an owner asks it to connect to clients and may
 * schedule removal of the group. Destroying the service cancels that timer and unregisters the
 * receiver.
 */
package com.seltaren.eezytrace.service.intertabletsynchroservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Tablet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Cette classe implemente les services qui permette de créer les groupes WifiDirect
 * et permet la découverte de pair.
 */

public class DiscoveryService extends Service {

    private static final Logger mLogger = Logger.getLogger(DiscoveryService.class);
    /**
     * The same filter instance is reused by every initReceiver call, which adds the five P2P
     * actions to it before each registration.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Outer flag shared with the receiver: true while a connection request is pending or this
     * device is connected as a group client, and while true, peer-list updates do not call
     * connect().
     */
    private boolean isConnecting;
    /**
     * Currently registered receiver, or null after unregistration; initReceiver and onDestroy cast
     * it to Receiver.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Each start rebuilds the receiver; START_NOT_STICKY means the system does not recreate the
     * service after killing it unless it is started again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Calendar calendar = GregorianCalendar.getInstance();
        mLogger.info("########### START InterTablet discovery " + calendar.getTime().toString() + " ###########");
        initReceiver();
        return START_NOT_STICKY;
    }

    /**
     * An existing receiver is unregistered before being replaced, so a repeated start does not
     * leave two receivers listening to the same actions.
     */
    private void initReceiver() {
        if (mReceiver == null) {
            mReceiver = new Receiver();
        } else {
            unregisterReceiver();
            mReceiver = new Receiver();
        }

        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);

        // init() runs after registration, so the connection info request is made while the new
        // receiver already receives broadcasts.
        registerReceiver(mReceiver, intentFilter);
        ((Receiver) mReceiver).init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before unregistering because unregistering sets mReceiver to
        // null, after which the pending task could no longer be reached.
        if (mReceiver instanceof Receiver && ((Receiver) mReceiver).timer != null) {
            ((Receiver) mReceiver).timer.cancel();
        }
        unregisterReceiver();
    }

    /**
     * mReceiver becomes null on both paths; the IllegalArgumentException that
     * Context.unregisterReceiver throws for a receiver that is not registered is logged instead of
     * rethrown.
     */
    private void unregisterReceiver() {
        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (IllegalArgumentException e) {
                mReceiver = null;
                mLogger.error("Can't unregistred discoveryService", new PlatformException(CodeException.INTER_TABLET_CLIENT_CONNEXION_ERROR, "Can't unregistred discoveryService"));

            }
        }
    }


    /**
     * Binding is not offered: returning null means the service can only be started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Permet l'enleve les Tablettes qui ne font pas parties du Site
     */
    private List<WifiP2pDevice> removeDeviceNotBelongToTheSite(List<WifiP2pDevice> peers) {
        // A peer is kept only when InterTabletHelper.ifTabletIsFromSite returns a tablet for its
        // device address; a DatabaseException is logged and leaves tab null, so that peer is
        // dropped and the loop continues. Input order is preserved, and an empty list gives an
        // empty result.
        List<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();
        for (WifiP2pDevice device : peers) {
            Tablet tab = null;
            try {
                tab = InterTabletHelper.ifTabletIsFromSite(device.deviceAddress);
            } catch (DatabaseException e) {
                mLogger.error("Can't get List of  tablets", new PlatformException(CodeException.DATABASE_STANDARD, "Can't get List of  tablets", e));
            }
            if (tab != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Cette classe permet de recevoir les broadcast wifip2p et changer de mode de fonctionnement en fonction
     */
    class Receiver extends BroadcastReceiver {

        /**
         * Delay in milliseconds for Timer.schedule: 100000 ms is 100 seconds.
         */
        private static final int discovryTimeOut = 100000;
        /**
         * Peers captured from the first peer list after init; later lists do not replace it until
         * init clears it.
         */
        private final List<WifiP2pDevice> mPeers = new ArrayList<>();
        private final WifiP2pManager manager;
        private final WifiP2pManager.Channel channel;
        /**
         * This device's latest state from the this-device broadcast; it stays null until that
         * broadcast arrives, and connectToPeer reads its status.
         */
        private WifiP2pDevice mydevice;
        private Timer timer;
        private TimerTask task;
        /**
         * Set when the group has fewer clients than the site's active tablets; it is a
         * precondition for scheduling group removal.
         */
        private boolean removeGroup;


        /**
         * The channel is bound to the main looper, so every listener callback below runs on the
         * main thread; WifiDirectAutoAccept is given the same manager and channel.
         */
        public Receiver() {
            manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
            channel = manager.initialize(DiscoveryService.this, getMainLooper(), null);
            new WifiDirectAutoAccept(manager, channel).intercept(true);

        }

        /**
         * Vide la liste de pairs découverts et demande les informations de connexion
         */
        public void init() {
            // Clearing peers and resetting the flag before requesting info lets the next peer list
            // refill mPeers and trigger connect().
            mPeers.clear();
            isConnecting = false;
            onConnectionGroupInfo();
        }

        /**
         * Any previously scheduled task is cancelled first, so at most one removal is pending. The
         * task runs on the Timer's own thread and removes the group only if connectToClients still
         * returns 0 when it fires.
         */
        private void launchTimeToRemoveGroup() {
            if (timer != null) {
                timer.cancel();
                task.cancel();
            }
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    if (TabletSynchronizationService.getInstance().connectToClients() == 0) {
                        // Remove the group after a timeout
                        manager.removeGroup(channel, null);
                    }
                }
            };
            timer.schedule(task, discovryTimeOut);
        }

        /**
         * Permet de tester la connexion avec l'un des pairs appartenant au site
         *
         */
        public void connect() {
            // With no site peers nothing happens. With a group owner among them a single attempt
            // is made to it; otherwise devices are tried in order until connectToPeer returns
            // true.
            List<WifiP2pDevice> devices = DiscoveryService.this.removeDeviceNotBelongToTheSite(mPeers);
            if (devices.size() > 0) {
                WifiP2pDevice groupOWner = getGroupOWner(devices);
                // Nous privilegions le proprietaire du groupe, sinon nous essayons chaque pair
                if (groupOWner == null) {
                    for (WifiP2pDevice device : devices) {
                        if (connectToPeer(device))
                            return;
                    }
                } else
                    connectToPeer(groupOWner);
            }
        }

        private boolean connectToPeer(final WifiP2pDevice device) {
            // A one-element array lets the anonymous listener write a result, but its callbacks
            // arrive later on the main looper, so the value read at return is still the initial
            // false.
            final boolean[] connected = new boolean[1];

            // A request is made only when this device is available or already owns a group and the
            // peer is available; for example a peer with status INVITED is skipped, false is
            // returned and connect() tries the next device.
            if ((mydevice.status == WifiP2pDevice.AVAILABLE || mydevice.isGroupOwner()) && device.status == WifiP2pDevice.AVAILABLE) {
                isConnecting = true;
                WifiP2pConfig config = new WifiP2pConfig();
                config.deviceAddress = device.deviceAddress;
                // Push-button WPS setup is used for the connection.
                config.wps.setup = WpsInfo.PBC;
                manager.connect(channel, config, new WifiP2pManager.ActionListener() {

                    @Override
                    public void onSuccess() {
                        connected[0] = true;

                    }

                    @Override
                    public void onFailure(int reason) {
                        // Resetting the flag lets a later peer-list broadcast retry, and
                        // cancelConnect drops the pending negotiation.
                        isConnecting = false;
                        connected[0] = false;
                        mLogger.info("Can't connect to  client error code :" + onFailureError(reason) + "\n" + device.deviceAddress);
                        manager.cancelConnect(channel, null);

                    }
                });
                // true is returned as soon as the request is issued, before onSuccess or
                // onFailure, which ends the loop in connect().
                return true;
            }
            return connected[0];
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

                mydevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

                // When available, discovery restarts and the flag clears; when connected as a
                // non-owner the flag stays set so peer updates start no other connection, and in
                // both connected cases connection info is read again.
                if (mydevice.status == WifiP2pDevice.AVAILABLE) {
                    manager.discoverPeers(channel, null);
                    isConnecting = false;
                } else if (mydevice.status == WifiP2pDevice.CONNECTED) {
                    if (!mydevice.isGroupOwner())
                        isConnecting = true;
                    onConnectionGroupInfo();
                }

            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action) && manager != null) {
                manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        String listdevices = " ";

                        for (WifiP2pDevice peer : peers.getDeviceList()) {
                            listdevices += "device name : " + peer.deviceName + " \n device adress : " + peer.deviceAddress + "\ndevice status : " + peer.status + "\n";
                            if (peer.isGroupOwner())
                                listdevices += "i am group owner";
                            mLogger.info("requestPeers" + listdevices);
                        }

                        if (mPeers.isEmpty()) // Nous n'ajoutons la liste que à la premiere découverte
                            mPeers.addAll(peers.getDeviceList());
                        // connect() runs only when no attempt is pending, even if mPeers was just
                        // kept from an earlier list.
                        if (!isConnecting)
                            connect();
                    }
                });
            }
        }


        /**
         * Chains two asynchronous requests, connection info then group info; without a formed
         * group discovery is restarted, yet group info is still requested.
         */
        private void onConnectionGroupInfo() {

            manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
                    if (wifiP2pInfo != null) {
                        if (!wifiP2pInfo.groupFormed) {
                            manager.discoverPeers(channel, null);
                        }

                        manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                            @Override
                            public void onGroupInfoAvailable(WifiP2pGroup group) {
                                if (group != null) {
                                    // If the count query fails, countTab stays 0, so the size
                                    // check below cannot be true; with 1 client and 3 active
                                    // tablets, 1 < 3 sets removeGroup.
                                    int countTab = 0;
                                    try {
                                        countTab = InterTabletHelper.countActiveTabletInsite() ;
                                    } catch (DatabaseException e) {
                                        mLogger.error("Can't get List of  tablets", new PlatformException(CodeException.DATABASE_STANDARD, "Can't get List of  tablets", e));

                                    }
                                    if (group.getClientList().size() < countTab) {
                                        removeGroup = true;
                                    }
                                    // As a client, the owner's IP address is passed to
                                    // notifyMaster; if that returns false the connection is
                                    // cancelled, and a cancel failure only computes its message.
                                    if (wifiP2pInfo.groupFormed && !wifiP2pInfo.isGroupOwner) {

                                        boolean connToMaster = TabletSynchronizationService.getInstance().notifyMaster(wifiP2pInfo.groupOwnerAddress.getHostAddress());
                                        if (!connToMaster) {
                                            manager.cancelConnect(channel, new WifiP2pManager.ActionListener() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(int reason) {
                                                    onFailureError(reason);
                                                }
                                            });
                                        }

                                    } else if (wifiP2pInfo.groupFormed && wifiP2pInfo.isGroupOwner) {

                                        // As owner, the service is told so; when connectToClients
                                        // returns 0 and removeGroup is set, the delayed removal is
                                        // scheduled and re-checks clients when it fires.
                                        TabletSynchronizationService.getInstance().setGroupOwner(true);
                                        if (TabletSynchronizationService.getInstance().connectToClients() == 0 && removeGroup) {
                                            // Remove the group after a timeout
                                            launchTimeToRemoveGroup();
                                        }
                                    }
                                }

                            }
                        });
                    }

                }
            });
        }

        /**
         * Maps the three known failure codes to text; any other code yields the default message.
         */
        private String onFailureError(int reason) {
            String message = "unknow error" ;
            switch (reason) {
                case WifiP2pManager.ERROR:
                    message = "operation failed due to an internal error";
                    break;
                case WifiP2pManager.P2P_UNSUPPORTED:
                    message = "operation failed because p2p is unsupported on the device";
                    break;
                case WifiP2pManager.BUSY:
                    message = "operation failed because the framework is busy and unable to service the request";
                    break;
            }
            return message;


        }


        /**
         * Returns the first group owner in list order, or null when none is.
         */
        private WifiP2pDevice getGroupOWner(List<WifiP2pDevice> devices) {
            for (WifiP2pDevice device : devices) {
                if (device.isGroupOwner())
                    return device;
            }
            return null;
        }


    }

}
