/*
 * A process-wide singleton that watches connectivity and re-announces changes as a broadcast with
 * its own CONNECTIVITY_CHANGE action. On Android Q and later it registers a default-network
 * callback, and on earlier versions it listens for the system CONNECTIVITY_ACTION broadcast.
 * registerNetwork and unregisterNetwork must be called as a pair on the same instance: both choose
 * their branch from the same SDK check, and Android throws when unregistering a receiver or
 * callback that was never registered. In the callback path a lost network is announced at once. A
 * gained network is announced only after onAvailable has been seen and the network then reports a
 * validated Wi-Fi or cellular capability; mAvailable carries that state between callbacks.
 */
package net.cybelia.baby.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

@SuppressWarnings("all")
public class NetworkAgent {

    public static final boolean USE_NEW_API = true;
    public static final String CONNECTIVITY_CHANGE = "net.cybelia.baby.action.CONNECTIVITY_CHANGE";

    public static String TAG = "NetworkAgent";
    /**
     * log() writes nothing unless this flag is set to true.
     */
    public static boolean LOG = false;

    /**
     * Counts onAvailable calls since the last broadcast for a gained network and is reset to 0
     * after that broadcast.
     */
    private int mAvailable = 0;
    private Context mContext = null;
    private static NetworkAgent mInstance = null;
    private ConnectivityManager mConnectivityManager = null;

    public static NetworkAgent getInstance(Context context) {
        if (mInstance == null) {
            // The first caller's context is kept for the life of the process; any context passed
            // in later calls is ignored.
            mInstance = new NetworkAgent(context);
        }
        return mInstance;
    }

    private NetworkAgent(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void registerNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            log("registerDefaultNetworkCallback!");
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        } else {
            log("registerReceiver!");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mReceiver, intentFilter);
        }
    }

    public void unregisterNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            log("unregisterNetworkCallback!");
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } else {
            log("unregisterReceiver!");
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);
            // 网络可用并且经过验证
            // 具有WIFI传输功能或移动网络传输功能
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) &&
                    mAvailable > 0) {
                // The mAvailable check stops repeat announcements. For example, after onAvailable
                // (count 1), a validated Wi-Fi update broadcasts and resets the count to 0, and
                // further capability updates stay silent until the next onAvailable.
                log("onCapabilitiesChanged->sendBroadcast!");
                sendBroadcast();
                mAvailable = 0;
            }
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            log("onAvailable!");
            // Only counted here; nothing is broadcast until a capability update confirms
            // validation.
            mAvailable++;
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            log("onUnavailable!");
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            log("onBlockedStatusChanged!");
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            log("onLosing!");
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            log("onLost->sendBroadcast!");
            // Announced without waiting for validation, and mAvailable is left as it is.
            sendBroadcast();
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            log("onLinkPropertiesChanged!");
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On older versions every system connectivity change is forwarded, with no validation
            // filter.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                log("onReceive->sendBroadcast!");
                sendBroadcast();
            }
        }
    };

    private void sendBroadcast() {
        Intent intent = new Intent(CONNECTIVITY_CHANGE);
        // A plain broadcast carrying only the custom action and no extras.
        mContext.sendBroadcast(intent);
    }

    private void log(String text) {
        if (LOG) {
            Log.i(TAG, text);
        }
    }

}
