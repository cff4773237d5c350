package com.torterex.wsdk.domain.camera.constants;

/**
 * The capture modes of a camera. Each mode belongs to a ModeGroup; the values a model uses for
 * them come from its settings.json (see ICameraModeMapper).
 */
public enum CameraModes {
    Unknown,
    Video,
    VideoTimeLapse,
    VideoPlusPhoto,
    Photo,
    ContinuousShot,
    NightLapse,
    Burst,
    TimeLapse,
    SelfTimer,
    Playback,
    Settings;

    /**
     * The mode groups a camera switches between (GPCAMERA_MODE).
     */
    public enum ModeGroup {
        Unknown,
        Video,
        Photo,
        Multishot,
        Playback,
        Setup
    }
}
