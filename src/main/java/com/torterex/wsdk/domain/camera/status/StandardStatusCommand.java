/*
 * Keeps a camera model current from periodic status reports that arrive over BLE, the gpControl
 * HTTP poller, the legacy HTTP poller or the async HTTP channel, and runs the local receivers that
 * go with them. Each register/unregister pair sets or clears one bit in a shared mask, and the
 * radio-state, power-state and optional Wi-Fi signal receivers are started when the mask leaves
 * zero and stopped when it returns to zero. StatusUpdateHelper turns one status id and value at a
 * time into camera setters and collects the CameraFields that changed, so callers can notify
 * observers once per batch.
 */
package com.torterex.wsdk.domain.camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPBroadcastUtils;
import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraFwupdateOtaStatus;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class StandardStatusCommand extends StatusCommandBase {
	private static final String TAG = StandardStatusCommand.class.getSimpleName();
	private final Context mContext;
	private final GoProCamera mCamera;
	/**
	 * Holds at most one live BLE listener; register swaps in a new one and unregister swaps in
	 * null, and in both cases the replaced listener is unregistered.
	 */
	private final AtomicReference<BleStatusUpdateListenerBase> mBleStatusUpdateListener = new AtomicReference<BleStatusUpdateListenerBase>();

	private final UpdateStatusGpControl mGpControlStatus;
	private final UpdateStatusLegacy mLegacyStatus;
	private final AsyncHttpStatusUpdateListener mAsyncHttpStatusUpdateListener;
	private final IBleStatusUpdateListenerFactory mBleStatusListenerFactory;

	private final CameraNetworkStatusReceiver mRadioStateListener;
	private final BroadcastReceiver mCameraPowerStateChangeListener;
	private final BroadcastReceiver mWifiLevelReceiver;
	private final IWifiLevelReceiverFactory mWifiLevelReceiverFactory;
	/**
	 * Bit mask of registered updater kinds: 1 for BLE, 2 for gpControl and async HTTP, 4 for
	 * legacy HTTP. Its get-then-set updates are guarded by synchronizing on this object.
	 */
	private final AtomicInteger mUpdatersRegistered = new AtomicInteger(0);

	/**
	 * Takes both factories as parameters, so the BLE listener type and the Wi-Fi signal receiver
	 * can be replaced. When the network monitor does not ask for Wi-Fi strength, the receiver and
	 * its factory stay null, and every later register or unregister of it does nothing.
	 */
	StandardStatusCommand(Context context, GoProCamera camera, final ICameraModeMapper cameraModeMapper, IBleStatusUpdateListenerFactory bleListenerFactory,
						  ICameraNetworkMonitor cameraNetworkMonitor, IWifiLevelReceiverFactory wifiLevelReceiverFactory) {
		mContext = context;
		mCamera = camera;

		// The host slot %1$s is left open in this URL template.
		mGpControlStatus = new UpdateStatusGpControl(camera, cameraModeMapper, "http://%1$s:8080/gp/gpControl/status");
		mLegacyStatus = new UpdateStatusLegacy(camera);
		mAsyncHttpStatusUpdateListener = new AsyncHttpStatusUpdateListener(camera, cameraModeMapper);
		mBleStatusListenerFactory = bleListenerFactory;

		mRadioStateListener = createRadioStateListener();
		mCameraPowerStateChangeListener = createCameraPowerStateChangeListener();

		if (cameraNetworkMonitor.shouldMonitorWifiStrength()) {
			mWifiLevelReceiverFactory = wifiLevelReceiverFactory;
			mWifiLevelReceiver = wifiLevelReceiverFactory.create(camera);
		} else {
			mWifiLevelReceiverFactory = null;
			mWifiLevelReceiver = null;
		}
	}

	/**
	 * Public entry point: BLE updaters get a BleStandardStatusUpdateListener built from the same
	 * camera and mode mapper, and the Wi-Fi signal level comes from the default RSSI receiver
	 * factory.
	 */
	public StandardStatusCommand(Context context, final GoProCamera camera, final ICameraModeMapper cameraModeMapper, ICameraNetworkMonitor cameraNetworkMonitor) {
		this(context,
				camera,
				cameraModeMapper,
				new IBleStatusUpdateListenerFactory() {
					@Override
					public BleStatusUpdateListenerBase createListener(BleStatusUpdater updater) {
						return new BleStandardStatusUpdateListener(camera, cameraModeMapper, updater);
					}
				},
				cameraNetworkMonitor,
				createDefaultWifiLevelReceiverFactory());
	}

	@Override
	public int getStatusId() {
		return 1;
	}

	@Override
	public void register(final BleStatusUpdater updater) {
		// The base registration runs before the new listener is created and registered, and the
		// mask bit is set last, so the shared receivers start only after the BLE path is wired up.
		super.register(updater);

		final BleStatusUpdateListenerBase bleListener = mBleStatusListenerFactory.createListener(updater);

		// getAndSet swaps the listener in one atomic step, so two overlapping registrations cannot
		// both keep a live listener; the one that lost the swap is unregistered here.
		BleStatusUpdateListenerBase current = mBleStatusUpdateListener.getAndSet(bleListener);
		if (current != null) {
			current.unregister();
		}

		bleListener.register();

		onStatusUpdaterRegistered(1);
	}

	@Override
	public void unregister(BleStatusUpdater updater) {
		// Clearing the reference before super.unregister means no BLE listener stays registered
		// after this updater is detached.
		BleStatusUpdateListenerBase current = mBleStatusUpdateListener.getAndSet(null);
		if (current != null) {
			current.unregister();
		}
		super.unregister(updater);

		onStatusUpdaterUnregistered(1);
	}

	@Override
	public void register(GpControlHttpStatusUpdater updater) {
		// The poll task learns its updater before it is queued, because polling can begin as soon
		// as addPollTask returns.
		mGpControlStatus.setUpdater(updater);
		updater.addPollTask(mGpControlStatus);

		onStatusUpdaterRegistered(2);
	}

	@Override
	public void unregister(GpControlHttpStatusUpdater updater) {
		updater.removePollTask(mGpControlStatus);

		onStatusUpdaterUnregistered(2);
	}

	@Override
	public void register(LegacyHttpStatusUpdater updater) {
		mLegacyStatus.setUpdater(updater);
		updater.addPollTask(mLegacyStatus);

		onStatusUpdaterRegistered(4);
	}

	@Override
	public void unregister(LegacyHttpStatusUpdater updater) {
		updater.removePollTask(mLegacyStatus);

		onStatusUpdaterUnregistered(4);
	}

	@Override
	public void register(AsyncHttpStatusUpdater updater) {
		super.register(updater);
		updater.setListener(mAsyncHttpStatusUpdateListener);

		// Uses the same bit 2 as the gpControl updater.
		onStatusUpdaterRegistered(2);
	}

	@Override
	public void unregister(AsyncHttpStatusUpdater updater) {
		super.unregister(updater);

		onStatusUpdaterUnregistered(2);
	}

	/**
	 * Expects seven fields split on '%', with fields 1 to 6 in hexadecimal: year offset from 2000,
	 * month, day, hour, minute and second; field 0 is not read. For example, a minute field of 1E
	 * sets minute 30. Any other field count returns null, and a field that is not valid hex throws
	 * NumberFormatException.
	 */
	public static Date parseDateTime(String timeString)
	{
		Date retValue = null;
		String[] parts = TextUtils.split(timeString, "%");
		if (parts != null && parts.length == 7)
		{
			int month = Integer.parseInt(parts[2], 16);

			// the camera provides the time as Jan = 1, Feb = 2, etc...
			// But Calendar requires Jan = 0 through Dec = 11
			if (month >= 1)
				month = month - 1;

			// The calendar starts at the current time and only the six fields above are
			// overwritten, so fields not set here keep their current values.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, 2000 + Integer.parseInt(parts[1], 16));
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[3], 16));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[4], 16));
			cal.set(Calendar.MINUTE, Integer.parseInt(parts[5], 16));
			cal.set(Calendar.SECOND, Integer.parseInt(parts[6], 16));

			retValue = cal.getTime();
		}
		return retValue;
	}

	/**
	 * Example: with the mask at 0, registering BLE makes it 1 and starts the receivers; a later
	 * legacy registration makes it 5, and because the old mask was not zero nothing starts again.
	 */
	private void onStatusUpdaterRegistered(int updaterTypeMask) {
		synchronized (mUpdatersRegistered) {
			int oldRegisteredUpdatersMask = mUpdatersRegistered.get();
			addUpdaterTypeToMask(updaterTypeMask);

			// Start the listeners only when the first updater gets registered
			if (!hasRegisteredUpdaters(oldRegisteredUpdatersMask)) {
				LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(mContext);

				Log.d(TAG, "onStatusUpdaterRegistered: Starting radio state listener..");
				// The radio-state receiver then turns the Wi-Fi signal receiver on and off as
				// Wi-Fi connects and disconnects.
				mgr.registerReceiver(mRadioStateListener, CameraNetworkStatusReceiver.createFilter());

				// On start up we check current state...
				if (isCameraConnectedOnNetworkType(mCamera, GpNetworkType.WIFI)) {
					registerWifiLevelReceiver();
				}

				Log.d(TAG, "registering for power state change listener");
				mgr.registerReceiver(mCameraPowerStateChangeListener, new IntentFilter("gopro.intent.internal.action.POWER_STATE_CHANGED"));
			}
		}
	}

	/**
	 * Stops the receivers only when this call moves the mask from non-zero to zero. Example: the
	 * mask is 5, unregistering legacy leaves 1 and nothing stops, and unregistering BLE then
	 * leaves 0 and everything stops. If the mask was already 0, nothing is unregistered a second
	 * time.
	 */
	private void onStatusUpdaterUnregistered(int updaterTypeMask) {
		synchronized (mUpdatersRegistered) {
			int registeredUpdaterMask = mUpdatersRegistered.get();
			removeUpdaterTypeFromMask(updaterTypeMask);

			int newRegisteredUpdaterMask = mUpdatersRegistered.get();
			if (!hasRegisteredUpdaters(newRegisteredUpdaterMask) &&
					hasRegisteredUpdaters(registeredUpdaterMask)) {
				Log.d(TAG, "onStatusUpdaterUnregistered: Stopping radio listener...");
				GPBroadcastUtils.safeUnregisterLocalBroadcastReceiver(mContext, mRadioStateListener);

				// Unregister the rssi change listener
				unregisterWifiLevelReceiver();

				GPBroadcastUtils.safeUnregisterLocalBroadcastReceiver(mContext, mCameraPowerStateChangeListener);
			}
		}
	}

	private boolean hasRegisteredUpdaters(int updaterMask) {
		// The mask only ever holds the bits 1, 2 and 4, so it is never negative and
		// greater-than-zero means at least one updater is registered.
		return updaterMask > 0;
	}

	private void addUpdaterTypeToMask(int updaterTypeMask) {
		mUpdatersRegistered.set(mUpdatersRegistered.get() | updaterTypeMask);
	}

	private void removeUpdaterTypeFromMask(int updaterTypeMask) {
		// Clearing a bit that is not set leaves the mask unchanged.
		mUpdatersRegistered.set(mUpdatersRegistered.get() & (~updaterTypeMask));
	}

	private void registerWifiLevelReceiver() {
		if (shouldListenerForWifiLevel()) {
			mWifiLevelReceiverFactory.registerReceiver(mContext, mWifiLevelReceiver);
		}
	}

	private void unregisterWifiLevelReceiver() {
		if (shouldListenerForWifiLevel()) {
			mWifiLevelReceiverFactory.unregisterReceiver(mContext, mWifiLevelReceiver);
		}
	}

	private boolean shouldListenerForWifiLevel() {
		return mWifiLevelReceiver != null;
	}

	/**
	 * Returns false when the camera has no radio info for that network type.
	 */
	private boolean isCameraConnectedOnNetworkType(GoProCamera camera, GpNetworkType networkType) {
		GpRadioInfo info = camera.getRadioInfo(networkType);
		// radio state 2 means connected
		return info != null && info.getRadioState() == 2;
	}

	private void updateCameraBluetoothAddress(String bluetoothAddress) {
		mCamera.setBluetoothAddress(bluetoothAddress);
	}

	/**
	 * Observers are notified with CameraPower even when the new value equals the current one.
	 */
	private void updateCameraPowerState(boolean isCameraPowerOn) {
		Log.d(TAG, "updateCameraPowerState: powerOn=" + isCameraPowerOn + " current camera power on?" + mCamera.isCameraOn());
		mCamera.setCameraOn(isCameraPowerOn);
		mCamera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
	}



	/**
	 * Converts RSSI broadcasts into a 0 to 4 signal level on the camera and tells observers
	 * through the CameraPower field.
	 */
	static class WifiLevelReceiver extends BroadcastReceiver {
		private final GoProCamera mCamera;

		public WifiLevelReceiver(GoProCamera camera) {
			mCamera = camera;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handleWifiLevel(intent);
		}

		private void handleWifiLevel(Intent intent) {
			if (intent != null) {
				// An intent without an RSSI extra is read as 0, which calculateSignalLevel maps to
				// one of its five buckets.
				int level = WifiManager.calculateSignalLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0), 5);
				Log.d(TAG, "handleWifiLevel: level=" + level);
				mCamera.setWifiLevel(level);
				mCamera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
				Log.d(TAG, "handleWifiLevel: camera wifi level=" + mCamera.getWifiLevel());
			}
		}
	}

	/**
	 * Registers for RSSI changes on the application Context and then feeds the value
	 * Context.registerReceiver returns straight into the receiver, so the camera's level is set
	 * before the next broadcast. registerReceiver returns the last sticky broadcast matching the
	 * filter or null, and handleWifiLevel does nothing on null.
	 */
	private static IWifiLevelReceiverFactory createDefaultWifiLevelReceiverFactory() {
		return new IWifiLevelReceiverFactory() {
			@Override
			public BroadcastReceiver create(GoProCamera camera) {
				return new WifiLevelReceiver(camera);
			}

			@Override
			public void registerReceiver(Context context, BroadcastReceiver wifiLevelReceiver) {
				Log.d(TAG, "registerWifiReceiver");
				Intent intent = context.registerReceiver(wifiLevelReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
				wifiLevelReceiver.onReceive(context, intent);
			}

			@Override
			public void unregisterReceiver(Context context, BroadcastReceiver wifiLevelReceiver) {
				Log.d(TAG, "unregisterWifiReceiver");
				GPCommon.safeUnregisterReceiver(context, wifiLevelReceiver);
			}
		};
	}

	/**
	 * Wi-Fi connect and disconnect events toggle the RSSI receiver, but that is a no-op when Wi-Fi
	 * strength monitoring was not requested at construction. A BLE connect stores the reported
	 * address on the camera.
	 */
	private CameraNetworkStatusReceiver createRadioStateListener() {
		return new CameraNetworkStatusReceiver() {
			@Override
			protected void onWifiConnected(String ssid) {
				registerWifiLevelReceiver();
			}

			@Override
			protected void onWifiDisconnected(String ssid) {
				unregisterWifiLevelReceiver();
			}

			@Override
			protected void onBleConnected(String bleMacAddress) {
				updateCameraBluetoothAddress(bleMacAddress);
			}

			@Override
			protected void onBleDisconnected(String bleMacAddress) {
				// do nothing for now
			}
		};
	}

	private BroadcastReceiver createCameraPowerStateChangeListener() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();

				// The action is checked again so the receiver ignores any other intent that
				// reaches it.
				if ("gopro.intent.internal.action.POWER_STATE_CHANGED".equals(action)) {
					boolean isCameraPowerOn = GoProInternalActions.isPowerOn(intent);
					updateCameraPowerState(isCameraPowerOn);
				}
			}
		};
	}

	interface IWifiLevelReceiverFactory {
		BroadcastReceiver create(GoProCamera camera);

		void registerReceiver(Context context, BroadcastReceiver wifiLevelReceiver);

		void unregisterReceiver(Context context, BroadcastReceiver wifiLevelReceiver);
	}

	interface IBleStatusUpdateListenerFactory {
		BleStatusUpdateListenerBase createListener(BleStatusUpdater updater);
	}


	/**
	 * Applies status values to the camera one id at a time. The mode group, last camera time
	 * string and count of consecutive stream-supported reports are atomics passed in by the
	 * caller, so they last across calls and can be shared with other holders of the same objects.
	 * Whether the camera has status blacklists is read once, here in the constructor.
	 */
	static class StatusUpdateHelper {
		private final GoProCamera mCamera;
		private final AtomicInteger mModeGroupValue;
		private final AtomicInteger mSequentialStreamSupported;
		private final AtomicReference<String> mCameraTime;
		private final ICameraModeMapper mCameraModeMapper;
		private final boolean mCameraHasBlacklistForStatusChange;

		StatusUpdateHelper(GoProCamera camera, ICameraModeMapper cameraModeMapper, AtomicInteger modeGroupValue, AtomicReference<String> cameraTime, AtomicInteger sequentialStreamSupported) {
			mCamera = camera;
			mModeGroupValue = modeGroupValue;
			mSequentialStreamSupported = sequentialStreamSupported;
			mCameraTime = cameraTime;
			mCameraModeMapper = cameraModeMapper;
			mCameraHasBlacklistForStatusChange = mCamera.hasBlacklistsForStatusChange();
		}

		/**
		 * Forces the readiness, attachment, power and preview flags on and looping off. Each flag
		 * is written only when it differs, and only the ready, power and looping changes add a
		 * CameraFields entry; the two preview settings are set without adding one.
		 */
		void setAlwaysTrueStaii(EnumSet<CameraFields> changedFields) {
			if (!mCamera.isCameraReady()) {
				mCamera.setCameraReady(true);
				changedFields.add(CameraFields.CameraReady);
			}

			if (!mCamera.isBOSSReady()) {
				mCamera.setBOSSReady(true);
				changedFields.add(CameraFields.CameraReady);
			}

			if (!mCamera.isCameraAttached()) {
				mCamera.setCameraAttached(true);
				changedFields.add(CameraFields.CameraPower);
			}

			if (!mCamera.isCameraOn()) {
				mCamera.setCameraOn(true);
				changedFields.add(CameraFields.CameraPower);
			}

			if (!mCamera.isPreviewAvailable()) {
				mCamera.setBooleanSetting("is_preview_available", true);
			}

			if (!mCamera.isPreviewOn()) {
				mCamera.setBooleanSetting("is_preview_active", true);
			}

			if (mCamera.isLoopingOn()) {
				mCamera.setIsLoopingOn(false);
				changedFields.add(CameraFields.GeneralExtended);
			}
		}

		/**
		 * Works on one status at a time. changedFields is an in/out set shared across the batch,
		 * and ids with no special handling go into unprocessedSettings. The General pair is added
		 * at the end whenever any branch below reports a change.
		 */
		void processCameraStatusUpdate(EnumSet<CameraFields> changedFields, Map<String, Number> unprocessedSettings, String statusId, IStatusValueParser valueParser) {
			// Starts true only when both General and GeneralExtended are already in the set, so
			// re-adding them at the end does no harm.
			boolean generalFieldsChanged = changedFields.contains(CameraFields.General) && changedFields.contains(CameraFields.GeneralExtended);

			// Status 40 is read as a string, and the camera time is re-parsed only when that
			// string differs from the stored one. This branch returns without updating blacklists
			// or the General fields.
			if ("40".equals(statusId)) {
				String newValue = valueParser.getString(statusId);
				String camTime = mCameraTime.get();
				if (!TextUtils.equals(camTime, newValue)) {
					mCameraTime.set(newValue);
					mCamera.setCameraTime(StandardStatusCommand.parseDateTime(newValue));
					changedFields.add(CameraFields.BatteryLevelsAndTime);
				}
			}
			else {
				// Every other status is read as an int with default 0, even in branches that then
				// read a long or a string.
				final int newValue = valueParser.getInt(0);

				if ("8".equals(statusId)) {
					boolean busy = newValue > 0;
					if (mCamera.isCameraBusy() != busy) {
						mCamera.setCameraBusy(busy);
						generalFieldsChanged = true;
					}
				}
				else if ("10".equals(statusId)) {
					boolean shutter = newValue > 0;
					if (mCamera.isShutterOn() != shutter) {
						mCamera.setShutterOn(shutter);
						generalFieldsChanged = true;
					}
				}
				else if ("43".equals(statusId)) {
					// A new mode group is combined with the sub-mode value of the camera's current
					// mode, so the mode can be resolved before status 44 arrives.
					if (newValue != mModeGroupValue.get()) {
						mModeGroupValue.set(newValue);
						Pair<Integer, Integer> modeValue = mCameraModeMapper.getModeValue(mCamera.getMode());
						mCamera.setMode(mCameraModeMapper.readModeFromValues(newValue, modeValue.second));
						changedFields.add(CameraFields.Mode);
						generalFieldsChanged = true;
					}
				}
				else if ("44".equals(statusId)) {
					// The sub-mode is always combined with the last stored group from status 43,
					// which starts at whatever the caller gave this helper.
					CameraModes mode = mCameraModeMapper.readModeFromValues(mModeGroupValue.get(), newValue);
					if (mCamera.getMode() != mode) {
						mCamera.setMode(mode);
						changedFields.add(CameraFields.Mode);
					}
				}
				else if ("2".equals(statusId)) {
					if (mCamera.getCameraBatteryLevelRaw() != newValue) {
						mCamera.setCameraBatteryLevel(newValue);
						changedFields.add(CameraFields.BatteryLevelsAndTime);
					}
				}
				else if ("70".equals(statusId)) {
					if (mCamera.getCameraBatteryLevelFineGrained() != newValue) {
						mCamera.setCameraBatteryLevelFineGrained(newValue);
						changedFields.add(CameraFields.BatteryLevelsAndTime);
					}
				}
				else if ("38".equals(statusId)) {
					final long value = valueParser.getLong(0);
					if (mCamera.getPhotosOnCard() != value) {
						mCamera.setPhotosOnCard(value);
						generalFieldsChanged = true;
					}
				}
				else if ("39".equals(statusId)) {
					final long value = valueParser.getLong(0);
					if (mCamera.getVideoOnCard() != value) {
						mCamera.setVideoOnCard(value);
						generalFieldsChanged = true;
					}
				}
				else if ("34".equals(statusId)) {
					final long value = valueParser.getLong(0);
					if (mCamera.getPhotosAvailable() != value) {
						mCamera.setPhotosAvailable(value);
						generalFieldsChanged = true;
					}
				}
				else if ("35".equals(statusId)) {
					final long value = valueParser.getLong(0);
					// The raw value is divided by 60 before it is compared and stored; for
					// example, 3600 is stored as 60, and 59 becomes 0.
					if (mCamera.getVideoAvailable() != value / 60) {
						mCamera.setVideoAvailable(value / 60);
						generalFieldsChanged = true;
					}
				}
				else if ("46".equals(statusId)) {
					boolean protuneVideo = newValue > 0;
					if (mCamera.isProtuneDefaultVideo() != protuneVideo) {
						mCamera.setIsProtuneDefaultVideo(protuneVideo);
						generalFieldsChanged = true;
					}
				}
				else if ("13".equals(statusId)) {
					final long posInSeconds = valueParser.getLong(0);
					// The current position is compared against the new value cast to int, but the
					// full long is stored.
					if (mCamera.getPlayBackPosition() != (int)posInSeconds) {
						mCamera.setPlayBackPosition(posInSeconds);
						generalFieldsChanged = true;
					}
				}
				else if ("47".equals(statusId)) {
					boolean protuneVideo = newValue > 0;
					if (mCamera.isProtuneDefaultPhoto() != protuneVideo) {
						mCamera.setIsProtuneDefaultPhoto(protuneVideo);
						generalFieldsChanged = true;
					}
				}
				else if ("48".equals(statusId)) {
					final boolean protuneMS = newValue > 0;
					if (mCamera.isProtuneDefaultMultishot() != protuneMS) {
						mCamera.setIsProtuneDefaultMultishot(protuneMS);
						generalFieldsChanged = true;
					}
				}
				else if ("49".equals(statusId)) {
					long seconds = valueParser.getLong(0);
					if (mCamera.getMultiShotCountdown() != (int)seconds) {
						mCamera.setMultiShotCountdown(seconds);
						generalFieldsChanged = true;
					}
				}
				else if ("54".equals(statusId)) {
					// Defaults to -1 when no value is present; on the model adjusted below, -1
					// divided by 1000 becomes 0.
					final long spaceRemaining1 = valueParser.getLong(-1);
					final long spaceRemaining = fixSpaceAvailableIfNeeded(spaceRemaining1);

					if (mCamera.getRemainingSpace() != spaceRemaining) {
						mCamera.setRemainingSpace(spaceRemaining);
						generalFieldsChanged = true;
					}
				}
				else if ("45".equals(statusId)) {
					boolean locateSetting = newValue > 0;
					if (mCamera.isLocateOn() != locateSetting) {
						mCamera.setLocateOn(locateSetting);
						generalFieldsChanged = true;
					}
				}
				else if ("55".equals(statusId)) {
					// Stream support can change the preview flag, which adds CameraPower on its
					// own; the OR keeps any General change already recorded.
					generalFieldsChanged = handleStreamSupported(changedFields, newValue > 0) || generalFieldsChanged;
				}
				else if ("33".equals(statusId)) {
					// A new SD state clears the other three flags before setting its own, so at
					// most one of full, error, busy and missing is set by this branch. OK clears
					// them all but does not mark General changed.
					SdCardStatus sdCardStatus = SdCardStatus.fromValue(newValue);
					switch (sdCardStatus) {
						case Full:
							if (!mCamera.isSdFull()) {
								clearSdFlags();
								mCamera.setSdFull(true);
								generalFieldsChanged = true;
							}
							break;
						case Error:
							if (!mCamera.isSdError()) {
								clearSdFlags();
								mCamera.setSdError(true);
								generalFieldsChanged = true;
							}
							break;
						case Busy:
							if (!mCamera.isSdBusy()) {
								clearSdFlags();
								mCamera.setSdBusy(true);
								generalFieldsChanged = true;
							}
							break;
						case Missing:
							if (!mCamera.isSdMissing()) {
								clearSdFlags();
								mCamera.setSdMissing(true);
								generalFieldsChanged = true;
							}
							break;
						case OK:
							clearSdFlags();
							break;
					}
				}
				else if ("41".equals(statusId)) {
					// OTA mode is true only for the SMARTY_DOWNLOADING value; every other value
					// turns it off.
					boolean isInOtaMode = newValue == CameraFwupdateOtaStatus.SMARTY_DOWNLOADING.value();
					if (mCamera.isInOtaMode() != isInOtaMode) {
						mCamera.setIsInOtaMode(isInOtaMode);
						generalFieldsChanged = true;
					}
				}
				else if ("42".equals(statusId)) {
					// If the value is anything > 0, then we may interpret this as OTA has been cancelled.
					if (newValue > 0) {
						changedFields.add(CameraFields.OtaCancelled);
					}
				}
				else if ("61".equals(statusId)) {
					// setAnalyticsReady returns whether the value changed, and only a change adds
					// ServiceStatusUpdated.
					if (mCamera.setAnalyticsReady(newValue)) {
						changedFields.add(CameraFields.ServiceStatusUpdated);
					}
				}
				else if ("62".equals(statusId)) {
					// status 62 is ignored
				}
				else if ("19".equals(statusId)) {
					if (mCamera.setWirelessPairStatusState(newValue)) {
						generalFieldsChanged = true;
					}
				}
				else if ("20".equals(statusId)) {
					if (mCamera.setWirelessPairStatusType(newValue)) {
						generalFieldsChanged = true;
					}
				}
				else if ("29".equals(statusId))
				{
					// The SSID is fetched as a string keyed by the status id, separate from the
					// int read above.
					String ssid = valueParser.getString(statusId);
					if (mCamera.setWlanSSID(ssid)) {
						generalFieldsChanged = true;
					}
				}
				else {
					// When updateStatusField returns false, the id and its int value go back to
					// the caller in unprocessedSettings.
					if (mCamera.updateStatusField(statusId, newValue)) {
						generalFieldsChanged = true;
					}
					else {
						unprocessedSettings.put(statusId, newValue);
					}
				}

				// This runs for every non-time status, including the ignored status 62, with the
				// int value read above.
				if (mCameraHasBlacklistForStatusChange) {
					mCamera.updateBlacklistsWithStatusChange(statusId, newValue);
				}

				if (generalFieldsChanged) {
					changedFields.add(CameraFields.General);
					changedFields.add(CameraFields.GeneralExtended);
				}
			}
		}

		/**
		 * A false report resets the streak and clears preview support. A true report counts toward
		 * a streak: preview is supported if the camera is not busy or the streak has reached 3.
		 * Example: while busy, true reports one and two leave preview off and the third turns it
		 * on.
		 */
		private boolean handleStreamSupported(EnumSet<CameraFields> changedFields, boolean newValue) {
			boolean generalFieldsChanged;
			if (!newValue) {
				mSequentialStreamSupported.set(0);
				generalFieldsChanged = setPreviewSupportedFlag(changedFields, false);
			}
			else {
				int numberOfSequentialTrues = mSequentialStreamSupported.incrementAndGet();
				boolean overMaxSequentialCount = numberOfSequentialTrues >= 3;
				boolean previewSupportedNewValue = !mCamera.isCameraBusy() || overMaxSequentialCount;
				generalFieldsChanged = setPreviewSupportedFlag(changedFields, previewSupportedNewValue);
			}
			return generalFieldsChanged;
		}

		private void clearSdFlags() {
			mCamera.setSdFull(false);
			mCamera.setSdMissing(false);
			mCamera.setSdError(false);
			mCamera.setSdBusy(false);
		}

		/**
		 * Returns true and adds CameraPower only when the flag actually flips.
		 */
		private boolean setPreviewSupportedFlag(EnumSet<CameraFields> changedFields, boolean newValue) {
			boolean isChanged = false;
			if (mCamera.isPreviewSupported() != newValue) {
				mCamera.setPreviewSupported(newValue);
				changedFields.add(CameraFields.CameraPower);
				isChanged = true;
			}
			return isChanged;
		}

		/**
		 * Example: 5000000 becomes 5000 on model 16; other models and a null camera pass the value
		 * through.
		 */
		private long fixSpaceAvailableIfNeeded(final long spaceRemaining1) {
			long spaceRemaining = spaceRemaining1;
			// model 16 reports the space in a unit 1000 times smaller
			if (mCamera != null && mCamera.getModel() == 16) {
				spaceRemaining = spaceRemaining / 1000;
			}
			return spaceRemaining;
		}
	}

	/**
	 * Reads the value of the status being processed. Callers pass 0 as the default for most
	 * statuses and -1 for status 54; getString is given the status id as its key.
	 */
	interface IStatusValueParser {
		int getInt(int defaultValue);
		long getLong(long defaultValue);
		String getString(String key);
	}
}
