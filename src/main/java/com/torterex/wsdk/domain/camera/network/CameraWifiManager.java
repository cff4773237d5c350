/*
 * Manages Wi-Fi for camera connections through the platform WifiManager. It tells whether the
 * current access point's BSSID has a known camera prefix, and it adds, selects, disables and
 * removes saved configurations by SSID. It also reports sorted scan results and the current SSID.
 * Every lookup of saved networks goes through getConfiguredNetworks, which runs the platform call
 * on a shared background executor with a five second limit, so a stalled call yields an empty
 * list. When several saved entries share an SSID, getConfig ranks them by creator and network id.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPTextUtil;
import com.torterex.common.GPWifiUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CameraWifiManager {
    public static final String TAG = CameraWifiManager.class.getSimpleName();

    /**
     * Camera BSSID prefixes as lowercase, colon-separated first three octets; isCameraNetwork
     * compares against these exact strings.
     */
    private final static List<String> OUIs = new ArrayList<String>();

    static {
        OUIs.add("d8:96:85");
        OUIs.add("d4:d9:19");
        OUIs.add("f4:dd:9e");
        OUIs.add("04:41:69");
    }

    private final Context mContext;
    private final WifiManager mWifi;
    private final ConnectivityManager mConnectivityManager;

    public CameraWifiManager(Context context) {
        mContext = context.getApplicationContext();
        mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return true if connected to a camera network, false otherwise.
     */
    public boolean isConnectedToCamera() {
        final String macAddress = getCurrentMacAddress();
        return isCameraNetwork(macAddress);
    }

    /**
     * Takes the first three octet strings from GPWifiUtil.validateMac, normalizes the first octet
     * and looks the prefix up in OUIs; null or unparsable input gives false.
     */
    public static boolean isCameraNetwork(String macAddress) {
        if (macAddress != null) {
            // NumberFormatException is a subclass of IllegalArgumentException, so its catch has to
            // come first; swapping the two would not compile.
            try {
                final String[] oui = Arrays.copyOf(GPWifiUtil.validateMac(macAddress), 3);

                int firstOctet = Integer.parseInt(oui[0], 16);
                // Masking with 0xFD clears bit 1, the locally administered bit of a MAC, so both
                // forms of an address match; "da" parses to 0xDA, masks to 0xD8 and formats as
                // "d8".
                firstOctet &= 0xFD;

                // %02x gives two lowercase hex digits, the same form as the OUIs entries.
                String ouiString = String.format(Locale.ENGLISH,"%02x:%s:%s", firstOctet, oui[1], oui[2]);
                for (String current : OUIs) {
                    if (current.equals(ouiString)) return true;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "Error while parsing oui[0] to integer. " + e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error while validating mac address " + e);
            }
        }
        return false;
    }

    public boolean doesNetworkExist(String ssid) {
        return getConfig(ssid) != null;
    }

    /**
     * Returns (configurations found, configurations removed) for the SSID; an empty or null SSID
     * gives (0, 0) without touching saved networks. Each removal is caught on its own, so one
     * failure does not stop the rest.
     */
    public Pair<Integer, Integer> removeAllNetworkConfigs(String ssid) {
        Pair<Integer, Integer> configurationCounts;
        if (TextUtils.isEmpty(ssid)) {
            configurationCounts = new Pair<Integer, Integer>(0, 0);
        } else {
            Integer totalConfigurations = 0;
            Integer totalConfigurationsRemoved = 0;
            List<WifiConfiguration> wifiConfigurations = getAllConfigurationsWithSsid(ssid);
            if (wifiConfigurations.size() != 0) {
                totalConfigurations = wifiConfigurations.size();

                // remove the network from the set
                final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                        try {
                            if (mWifi.removeNetwork(wifiConfiguration.networkId)) {
                                ++totalConfigurationsRemoved;
                            }
                        } catch (Throwable t) {
                            Log.w(TAG, "removeAllNetworkConfigs " + Thread.currentThread().getName() + ": error", t);
                        }
                    }
                }
            }
            Log.d(TAG, "removeAllNetworkConfigs: totalConfigurations=" + totalConfigurations + ", totalConfigurationsRemoved=" + totalConfigurationsRemoved);
            configurationCounts = new Pair<Integer, Integer>(totalConfigurations, totalConfigurationsRemoved);
        }
        return configurationCounts;
    }

    /**
     * Clears every saved copy of the SSID first, so the new entry is the only one. Returns true
     * only when both enabling and saving succeed.
     */
    public boolean addNetworkConfig(String password, String ssid) {
        // remove all occurances of the network
        removeAllNetworkConfigs(ssid);

        // add the network
        final WifiConfiguration gpseedConfig = new WifiConfiguration();
        // WifiConfiguration takes the SSID and key as quoted strings: ssid Cam1 becomes "Cam1"
        // with quotes, the same form getSsidKey builds for lookups.
        gpseedConfig.SSID = "\"" + ssid + "\"";
        gpseedConfig.preSharedKey = "\"" + password + "\"";

        gpseedConfig.networkId = mWifi.addNetwork(gpseedConfig);

        // enable the network without disabling the others, then persist it
        final boolean enabled = mWifi.enableNetwork(gpseedConfig.networkId, false);
        final boolean saved = mWifi.saveConfiguration();
        Log.d(TAG, "enabled: " + enabled + " ,saved: " + saved);
        return enabled && saved;
    }

    /**
     * Returns true at once when already on that SSID. Otherwise it enables the configuration
     * picked by getConfig with attemptConnect true, which disables the other networks, and returns
     * the platform's result. Returns false when no saved entry exists.
     */
    public boolean connectToNetwork(String ssid) {
        boolean success;
        if (TextUtils.equals(getCurrentSsid(), ssid)) { // current network has already been established
            Log.d(TAG, "already connected to: " + ssid);
            success = true;
        } else { // need to verify that the network has been established
            WifiConfiguration hero = getConfig(ssid);
            if (hero == null) { // no configuration found for this ssid
                Log.w(TAG, "connectToNetwork: no configured network found for ssid: " + ssid);
                success = false;
            } else {
                success = mWifi.enableNetwork(hero.networkId, true);
                Log.w(TAG, "connectToNetwork: enableNetwork success=" + success);
            }
        }
        return success;
    }

    /**
     * Sorts a copy of the platform list strongest first; level is in dBm, so -40 comes before -70.
     * A null scan list gives an empty list.
     */
    public List<ScanResult> getNetworksInRange() {
        List<ScanResult> results = mWifi.getScanResults();
        List<ScanResult> sortedResults;
        if (results == null) {
            sortedResults = new ArrayList<ScanResult>();
        } else {
            sortedResults = new ArrayList<ScanResult>(results);
            Collections.sort(sortedResults, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    return (lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0 : 1));
                }
            });
        }
        return sortedResults;
    }

    public String getCurrentMacAddress() {
        WifiInfo wifiInfo = getConnectionInfo();
        return (wifiInfo == null) ? null : wifiInfo.getBSSID();
    }

    public String getCurrentSsid() {
        WifiInfo wifiInfo = getConnectionInfo();
        // Stays null until the supplicant reports COMPLETED, so a half-finished association never
        // counts as the current network for connectToNetwork or disconnect.
        return (wifiInfo == null || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) ? null : getSsid(wifiInfo);
    }

    public void setWifiEnabled(boolean enable) {
        // Acts only when the state differs: an enable request is skipped while Wi-Fi is already
        // turning on, while a disable request always goes through.
        if (mWifi.isWifiEnabled() != enable) {
            if (!enable || mWifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
                mWifi.setWifiEnabled(enable);
            }
        }
    }

    public void forceScan() {
        mWifi.startScan();
    }

    /**
     * Disables every saved entry for the current SSID, not just the active one, so none of them
     * stays enabled; does nothing when there is no current SSID.
     */
    public void disconnect() {
        final String ssid = getCurrentSsid();
        if (!TextUtils.isEmpty(ssid)) {
            final List<WifiConfiguration> configurations = getAllConfigurationsWithSsid(ssid);
            for (final WifiConfiguration configuration : configurations) {
                final boolean success = mWifi.disableNetwork(configuration.networkId);
                if (!success) {
                    Log.w(TAG, "disconnect: unable to disable " + ssid + ", networkId=" + configuration.networkId);
                }
            }
        }
    }

    /**
     * Returns null for an empty SSID or when no saved entry has that SSID; otherwise returns the
     * pick of WifiConfigurationSelector.
     */
    public WifiConfiguration getConfig(String ssid) {
        WifiConfiguration configuration = null;
        if (!TextUtils.isEmpty(ssid)) {
            final WifiConfigurationSelector selector = new WifiConfigurationSelector(ssid, mContext.getPackageName());
            selector.process(getConfiguredNetworks());
            configuration = selector.getBestConfiguration();
        }
        return configuration;
    }

    /**
     * Waits at most 5000 ms for the background task; on timeout, interruption or any failure it
     * logs and returns an empty list, never null. A timed-out task keeps running on the executor.
     */
    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> configured = Collections.EMPTY_LIST;

        final GetConfiguredNetworksTask task = new GetConfiguredNetworksTask();
        final Future<List<WifiConfiguration>> result = sExecutor.submit(task);
        try {
            configured = result.get(5000, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            Log.w(TAG, "getConfiguredNetworks: " + Thread.currentThread().getName() + " ERROR ", t);
        }
        Log.d(TAG, "getConfiguredNetworks: " + Thread.currentThread().getName() + ", count=" + configured.size());
        return configured;
    }

    /**
     * Any exception from the platform is logged and turned into null, which getCurrentMacAddress
     * and getCurrentSsid pass on.
     */
    public WifiInfo getConnectionInfo() {
        WifiInfo wifiInfo = null;
        final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Throwable t) {
                Log.w(TAG, "getConnectionInfo" + Thread.currentThread().getName() + " error", t);
            }
        }
        return wifiInfo;
    }

    /**
     * The platform may report the SSID in double quotes; a leading quote sends it through
     * GPTextUtil.unquote, and other values pass unchanged.
     */
    private static String getSsid(WifiInfo wifiInfo) {
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            if (ssid != null) {
                if (ssid.startsWith("\"")) {
                    ssid = GPTextUtil.unquote(ssid);
                }
            }
        }
        return ssid;
    }

    /**
     * Matches exactly on the quoted form from getSsidKey; the result may be empty but is never
     * null.
     */
    private List<WifiConfiguration> getAllConfigurationsWithSsid(String ssid) {
        ArrayList<WifiConfiguration> configurations = new ArrayList<WifiConfiguration>();
        List<WifiConfiguration> wifiConfigurations = getConfiguredNetworks();
        if (wifiConfigurations != null) {
            final String ssidKey = getSsidKey(ssid);
            for (final WifiConfiguration wifiConfiguration : wifiConfigurations) {
                if (ssidKey.equals(wifiConfiguration.SSID)) {
                    configurations.add(wifiConfiguration);
                }
            }
        }
        return configurations;
    }

    private class GetConfiguredNetworksTask implements Callable<List<WifiConfiguration>> {

        @Override
        public List<WifiConfiguration> call() throws Exception {
            // runs on sExecutor so that the caller can give up after a timeout
            List<WifiConfiguration> results = null;
            final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                try {
                    results = wifiManager.getConfiguredNetworks();
                } catch (Throwable t) {
                    Log.e(TAG, "GetConfiguredNetworksTask.doBackground: error ", t);
                }
            }
            if (results == null) {
                Log.e(TAG, "GetConfiguredNetworksTask.doBackground: null results returned");
                results = Collections.EMPTY_LIST;
            }
            return results;
        }
    }

    private static final ExecutorService sExecutor;
    static {
        Log.d(TAG, "........Initializing Executor........");
        // A core size of zero lets the pool drop to no threads after 15 seconds idle. With an
        // unbounded queue the pool never grows past one thread, so calls wait their turn.
        sExecutor = new ThreadPoolExecutor(0, 5, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Wraps the SSID in quotes unless it already contains one, giving the form saved
     * configurations store; Cam1 becomes "Cam1" with quotes.
     */
    private static String getSsidKey(String ssid) {
        String key;
        if (ssid == null) {
            key = "\"" + ssid + "\"";
        } else if (ssid.contains("\"")) {
            key = ssid;
        } else { // clean up the ssid
            key = "\"" + ssid + "\"";
        }
        return key;
    }

    /**
     * Keeps one best candidate for each creator class (app, system, other) while scanning the
     * saved list. process must run before getBestConfiguration, and it clears the candidates
     * first, so an instance can be reused.
     */
    private static class WifiConfigurationSelector {
        private final String mSsidKey;
        private final WifiConfigOwnerResolver mParser;
        WifiConfiguration mBestOwnedWifiConfig = null;
        WifiConfiguration mBestSystemWifiConfig = null;
        WifiConfiguration mBestOtherWifiConfig = null;

        public WifiConfigurationSelector(String ssid, String appPackageName) {
            mSsidKey = getSsidKey(ssid);
            mParser = new WifiConfigOwnerResolver(appPackageName);
        }

        private void init() {
            mBestOwnedWifiConfig = null;
            mBestSystemWifiConfig = null;
            mBestOtherWifiConfig = null;
        }

        /**
         * Prefers this app's or the system's entry over others, and between those two the one with
         * the higher network id. Owned id 7 against system id 4 gives owned, and owned 3 against
         * system 9 gives system. Only when both are null is the other candidate returned, and that
         * may itself be null.
         */
        public WifiConfiguration getBestConfiguration() {
            WifiConfiguration best = null;
            if ((mBestOwnedWifiConfig == null) && (mBestSystemWifiConfig == null)) {
                best = mBestOtherWifiConfig;
                Log.v(TAG, "WifiConfigurationSelector.getBestConfiguration: returning best OTHER WifiConfiguration:"
                        + debugPrint(mBestOtherWifiConfig));
            } else if (isWifiConfigMoreRecent(mBestSystemWifiConfig, mBestOwnedWifiConfig)) {
                best = mBestOwnedWifiConfig;
                Log.v(TAG, "WifiConfigurationSelector.getBestConfiguration: returning best OWNED WifiConfiguration: "
                        + debugPrint(mBestOwnedWifiConfig));
            } else {
                best = mBestSystemWifiConfig;
                Log.d(TAG, "WifiConfigurationSelector.getBestConfiguration: returning best SYSTEM WifiConfiguration: "
                        + debugPrint(mBestSystemWifiConfig));
            }
            return best;
        }

        public void process(List<WifiConfiguration> wifiConfigurations) {
            init();
            if (wifiConfigurations != null) {
                for (final WifiConfiguration wifiConfiguration : wifiConfigurations) {
                    if (mSsidKey.equals(wifiConfiguration.SSID)) {
                        // The resolver is rerun for each matching entry, so its flags describe
                        // only the entry just processed.
                        mParser.process(wifiConfiguration);
                        if (mParser.isOwnedByApp()) {
                            if (isWifiConfigMoreRecent(mBestOwnedWifiConfig, wifiConfiguration)) {
                                mBestOwnedWifiConfig = wifiConfiguration;
                            }
                        } else if (mParser.isOwnedBySystem()) {
                            if (isWifiConfigMoreRecent(mBestSystemWifiConfig, wifiConfiguration)) {
                                mBestSystemWifiConfig = wifiConfiguration;
                            }
                        } else {
                            if (isWifiConfigMoreRecent(mBestOtherWifiConfig, wifiConfiguration)) {
                                mBestOtherWifiConfig = wifiConfiguration;
                            }
                        }
                    }
                }
            }
        }

        // a higher network id is considered more recent
        private static boolean isWifiConfigMoreRecent(WifiConfiguration originalConfig, WifiConfiguration newConfig) {
            // A null new config never wins, and any non-null one beats a null original. On equal
            // ids the original stays, so the first entry seen wins ties.
            boolean isMoreRecent = true;
            if (newConfig == null) {
                isMoreRecent = false;
            } else if (originalConfig != null) {
                if (newConfig.networkId <= originalConfig.networkId) {
                    isMoreRecent = false;
                }
            }
            return isMoreRecent;
        }
    }

    /**
     * Classifies a configuration by its creatorName field, read by reflection. If the field cannot
     * be found, every configuration stays unclassified and is ranked as other.
     */
    private static class WifiConfigOwnerResolver {
        static final Field sCreatorNameField;
        static {
            Field creatorNameField = null;
            try {
                creatorNameField = WifiConfiguration.class.getField("creatorName");
            } catch (Throwable t) {
                Log.w(TAG, "WifiConfiguration.cN not found");
            }
            sCreatorNameField = creatorNameField;
        }

        private final String mAppPackageName;
        private boolean mIsOwnedByApp;
        private boolean mIsOwnedBySystem;

        public WifiConfigOwnerResolver(String appPackageName) {
            mAppPackageName = appPackageName;
            reset();
        }

        public boolean isOwnedByApp() {
            return mIsOwnedByApp;
        }

        public boolean isOwnedBySystem() {
            return mIsOwnedBySystem;
        }

        public void reset() {
            mIsOwnedByApp = false;
            mIsOwnedBySystem = false;
        }

        public void process(WifiConfiguration wifiConfiguration) {
            reset();
            if (wifiConfiguration != null) {
                if (sCreatorNameField == null) {
                    Log.d(TAG, "WifiConfigurationParser.parse: cN not available, returning unknown");
                } else {
                    String creatorName = null;
                    try {
                        creatorName = (String)sCreatorNameField.get(wifiConfiguration);
                    } catch (Throwable t) {
                        Log.w(TAG, "WifiConfigurationParser.parse: unable to get cN");
                    }
                    // A missing or empty creator name counts as system-owned; otherwise the name
                    // is app-owned when its lowercase form contains the package name, and anything
                    // else falls through as other.
                    if (TextUtils.isEmpty(creatorName) ||(creatorName.contains("android.uid.system"))) {
                        mIsOwnedBySystem = true;
                    } else if (creatorName.toLowerCase().contains(mAppPackageName)) {
                        mIsOwnedByApp = true;
                    }
                }
            }
        }
    }

    /**
     * Used only in log lines; a null configuration prints the labels with no values.
     */
    private static String debugPrint(WifiConfiguration wifiConfiguration) {
        String debugString;
        if (wifiConfiguration == null) {
            debugString = "SSID: " + ", networkId: ";
        } else {
            debugString = "SSID: " + wifiConfiguration.SSID + ", networkId: " + wifiConfiguration.networkId;
        }
        return debugString;
    }
}
