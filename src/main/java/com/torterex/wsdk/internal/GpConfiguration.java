package com.torterex.wsdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * GpConfiguration is a singleton holding run-time configuration parameters
 * for the WSDK.
 */
public final class GpConfiguration {
	
	private static final String TAG = GpConfiguration.class.getSimpleName();
	
	// Static members
	private static final GpConfiguration mInstance = new GpConfiguration();
	
	// Static Configuration variables
	private int mMaxLtpDatagramSize = 1328;	// Default 1328 bytes.
	private boolean mPreviewStreamMultipleVclSlicesEnabled = true;
	private boolean mIsCameraVideoStreamingDisabled = false;
	private int mPreviewStreamVideoBitrate = 700000;
	private int mWifiStatusUpdatePollingIntervalMs = -1; // Set to -1, no overriding using configuration. otherwise, set to > 0 to use a value that overrides polling value from camera.
	/**
	 * Instance initialisers run in field order before the constructor body, so the constructor
	 * logs already see these values.
	 */
	private final boolean mAlwaysUseHttpAsyncStatusUpdater = initAlwaysUseHttpAsyncStatusUpdater();
	private final boolean mIsMockGpdpThirdPartyApp = initIsMockGpdpThirdPartyApp();

	// Prevents instantiation
	private GpConfiguration() {
		// The singleton is created eagerly when the class loads, so these lines are logged once.
		Log.d(TAG, "mAlwaysUseHttpAsyncStatusUpdater: " + mAlwaysUseHttpAsyncStatusUpdater);
		Log.d(TAG, "mIsMockGpdpThirdPartyApp: " + mIsMockGpdpThirdPartyApp);
	}

	/**
	 * Whether the SDK should always use the HTTP async status updater.
	 * Default is {@code false}.
	 */
	private boolean initAlwaysUseHttpAsyncStatusUpdater() {
		// Always false, so alwaysUseHttpAsyncStatusUpdater() always returns false.
		return false;
	}

	/**
	 * Check if simulating a third-party (non-gopro) application package name.
	 */
	private boolean initIsMockGpdpThirdPartyApp() {
		// Always false, so isAppThirdParty never takes the mock branch.
		return false;
	}

	/**
	 * Method to access the singleton GpConfiguration object
	 * @return The one instance of the GpConfiguration (Singleton pattern)
	 */
	public static GpConfiguration getInstance() {
		return mInstance;
	}

	/**
	 * Gets the maximum size for LTP datagrams.
	 */
	public int getMaxLtpDatagramSize() {
		return mMaxLtpDatagramSize;
	}

	/**
	 * Helper method for determining whether to disable camera video playback/streaming
	 */
	public boolean isCameraVideoStreamingDisabled() {
		return mIsCameraVideoStreamingDisabled;
	}

	/**
	 * Determines if overriding the polling interval using configuration
	 * 
	 * @return -1 if no overriding, a value &gt; 0 if overriding.
	 */
	public int getWifiStatusUpdaterPollingInterval() {
		return mWifiStatusUpdatePollingIntervalMs;
	}

	/**
	 * The boolean flag for testing as a mocked GoPro 3rd party app.
	 */
	private boolean isMockGpdpThirdPartyApp() {
		return mIsMockGpdpThirdPartyApp;
	}

	/**
	 * Determines whether to always use the HTTP async status updater.
	 */
	public boolean alwaysUseHttpAsyncStatusUpdater() {
		return mAlwaysUseHttpAsyncStatusUpdater;
	}

	/**
	 * Determines if an app is a non-gopro (3rd party) app based on package
	 * name. This is very easy to hack, but it will provide a consistent check.
	 */
	public boolean isAppThirdParty(Context appContext) {
		boolean isThirdParty = false;
		// The mock flag takes precedence over the package-name check.
		if (isMockGpdpThirdPartyApp()) {
			isThirdParty = true;
		} else if (appContext != null) {
			String packageName = appContext.getPackageName();
			// An empty or null package name counts as first party. The prefix includes the dot, so
			// a name such as "com.torterex" without a suffix counts as third party.
			if (!TextUtils.isEmpty(packageName) && !packageName.startsWith("com.torterex.")) {
				isThirdParty = true;
			}
			Log.d(TAG, "isAppThirdParty: app package name=" + packageName + ", isThirdParty=" + isThirdParty);
		}
		return isThirdParty;
	}

}
