package com.torterex.wsdk.domain.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.SafeStateObservable;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.operation.IpAddressLookupCommand;
import com.torterex.wsdk.domain.camera.operation.control.GpControlGateway;
import com.torterex.wsdk.domain.camera.operation.media.GpMediaGateway;
import com.torterex.wsdk.domain.camera.operation.setting.GpSettingGateway;
import com.torterex.wsdk.domain.camera.operation.setup.GpSetupGateway;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;
import com.torterex.wsdk.domain.camera.status.ExposureSelectUpdater;
import com.torterex.wsdk.domain.camera.status.GpRadioInfo;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.IRadioInfoState;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.StandardStatusCommand;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class represents a physical GoPro Camera that can be communicated with.
 * This class acts as the hub for all methods that interact with a GoPro Camera. (either sending
 * commands or polling/getting status). Anytime a camera is present in the CameraCollection, you should send
 * executable commands to the specific instance of the GoProCamera class via the {@link
 * #process(ICameraCommand)} method.
 */

public class GoProCamera extends SafeStateObservable<ICameraObserver> implements ICameraCommandSender, IRadioInfoState {

	public static final String TAG = GoProCamera.class.getSimpleName();
	/**
	 * Only these status ids are cached by updateStatusField.
	 */
	private final HashSet<String> mStatusesToMonitor = new HashSet<String>(Arrays.asList(
            "58",
            "68",
            "6"
            ));

	private volatile boolean mIsFinished = false;
	
	private final Handler mHandler; // used to post notifyObservers, so that we don't post it
					// unnecessarily. to prevent UI thread from freezing

    // Translator that maps a camera mode it's respected mode group so leads to backwards compatability
    private final ICameraModeMapper mCameraModeMapper;

	// taken from the camera definition. A
	// collection of all the public GoProSetting object managed by this instance.
	private final Collection<SettingSection> mSettingsSections;
    // Collection of all values from mSettingSections, used to improve performance
	private final Collection<GoProSetting> mSettingFlatList;

    // Filters from config file
	private final List<SettingBlackList> mFilters;
    // Filters status conditions
    private final HashSet<String> mFilterStatusConditions;

    // Command urls, mapped by IDs
	private final Map<String, String> mCommandUrlsById;

	// taken from the camera definition. A
	// collection of all the available camera modes for the model specified.
	private final EnumSet<CameraModes> mModes;

	private final EnumSet<CameraCapability> mCameraCapabilities;

    // Map of commands identified by unique command keys
	private final Map<String, GpCommand> mCommands;

	// The duration to set for the preview buffering time
	private final long mPreviewStreamBufferingThresholdUs;

	// the cameras network SSID or name. Used to identify cameras on the network. e.g
	// HERO4-##########
	private final String mName;

	// the bacpac SSID, used to connect to a camera via WIFI
	private final String mBacPacSSID;

	// camera's wifi mac address
	private final String mWifiMacAddress;

	// whether the camera has default wifi password or not
	private final boolean mHasDefaultWifiPassword;

	// the serial number of the camera. This is unique for every camera.
	private final String mCameraSerialNumber;

	private final String mCameraVersion;

	private final GpVersion mCameraVersionGP ;

	private final String mModelString;
    
    // The WiFi FW version
    private final String mWiFiFwVersion;

	// the camera model number
	private final int mModel;

	// the GUID that was generated for this camera for simplicity on comparisons. Once constructed
	// this should never be changed.
	private final String mGuid;

	// a reference to the Context that was passed in, used for sending local broadcast
	private final Context mContext;

	// whether the system has a camera busy or not.
	private volatile boolean mCameraBusy;

    // whether the shutter has been pressed recently or not.
    private volatile boolean mShutterOn;

	// The number of photos that have been taken, and are on the gopro's memory card
	private volatile long mPhotosOnCard;

	// The number of photos that are still availaible to take, given the camera's current settings!!
	private volatile long mPhotosAvailable;

	// The number of videos that have been taken, and are on the gopro's memory card
	private volatile long mVideoOnCard;

	// The number of videos that are still availaible to take, given the camera's current settings!!
	private volatile long mVideoAvailable;

	// the stored SSID of the connected wifi network at the system level.
	private volatile String mWlanSSID;

	private final ExposureSelectUpdater mExposureSelectUpdater;

	// This determines what mode the camera is in or defaults to UNKNOWN.
	private volatile CameraModes mMode = CameraModes.Unknown;

	private volatile long mPlaybackPosition = 0;

	private volatile long mMultiShotCountdown = 0;

	private final IpAddressLookupCommand mIpAddressLookupCommand = new IpAddressLookupCommand();

	// control gateway responsible for all the network communication from/to the camera's control.
	private final GpControlGateway mControlGateway;

    // gp media gateway responsible for all the network communication from/to the camera's media.
	private final GpMediaGateway mMediaGateway;

    // gp setting gateway responsible for all the network communication from/to the camera's json.
	private final GpSettingGateway mSettingGateway;

    // gp setup gateway responsible for all the setup communication from/to the camera
    private final GpSetupGateway mSetupGateway;

    // the remaining space here (i.e., sd card)
	private volatile long mRemainingSpace = -1;

	// Standard status status command.
	private final ICameraStatusCommand mStandardStatus;

    // status system that runs in the background and continually queries the camera.
	private final IStatusUpdater mStatusUpdaterManager;
	private final ICameraCommandSender mCommandSenderManager;

    // radio state responsible for all the network communication from/to the camera's information.
	private final IRadioInfoState mRadioInfoStates;

	private volatile boolean mIsSdError = false;

	private volatile boolean mIsSdMissing = false;

	private volatile boolean mIsSdFull = false;

	private volatile boolean mIsSdBusy = false;

	private volatile boolean mIsProtuneDefaultVideo = false;

	private volatile boolean mIsProtuneDefaultPhoto = false;

	private volatile boolean mIsProtuneDefaultMultishot = false;

	private volatile boolean mLocateOn = false;

	private volatile boolean mIsInOtaMode = false;

	private volatile boolean mIsLoopingOn = false;

	private volatile boolean mCameraOn = true;

	private volatile boolean mCameraAttached = false;

	private volatile boolean mCameraReady = false;

    private volatile boolean mBOSSReady = false;

	private volatile boolean mPreviewSupported = true;

	private volatile int mBacPacBatteryLevel = 0;

	private volatile int mCameraBatteryLevel = -1;

	private volatile int mCameraBatteryLevelFineGrained = -1;

	private final CameraLowThresholdState mLowBatteryState = new LowBatteryState();
	private final CameraLowThresholdState mOkayBatteryState = new OkayBatteryState();
	/**
	 * All three threshold machines start in the okay state, so the first broadcast any of them
	 * sends is a low one.
	 */
	private CameraLowThresholdState mBatteryState = mOkayBatteryState;

	private final CameraLowThresholdState mSecondaryLowBatteryState = new SecondaryLowBatteryState();
	private final CameraLowThresholdState mSecondaryOkayBatteryState = new SecondaryOkayBatteryState();
	private CameraLowThresholdState mSecondaryBatteryState = mSecondaryOkayBatteryState;

    //Wifi low signal states.
	private final CameraLowThresholdState mLowWifiState = new LowWifiState();
	private final CameraLowThresholdState mOkayWifiState = new OkayWifiState();
	private CameraLowThresholdState mWifiState = mOkayWifiState;

    //Wifi level used for the wifi states
	private volatile int mWifiLevel = 0;

    // helper class for updating battery levels.
	private final CameraBatteryHelper mCameraBatteryHelper;

	// wireless additions
	private volatile int mWirelessPairStatusType = -1;
	private volatile int mWirelessPairStatusState = -1;
	private volatile Date mCameraTime = new Date(); // default: Date()

	private volatile String mBluetoothAddress = "";

	private int mAnalyticsReady = 0;

	// Camera polling instances..
	private Set<String> mTimers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Keyed by raw operation id. getBooleanSetting and getIntSetting read a missing key as false
	 * or -1.
	 */
	private Map<String, Number> mExtendedSettings = new ConcurrentHashMap<String, Number>();
    private Map<String, Number> mCurrentStatuses = new ConcurrentHashMap<String, Number>();
	// A command processer that keeps from flooding the network. Used in process(Command)
	private final CommandBouncerDefault mBouncer = new CommandBouncerDefault();

	private final Map<String, String> mOverrideSettingUrlsById;

    // The facade for the camera that is exposed and used throughout the SDK.
	private final CameraFacade mCameraFacade;

    // The thread that run the Observer changes.
    private final HandlerThread mHandlerThread = new HandlerThread(
            "GoProCameraDataChangedThread_" + UUID.randomUUID());

	public GoProCamera(Context context, ICameraCommandSender cameraSenderManager, IStatusUpdater statusUpdater,
			IRadioInfoState radioInfoStates, CameraDefinition cameraDefinition, final ICameraNetworkMonitor networkMonitor) {
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists. The Handler then runs every notifyObservers callback on this one thread, in
		// posting order.
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());

		// Must run before any Settings collection is read below. It replaces a null Settings and
		// null lists or maps with empty ones, changing the passed definition in place. Modes and
		// capabilities are not filled in.
		final CameraDefinition validateCameraDefinition = validateCameraDefinition(cameraDefinition);
		mGuid = validateCameraDefinition.getCameraGuid();
		mContext = context.getApplicationContext();
		mCameraBatteryHelper = new CameraBatteryHelper(this);

		mStatusUpdaterManager = statusUpdater;
		mCommandSenderManager = cameraSenderManager;
		mRadioInfoStates = radioInfoStates;
        mExposureSelectUpdater =  new ExposureSelectUpdater();

		mCameraModeMapper = validateCameraDefinition.getCameraModeMapper();

        // initialize the settings sections and filter categories
		mSettingsSections = Collections.unmodifiableCollection(new ArrayList<SettingSection>(
				validateCameraDefinition.Settings.SettingSections));        
		// Only the collections are read-only; the GoProSetting objects inside are still changed in
		// place by updateSettingValue and the blacklist pass.
		mSettingFlatList = Collections.unmodifiableCollection(new ArrayList<GoProSetting>(
				validateCameraDefinition.Settings.SettingsFlatList));
		mFilters = Collections.unmodifiableList(new ArrayList<SettingBlackList>(validateCameraDefinition.Settings.Filters));
        mFilterStatusConditions = new HashSet<String>();
        // Collects every status id any filter depends on. updateStatusField and
        // updateBlacklistsWithStatusChange rerun the blacklists only for ids in this set.
        for (SettingBlackList filter : mFilters) {
            mFilterStatusConditions.addAll(filter.getStatusConditions().keySet());
        }

		mCommandUrlsById = Collections.unmodifiableMap(new HashMap<>(validateCameraDefinition.getCommandMap()));

		// convert the modes array list to a set. to properly represent the camera modes
		mModes = EnumSet.copyOf(validateCameraDefinition.Settings.Modes);

		// As with mModes above, the source must be non-null, and EnumSet.copyOf throws
		// IllegalArgumentException for an empty collection that is not itself an EnumSet. A
		// definition therefore needs at least one mode and one capability.
		mCameraCapabilities = EnumSet.copyOf(validateCameraDefinition.getCapabilities());

		mCommands = Collections.unmodifiableMap(new HashMap<>( validateCameraDefinition.Settings.Commands ));

		mPreviewStreamBufferingThresholdUs = validateCameraDefinition.getBufferingThreshold();

		final CameraHardwareInfo cameraInfo = validateCameraDefinition.getCameraInfo();
		mName = cameraInfo.getSsid();
		mBacPacSSID = cameraInfo.getSsid();
		mWifiMacAddress = cameraInfo.getWifiMacAddress();
		mHasDefaultWifiPassword = cameraInfo.isDefaultCredentials();
        // Called during construction so mBluetoothAddress is "" rather than null when the
        // definition has no address.
        setBluetoothAddress(cameraInfo.BluetoothAddress);
		// Serial and version become "" when missing, but the raw, possibly null, version is what
		// gets parsed below.
		mCameraSerialNumber = cameraInfo.getSerial() == null ? "" : cameraInfo.getSerial();
		final String cameraVersion = cameraInfo.getFirmwareVersion();
		mCameraVersion = cameraVersion == null ? "" : cameraVersion;

		// A null parse result leaves mCameraVersionGP null and mModelString "".
		CameraDefinition.VersionParseResult parseResult = CameraDefinition.parseCameraVersion(cameraVersion);
		if (parseResult != null ) {
			mCameraVersionGP = parseResult.gpVersion;
			mModelString = parseResult.modelString; 
		} else {
			mCameraVersionGP = null;
			mModelString = "";
		}

		mModel = cameraInfo.getModelNumber();
        mWiFiFwVersion = cameraInfo.getWifiFirmwareVersion();

		// Without a legacy map, an empty map makes getSettingUrl pass every id through unchanged.
		if (validateCameraDefinition.getLegacySettingMap() != null ) {
			mOverrideSettingUrlsById = validateCameraDefinition.getLegacySettingMap();
		} else {
			mOverrideSettingUrlsById = new ArrayMap<>();
		}
        
		// The facade must exist before any command goes through process, because the bouncer
		// evaluates each command against it.
		mCameraFacade = new CameraFacade(mContext, this);
        mControlGateway = new GpControlGateway(this, mCameraModeMapper);
        mMediaGateway = new GpMediaGateway(this);
        mSettingGateway = new GpSettingGateway(this);
        mSetupGateway = new GpSetupGateway(this);
        mStandardStatus = new StandardStatusCommand(mContext, this, mCameraModeMapper, networkMonitor);
	}

	/**
	 * Gets the wifi information attached to the supplied Network type (AP, STA).
	 *
	 * @param networkType The network type to get the information from.
	 * @return the GpRadioInfo object supplied by the radio info state.
	 */
	@Override
	public GpRadioInfo getRadioInfo(final GpNetworkType networkType) {
		return mRadioInfoStates.getRadioInfo(networkType);
	}

	/**
	 * Enables or disables the radio attached to the supplied Network type (AP, STA).
	 *
	 * @param networkType The network type to change.
	 * @param enabled     Whether you want the network type up, or down.
	 * @return the result reported by the radio info state.
	 */
	@Override
	public boolean setRadioEnabled(final GpNetworkType networkType, final boolean enabled) {
		return mRadioInfoStates.setRadioEnabled(networkType, enabled);
	}

	public CameraModes.ModeGroup getModeGroup(CameraModes cameraMode) {
        return mCameraModeMapper.getModeGroup(cameraMode);
	}

	@Override
	public void registerObserver(final ICameraObserver observer) {
		super.registerObserver(observer);

        // Update new observer with current camera state
		ExecutorService executor = Executors.newCachedThreadPool();
		// The initial snapshot goes out on a pool thread, not the handler thread. It can therefore
		// reach the observer before or after updates already posted by notifyObservers.
		// CameraReady is included only if the camera is ready when the task runs.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				EnumSet<CameraFields> badgeFields = EnumSet.of(CameraFields.BatteryLevelsAndTime, CameraFields.Mode, CameraFields.General,
						CameraFields.GeneralExtended, CameraFields.CameraPower);
				if (isCameraReady()) {
					badgeFields.add(CameraFields.CameraReady);
				}
				observer.onDataChanged(GoProCamera.this, mCameraFacade ,badgeFields);
			}
        });
		// shutdown lets the submitted task finish and the pool's thread end afterwards; it does
		// not wait for either.
		executor.shutdown();
	}

	@Override
	public void unregisterObserver(final ICameraObserver observer) {
		super.unregisterObserver(observer);
	}

	/**
	 * This is the ONLY method that should be used to send camera commands to the Real GoPro
	 * Camera. Any class that needs to send commands to the GoProCamera you should use this method so
	 * that a single command queue is consumed, instead of having a queue per class.
	 * <p/>
	 * Commands rejected by the command bouncer are not sent.
	 *
	 * @param command the command to send
	 * @return A Command result that contains the data returned from the command the Camera. 
     * Found in the <T> field
	 */
	@Override
	public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
		CameraCommandResult<T> result;

		// After finish every command is refused with a message result before the bouncer sees it.
		if (mIsFinished) {
			result = new CameraCommandResult<>("Already called #finish on this GoProCamera. "
                    + "Can't send commands from a finished GoProCamera.");
		} else {
            // A bounced command returns a result holding only the bouncer's message, and nothing
            // reaches the sender.
            CommandBouncerDefault.BouncerResult analyzeResult = mBouncer.analyze(command.getCommandKey(), mCameraFacade);

            if (analyzeResult.IsBounced) {
                Log.i(TAG, "Command not sent, reason: " + analyzeResult.Message);
                result = new CameraCommandResult<>(analyzeResult.Message);
            } else {
                result = mCommandSenderManager.process(command);
            }
		}

		return result;
	}

	@Override
	public void restartCommandSender() {
		// do nothing
	}

	/**
	 * Registers the standard status command with the status updater.
	 *
	 * @return empty string if status updating cannot be started, otherwise a unique guid attached
	 * to your status updating. Use this guid to stop status updating
	 */
	public String startStatusUpdating() {
		// Each successful call registers the standard status again and hands out a fresh guid. ""
		// means the camera is finished and nothing was registered.
		String guid = "";

        if (registerForStatus(mStandardStatus)) {
			// guid keeps track of who is polling
			guid = UUID.randomUUID().toString();
			Log.d(TAG, "start polling guid, " + guid);
			mTimers.add(guid);
		}

		return guid;
	}

	public void stopStatusUpdating(String guid) {
		Log.i(TAG, "stop polling guid, " + guid);
		// Empty guids, such as the "" from a refused start, are ignored. Polling is unregistered
		// only once the last outstanding guid is removed. Removing an unknown guid still
		// unregisters if the set is already empty.
		if (!TextUtils.isEmpty(guid)) {
			mTimers.remove(guid);

			if (mTimers.isEmpty()) {
				mStatusUpdaterManager.unregisterStatus(mStandardStatus, true);
			}
		}
	}

	boolean registerForStatus(ICameraStatusCommand updateStatus) {
		boolean canRegister = false;
		if (!mIsFinished) {
			mStatusUpdaterManager.registerStatus(updateStatus);
			canRegister = true;
		} else {
			Log.d(TAG, "camera finished, status updating not permitted");
		}
		return canRegister;
	}

	/**
	 * As with any {@link GoProCamera} you must call this method when the caller does not
	 * need this object anymore. This method tears
	 * down the StatusUpdater and CommandSender Managers.
	 */
	@Override
	public void finish() {
		// Set first so that process and registerForStatus refuse work while the managers are torn
		// down.
		mIsFinished = true;

        Log.v(TAG, "gopro camera: finish");
		mStatusUpdaterManager.finish();
		mCommandSenderManager.finish();

        // The handler thread is quit right after this. Looper.quit discards notifications still
        // queued, and later posts are not run.
        CameraCollection.getInstance().remove(this);

        // Kill thread
        mHandlerThread.quit();
	}

    /**
     * Get the control gateway associated with this GoProCamera instance.
     *
     * @return the control gateway associated with this GoProCamera instance.
     */
    public GpControlGateway getControlGateway() {
        return mControlGateway;
    }

    /**
     * Get the setup gateway associated with this GoProCamera instance.
     * @return the setup gateway associated with this GoProCamera instance.
     */
    public GpSetupGateway getSetupGateway() {
        return mSetupGateway;
    }
    /**
	 * A GoProSetting is a singular settings object any option, flag or param that can
	 * be sent to or from the Camera. {@link #findSetting(String)} will look up a GoProSetting via
	 * its identifier String.
     *
     * @param settingId the ID of the {@link GoProSetting} to get.
	 * @return the {@link GoProSetting} if it exists, otherwise null.
	 */
	public GoProSetting findSetting(String settingId) {
		// Ids go through the legacy override map first, then through a linear scan of the flat
		// list by key. updateSettingValue skips the translation and matches the raw key.
		String key = getSettingUrl(settingId);
		return findSettingHelper(key);
	}
    
	public GpCommand findCommand(String key) {
		return mCommands.get(key);
	}

	/**
	 * Get the url for the corresponding setting id
	 * This should only be used for pass through calls
	 *
	 * @param settingId - setting id
	 * @return url corresponding to the specific id
	 */
	String getSettingUrl(String settingId) {
		// Uses containsKey rather than a null check, so an id mapped to null yields null instead
		// of falling back to the id.
		return mOverrideSettingUrlsById.containsKey(settingId) ? mOverrideSettingUrlsById.get(settingId) : settingId;
	}

	private GoProSetting findSettingHelper(String key) {
		Iterator<GoProSetting> it = mSettingFlatList.iterator();
		while (it.hasNext()) {
			GoProSetting setting = it.next();
			if (TextUtils.equals(setting.getKey(), key)) {
				return setting;
			}
		}

		return null;
	}

	/**
	 * Does a flat look up in the setting list. If the setting exist, access the
	 * selected value of the option
	 * <p/>
	 * If the setting is missing, return default value of zero
	 *
	 * @param operation setting that is used to access option values
	 * @return selected value
	 */
	int getSettingSelectedValue(String operation) {
		GoProSetting setting = findSetting(operation);
		// A missing setting reads as 0, which cannot be told apart from a selected value of 0.
		return setting == null ? 0 : setting.getSelectedValue();
	}

	/**
	 * Retrieves a list of all the filters associated with a model
	 *
	 * @return List of filters
	 */
	List<SettingBlackList> getFilters() {
		return mFilters;
	}

	public void updateSettingValue(String key, int value) {
		GoProSetting goProSetting = findSettingHelper(key);
		if (null != goProSetting) {
			goProSetting.setSelectedValue(value);
		}
	}

	/**
	 * Now that certain settings have taken on a new selected value we need to evaluate our
	 * options and the options in those settings and see if we need to modify them accordingly. */
	void updateBlackLists() {

		// Never null after construction. For each setting, every filter is applied in list order.
		if (null != mFilters) {
            for (GoProSetting setting : mSettingFlatList) {
                // Check if any of the options change

                final ArrayList<SettingOption> beforeOptions = setting.getOptions();
                for (SettingBlackList filters : mFilters) {
                    filters.syncBlackLists(setting, mExtendedSettings, mCurrentStatuses);
                }

                final ArrayList<SettingOption> afterOptions = setting.getOptions();
                // Listeners are told, and visibility is rechecked, only when the option list after
                // all filters is not equal to the one read before them.
                if (!beforeOptions.equals(afterOptions)) {
                    setting.notifyOptionsChanged();
                    setting.checkVisibility();
                }
            }
        }
    }

    // ************************
    // GoProCamera Getters
    // ************************
    /**
     * Gets the Bluetooth address of the camera.
     * @return the camera's bluetooth address, or an empty
     * string if no address is available.
     */
    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }

	public int getModel() {
		return mModel;
	}

	public String getModelString() {
		return mModelString;
	}

	public String getGuid() {
		return mGuid;
	}

	public boolean isCameraBusy() {
		return mCameraBusy;
	}

    public boolean isPreviewAvailable() {
        return getBooleanSetting("is_preview_available");
    }

	public boolean isPreviewSupported() {
	    return mPreviewSupported;
	}

    public boolean isCameraOn() {
        return mCameraOn;
    }

    public boolean isCameraReady() {
        return mCameraReady;
    }

    public boolean isBOSSReady() {
        return mBOSSReady;
    }

    public boolean isCameraAttached() {
	    return mCameraAttached;
	}

    public void setCameraAttached(boolean cameraAttached) {
        mCameraAttached = cameraAttached;
    }

    public boolean isShutterOn() {
        return mShutterOn;
    }

	public int getBacPacBatteryLevel() {
		return mBacPacBatteryLevel;
	}

	public int getCameraBatteryLevelFineGrained() {
		return mCameraBatteryLevelFineGrained;
	}

    /**
     * Get battery level of camera. This is
     * the raw value supplied by the camera. The value is not scaled.
     *
     * @return Battery level of the camera
     */
	public int getCameraBatteryLevelRaw() {
        return mCameraBatteryLevel;
    }

    public int getWifiLevel() {
        return mWifiLevel;
    }

	/**
	 * Return the current IP address of the device.
	 *
	 * @return the IP address of the device.
	 */
	public String getIpAddress() {
        // Goes straight to the command sender, so neither the finished check nor the bouncer in
        // process applies to this lookup.
        CameraCommandResult<String> result = mCommandSenderManager.process( mIpAddressLookupCommand );
        return result.getData();
	}

	public CameraModes getMode() {
		return mMode;
	}

	public void setMode(CameraModes mode) {
		mMode = mode;
	}

	public long getPhotosOnCard() {
		return mPhotosOnCard;
	}

	public long getPhotosAvailable() {
		return mPhotosAvailable;
	}

	public long getVideoOnCard() {
		return mVideoOnCard;
	}

	public long getVideoAvailable() {
		return mVideoAvailable;
	}

	public boolean isLocateOn() {
		return mLocateOn;
	}

	public void setLocateOn(boolean isOn) {
		mLocateOn = isOn;
	}

	public GpVersion getCameraVersionObj() {
		return mCameraVersionGP;
	}

	public int getPlayBackPosition() {
		// Narrowing cast: positions beyond Integer.MAX_VALUE wrap. getMultiShotCountdown below
		// behaves the same way.
		return (int) mPlaybackPosition;
	}

	public int getMultiShotCountdown() {
		return (int) mMultiShotCountdown;
	}

	public long getRemainingSpace() {
		return mRemainingSpace;
	}

	/**
	 * Set the remaining space
	 *
	 * @param remainingSpace
	 */
	public void setRemainingSpace(long remainingSpace) {
		mRemainingSpace = remainingSpace;
	}

	public boolean isPreviewOn() {
		return getBooleanSetting("is_preview_active");
	}

	/**
	 * Access boolean associated with an operation.
     *
     * @param operation the setting to be queried
	 * @return the boolean for the operation
	 */
	private boolean getBooleanSetting(String operation) {
		GoProSetting setting = findSetting(operation);
		// A setting that exists but is hidden reads as false whatever is stored. An operation
		// never reported also reads as false, and any stored value above 0 counts as true. The
		// setting lookup uses the translated id, while the stored value is keyed by the raw
		// operation.
		if (setting != null && !setting.isVisible()) {
			return false;
		}
		return mExtendedSettings.containsKey(operation) && mExtendedSettings.get(operation).intValue() > 0;
	}

	/**
	 * Sets an extended setting to a boolean value.
	 *
	 * @param operation
	 * @param status
	 */
	public void setBooleanSetting(String operation, boolean status) {
		mExtendedSettings.put(operation, status ? 1 : 0);
	}

	/**
	 * Access numeric value associated with an operation.
     *
     * @param operation the setting to be queried
	 * @return the numeric value of the operation
	 */
	int getIntSetting(String operation) {
		GoProSetting setting = findSetting(operation);
		// Hidden or never reported settings read as -1, which cannot be told apart from a reported
		// -1.
		if (setting != null && !setting.isVisible()) {
			return -1;
		}

		return mExtendedSettings.containsKey(operation) ? mExtendedSettings.get(operation).intValue() : -1;
	}

	public boolean isSdError() {
		return mIsSdError;
	}

	/**
	 * Set the sd error status
	 *
	 * @param sdError
	 */
	public void setSdError(boolean sdError) {
		mIsSdError = sdError;
	}

	public boolean isSdMissing() {
		return mIsSdMissing;
	}

	/**
	 * Sets the sd card status
	 *
	 * @param isSdMissing
	 */
	public void setSdMissing(boolean isSdMissing) {
		mIsSdMissing = isSdMissing;
	}

	public boolean isSdFull() {
		return mIsSdFull;
	}

	/**
	 * Sets whether the sd card is full
	 *
	 * @param isSdFull
	 */
	public void setSdFull(boolean isSdFull) {
		mIsSdFull = isSdFull;
	}

	public boolean isSdBusy() {
		return mIsSdBusy;
	}

	/**
	 * Sets whether the sd card is busy
	 *
	 * @param isSdBusy
	 */
	public void setSdBusy(boolean isSdBusy) {
		mIsSdBusy = isSdBusy;
	}

	public boolean isProtuneDefaultVideo() {
		return mIsProtuneDefaultVideo;

	}

	public boolean isProtuneDefaultPhoto() {
		return mIsProtuneDefaultPhoto;
	}

	public boolean isProtuneDefaultMultishot() {
		return mIsProtuneDefaultMultishot;
	}

	/**
	 * Sets is protune is at default video settings.
	 *
	 * @param isProtuneDefaultVideo
	 */
	public void setIsProtuneDefaultVideo(boolean isProtuneDefaultVideo) {
		mIsProtuneDefaultVideo = isProtuneDefaultVideo;
	}

	/**
	 * Sets is protune is at default photo settings.
	 *
	 * @param isProtuneDefaultPhoto
	 */
	public void setIsProtuneDefaultPhoto(boolean isProtuneDefaultPhoto) {
		mIsProtuneDefaultPhoto = isProtuneDefaultPhoto;
	}

	/**
	 * Set is protune is at default multishot settings.
	 *
	 * @param isProtuneDefaultMultishot
	 */
	public void setIsProtuneDefaultMultishot(boolean isProtuneDefaultMultishot) {
		mIsProtuneDefaultMultishot = isProtuneDefaultMultishot;
	}

	public boolean isHlsSupported() {
		return mCameraCapabilities.contains(CameraCapability.HAS_HLS);
	}

	/**
	 * Is 3D setting ready
	 * This setting indicates whether it is okay to set 3D mode
	 *
	 * @return boolean
	 */
	@Deprecated
	public boolean is3dReady() {
		return getBooleanSetting("camera_3D_ready");
	}

    /**
     * Accessor method to determine if 3D cameras are incompatible.
     *
     * @return if 3D cameras are incompatible.
     */
	@Deprecated
	public boolean is3dCamerasIncompatible() {
	    return getBooleanSetting("camera_3D_incompatible");
	}

	public boolean isVariableLengthLTPSupported() {
		return mCameraCapabilities.contains(CameraCapability.VARIABLE_LENGTH_LTP);
	}
	/**************************
	 *
	 * Camera Setter Methods
	 *
	 *************************/

	public int getSecondaryCameraBatteryLevel() {
		// Returns -1 while the setting is hidden or unreported, which keeps
		// SecondaryLowBatteryState in the low state.
		return getIntSetting("secondary_camera_battery_level");
	}

	public boolean isLoopingOn() {
		return mIsLoopingOn;
	}

	/**
	 * Set whether camera is looping
	 *
	 * @param isOn
	 */
	public void setIsLoopingOn(boolean isOn) {
		mIsLoopingOn = isOn;
	}

    /**
     * Whether or not the camera's analytics is ready.
     * @param analyticsReady Status of the camera's analytics
     * @return whether the state has changed
     */
	public boolean setAnalyticsReady(int analyticsReady) {
		final boolean changed;
		// Returns true only when the value differs; the wireless pair setters below follow the
		// same rule.
		if (mAnalyticsReady == analyticsReady) {
			changed = false;
		} else {
			mAnalyticsReady = analyticsReady;
			changed = true;
		}
		return changed;
	}

	/**
	 * @param wirelessPairStatus
	 * @return boolean whether or not state has changed
	 */
	public boolean setWirelessPairStatusState(int wirelessPairStatus) {
		boolean result = false;

		if (mWirelessPairStatusState != wirelessPairStatus) {
			mWirelessPairStatusState = wirelessPairStatus;
			result = true;
		}

		return result;
	}

	/**
	 * @param wirelessPairStatusType the wireless pair status type
	 * @return boolean whether or not state has changed
	 */
	public boolean setWirelessPairStatusType(int wirelessPairStatusType) {
		boolean result = false;

		if (mWirelessPairStatusType != wirelessPairStatusType) {
			mWirelessPairStatusType = wirelessPairStatusType;
			result = true;
		}

		return result;
	}

	public boolean setWlanSSID(String newWlanSSID) {
		// TextUtils.equals treats two nulls as equal and null against a value as different.
		// Returns true only when the stored SSID changed.
		final boolean ssidUpdated = !TextUtils.equals(mWlanSSID, newWlanSSID);
		mWlanSSID = ssidUpdated ? newWlanSSID : mWlanSSID;
		return ssidUpdated;
	}

    public HashMap<String, Number> getExtendedSettings() {
        HashMap<String, Number> settingsCopy;
        // Returns a copy that callers may change freely; later updates to this camera do not show
        // in it.
        synchronized (mExtendedSettings) {
            settingsCopy = new HashMap<String, Number>(mExtendedSettings);
        }
        return settingsCopy;
    }

    HashMap<String, Number> getStatuses() {
        HashMap<String, Number> statusesCopy;
        synchronized (mCurrentStatuses) {
            statusesCopy = new HashMap<String, Number>(mCurrentStatuses);
        }
        return statusesCopy;
    }

    public boolean updateStatusField(String statusId, int newValue) {
        boolean statusChanged = false;
        statusChanged = mExposureSelectUpdater.update(statusId, newValue);

        // The exposure updater gets the first look at every id. When it reports a change, the id
        // is not also cached in mCurrentStatuses. Only ids in mStatusesToMonitor are cached here,
        // and the blacklists are rerun only if the cached value changed and some filter has a
        // condition on that id.
        if (!statusChanged && mStatusesToMonitor.contains(statusId)) {
            statusChanged = updateCurrentStatusValue(statusId, newValue);
            if (statusChanged && mFilterStatusConditions.contains(statusId)) {
                updateBlackLists();
            }
        }
        return statusChanged;
    }

    public boolean updateBlacklistsWithStatusChange(String statusId, int newValue) {
        boolean statusChanged = false;
        // Unlike updateStatusField, this caches any id that a filter depends on, whether or not it
        // is in mStatusesToMonitor.
        if (mFilterStatusConditions.contains(statusId)) {
            statusChanged = updateCurrentStatusValue(statusId, newValue);
            if (statusChanged) {
                updateBlackLists();
            }
        }
        return statusChanged;
    }

    private boolean updateCurrentStatusValue(String key, int value) {
        boolean statusChanged = false;
        // A status id not cached yet counts as changed, so the first report of every id triggers
        // an update.
        statusChanged |= !mCurrentStatuses.containsKey(key);
        if (!statusChanged) {
            statusChanged |= mCurrentStatuses.get(key).intValue() != value;
        }
        if (statusChanged) {
            mCurrentStatuses.put(key, (Number) value);
        }
        return statusChanged;
    }

    public boolean hasBlacklistsForStatusChange() {
        return (mFilterStatusConditions.size() > 0);
    }
	/*
	 * Returns if there is at least one setting was updated, or true when the OTA mode setting changed
	 */
	public boolean updateSettings(Map<String, Number> settings, EnumSet<CameraFields> badgeFields) {
		boolean updated = false;

		for (String key : settings.keySet()) {
			// A key seen for the first time always counts as changed. Boolean keys are folded to 0
			// or 1 only when a previous value exists, so a first value such as 5 is stored as 5.
			// getBooleanSetting still reads it as true because it tests > 0.
			boolean keyChanged = !mExtendedSettings.containsKey(key);
			int value = settings.get(key).intValue();
			if (!keyChanged) {
				// boolean settings are stored as 0 or 1
				if (isBooleanSetting(key)) {
					value = value > 0 ? 1 : 0;
				}
				keyChanged |= mExtendedSettings.get(key).intValue() != value;
			}

			if (keyChanged) {
				Log.d(TAG, "updateSettings: setting changed: " + key + " from " + mExtendedSettings.get(key) + " to " + value);
				mExtendedSettings.put(key, value);
				// These keys are stored in mExtendedSettings but neither touch a GoProSetting nor
				// set updated, so a change to them alone does not trigger the blacklist pass.
				if ("43".equals(key)
						|| "42".equals(key)
						|| "41".equals(key)
						|| "44".equals(key)
						|| "46".equals(key)
						|| "45".equals(key)) {
					// nothing else to do for these settings
				} else if (key.equals("camera/blx")) {
                    setCameraBatteryLevel(value);
                    badgeFields.add(CameraFields.BatteryLevelsAndTime);
				} else if (key.equals("camera/OM")) {
                    setIsInOtaMode(value > 0);
                    // Returning here ends the loop, so any keys after "camera/OM" in this map are
                    // not applied in this call. The blacklist pass and the Protune command
                    // visibility below do not run either. The method reports true even though
                    // updated stays false.
                    return true;
				} else if (key.equals("ota_cancelled")) {
					badgeFields.add(CameraFields.OtaCancelled);
				} else if (key.equals("secondary_camera_battery_level")) {
					// The new value is already in mExtendedSettings, which
					// getSecondaryCameraBatteryLevel reads, so the state machine sees it. This
					// branch does not set updated.
					mSecondaryBatteryState.update();
					updateSettingValue(key, value);
				} else {
					updateSettingValue(key, value);
					updated = true;
				}
			}
		}

		if (updated) {
            updateBlackLists();
			// Runs after the blacklist pass so the Protune settings' visibility is already current
			// when the reset commands are checked.
			handleResetProtuneCommand("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT", "10");
			handleResetProtuneCommand("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT", "21");
			handleResetProtuneCommand("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT", "34");
		}

		return updated;
	}

    private void handleResetProtuneCommand(String commandKey, String settingKey) {
        GpCommand resetCommand = findCommand(commandKey);
        if (resetCommand != null) {
            GoProSetting videoProTuneAvailableSetting = findSetting(settingKey);
            if (videoProTuneAvailableSetting != null) {
                // The reset command is shown only while the Protune setting is visible and
                // selected above 0. If either the command or the setting is absent for this model,
                // the visibility is left as it is.
                resetCommand.setVisibility((videoProTuneAvailableSetting.getSelectedValue() > 0)
                        && videoProTuneAvailableSetting.isVisible());
            }
        }
    }

	public void setBluetoothAddress(String bluetoothAddress) {
        if (TextUtils.isEmpty(bluetoothAddress)) {
            mBluetoothAddress = "";
        } else {
		    mBluetoothAddress = bluetoothAddress;
        }
	}

	public boolean isInOtaMode() {
        return mIsInOtaMode;
    }

	public void setIsInOtaMode(boolean isInOtaMode) {
        mIsInOtaMode = isInOtaMode;
    }

    public void setCameraOn(boolean cameraOn) {
        mCameraOn = cameraOn;
    }

    public void setCameraReady(boolean cameraReady) {
        mCameraReady = cameraReady;
    }

	public void setPreviewSupported(boolean supported) {
	    mPreviewSupported = supported;
	}

    public void setBOSSReady(boolean bossReady) {
        mBOSSReady = bossReady;
    }

    public void setCameraBusy(boolean cameraBusy) {
		mCameraBusy = cameraBusy;
	}

    public void setShutterOn(boolean shutterOn) {
        mShutterOn = shutterOn;
    }

	public void setBacPacBatteryLevel(int batteryLevel) {
		mBacPacBatteryLevel = batteryLevel;
	}
    
	public void setCameraBatteryLevel(int batteryLevel) {
        // The battery state machine is stepped on every call, even when the level is unchanged.
        mCameraBatteryLevel = batteryLevel;
        mBatteryState.update();
	}

    public void setCameraBatteryLevelFineGrained(int batteryLevel) {
        mCameraBatteryLevelFineGrained = batteryLevel;
    }

    public void setWifiLevel(int wifiLevel) {
        // The wifi state machine is stepped only when the level actually changes.
        if (mWifiLevel != wifiLevel) {
            mWifiLevel = wifiLevel;
            mWifiState.update();
        }
    }

	public void setPlayBackPosition(long playBackPosition) {
		mPlaybackPosition = playBackPosition;
	}

	public void setMultiShotCountdown(long remainingCount) {
		mMultiShotCountdown = remainingCount;
	}

	public void setPhotosOnCard(long numPhotosTaken) {
		mPhotosOnCard = numPhotosTaken;
	}

	public void setPhotosAvailable(long numPhotosAvailable) {
		mPhotosAvailable = numPhotosAvailable;
	}

	public void setVideoOnCard(long videoOnCard) {
		mVideoOnCard = videoOnCard;
	}

	public void setVideoAvailable(long videoAvailable) {
		mVideoAvailable = videoAvailable;
	}

    public void setCameraTime(Date cameraTime) {
        mCameraTime = cameraTime;
    }

    public void notifyObservers(final EnumSet<CameraFields> updatedComponents) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Observers are copied under the lock so the loop runs without holding it. An
                // observer that registers or unregisters during a callback affects only later
                // notifications.
                ArrayList<ICameraObserver> observers;
                synchronized (mObservers) {
                    observers = new ArrayList<ICameraObserver>(mObservers);
                }
                for (ICameraObserver observer: observers) {
                    observer.onDataChanged(GoProCamera.this, mCameraFacade, updatedComponents);
                }
            }
        });
    }

    public void notifyStatusObservers() {
        mExposureSelectUpdater.notifyObservers();
    }

	/**
	 * @return {@code boolean} whether or not the gopro camera has the command that is
	 * passed in.
	 */
	@Override
	public boolean isCommandSupported(String key) {
		return mCommandSenderManager.isCommandSupported(key);
	}

	/**
	 * Determines whether this camera can send a command under the current state of the camera.
	 *
     * @param commandKey the key of the command
	 * @return {@code boolean} whether or not the gopro camera can send the input command given by {@code commandKey}.
	 */
	@Override
	public boolean isCommandAvailable(String commandKey) {
		return mCommandSenderManager.isCommandAvailable(commandKey);
	}

	public boolean isObserver(ICameraObserver ob) {
        synchronized (mObservers) {
            return mObservers.contains(ob);
        }
    }

    private boolean isBooleanSetting(String operation) {
		// Case-insensitive match. Only these keys are folded to 0 or 1 in updateSettings.
		return operation.equalsIgnoreCase("camera_3D_incompatible")
				|| operation.equalsIgnoreCase("camera_3D_ready")
				|| operation.equalsIgnoreCase("bombie_attached")
				|| operation.equalsIgnoreCase("camera/BR")
				|| operation.equalsIgnoreCase("is_boradcasting") 
				|| operation.equalsIgnoreCase("camera/UP") 
				|| operation.equalsIgnoreCase("camera/OM") 
				|| operation.equalsIgnoreCase("lcd_attached")
				|| operation.equalsIgnoreCase("camera/LL")
				|| operation.equalsIgnoreCase("camera/LW")
				|| operation.equalsIgnoreCase("camera/VM")
				|| operation.equalsIgnoreCase("camera/DS")
				|| operation.equalsIgnoreCase("ota_cancelled")
				|| operation.equalsIgnoreCase("is_preview_available")
				|| operation.equalsIgnoreCase("is_protune_custom")
				|| operation.equalsIgnoreCase("camera/PT")
				|| operation.equalsIgnoreCase("is_sderror")
				|| operation.equalsIgnoreCase("secondary_camera_is_sderror")
				|| operation.equalsIgnoreCase("bacpac/SH")
		        || operation.equalsIgnoreCase("camera/EX")
				|| operation.equalsIgnoreCase("is_uploading");
	}

	/**
	 * Use this method to send a broadcast to update the UI.
	 */
	private void onCameraThresholdStateChange(CameraLowThresholdState state) {
		// The broadcast carries the action of the state just entered; for example, moving to
		// LowWifiState sends WIFI_LOW. LocalBroadcastManager delivers only within this app's
		// process.
		Intent broadcastIntent = new Intent(state.getAction());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
	}

    /**
	 * Ensures the settings of the camera definition and their collections are not null, creating
	 * empty ones where missing.
	 *
     * @param cameraDefinitionOriginal To verify
	 * @return the same camera definition, with its settings filled in.
	 */
	private static final CameraDefinition validateCameraDefinition(CameraDefinition cameraDefinitionOriginal) {

		// Returns the same object it was given, with its Settings changed in place.
		CameraDefinition cameraDefinition = cameraDefinitionOriginal;
		SettingParser.SettingParseResults settings = cameraDefinition.Settings;

		if(settings == null) {
			settings = new SettingParser.SettingParseResults();
			cameraDefinition.Settings = settings;
		}

		if( settings.SettingsFlatList == null) {
			settings.SettingsFlatList = new ArrayList<GoProSetting>();
		}

		if( settings.SettingSections == null) {
			settings.SettingSections = new ArrayList<SettingSection>();
		}

		if (settings.Filters == null) {
			settings.Filters = new ArrayList<SettingBlackList>();
		}
        
		if(settings.Commands == null ) {
			settings.Commands = new ArrayMap<String, GpCommand>();
		}

		return cameraDefinition;
	}

    private class OkayBatteryState implements CameraLowThresholdState {

		@Override
		public void update() {
			if (mCameraBatteryHelper.isCameraBatteryLow()) {
				mBatteryState = mLowBatteryState;
				onCameraThresholdStateChange(mBatteryState);
			}
		}

		@Override
		public String getAction() {
			return "gopro.intent.action.BATTERY_OKAY";
		}
	}

	private class LowBatteryState implements CameraLowThresholdState {

		@Override
		public void update() {
			// Leaves the low state once the helper reports 2 or more. Entering it is decided by
			// isCameraBatteryLow instead.
			if (mCameraBatteryHelper.getCameraBatteryLevel() >= 2) {
				mBatteryState = mOkayBatteryState;
				onCameraThresholdStateChange(mBatteryState);
			}
		}

		@Override
		public String getAction() {
			return "gopro.intent.action.BATTERY_LOW";
		}
	}

	private class SecondaryOkayBatteryState implements CameraLowThresholdState {

		@Override
		public void update() {
			if (mCameraBatteryHelper.isSecondaryCameraBatteryLow()) {
				mSecondaryBatteryState = mSecondaryLowBatteryState;
				onCameraThresholdStateChange(mSecondaryBatteryState);
			}
		}

		@Override
		public String getAction() {
			return "gopro.intent.action.SECONDARY_BATTERY_OKAY";
		}
	}

	private class SecondaryLowBatteryState implements CameraLowThresholdState {

		@Override
		public void update() {
			// Back to okay at 2 or more. The -1 returned for a hidden or unreported level keeps it
			// low.
			if (getSecondaryCameraBatteryLevel() >= 2) {
				mSecondaryBatteryState = mSecondaryOkayBatteryState;
				onCameraThresholdStateChange(mSecondaryBatteryState);
			}
		}

		@Override
		public String getAction() {
			return "gopro.intent.action.SECONDARY_BATTERY_LOW";
		}
	}

	private class OkayWifiState implements CameraLowThresholdState {

		@Override
		public void update() {
			// Enters the low state at level 1 or below. LowWifiState leaves it only at 3 or above,
			// so level 2 keeps the current state: 3 then 2 stays okay, 1 then 2 stays low.
			if (getWifiLevel() <= 1) {
				mWifiState = mLowWifiState;
				onCameraThresholdStateChange(mWifiState);
			}
		}

		@Override
		public String getAction() {
			return "gopro.intent.action.WIFI_OKAY";
		}
	}

	private class LowWifiState implements CameraLowThresholdState {

		@Override
		public void update() {
			// Level 2 is not enough to leave the low state; see OkayWifiState.
			if (getWifiLevel() >= 3) {
				mWifiState = mOkayWifiState;
				onCameraThresholdStateChange(mWifiState);
			}
		}

		@Override
		public String getAction() {
			return "gopro.intent.action.WIFI_LOW";
		}
	}

	/**
	 * Each state decides its own transition in update and names the action broadcast when it is
	 * entered.
	 */
	private interface CameraLowThresholdState {
		public void update();

		public String getAction();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Identity is the guid alone, matching equals. Two instances built from definitions with
		// the same guid are equal.
		result = prime * result + ((mGuid == null) ? 0 : mGuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GoProCamera other = (GoProCamera) obj;
		if (mGuid == null) {
			if (other.mGuid != null)
				return false;
		} else if (!mGuid.equals(other.mGuid))
			return false;
		return true;
	}
}
