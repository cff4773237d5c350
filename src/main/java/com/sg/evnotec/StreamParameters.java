/*
 * Holds a stream's target URL, frame size and video bitrate, and reports whether they are ready
 * for use. The frame size given to the constructor also serves as the camera size until setResize
 * supplies a separate camera size and marks that scaling is needed. The video bitrate starts at
 * the minimum and can be changed only while it still equals that minimum.
 */
package com.sg.evnotec;

import android.hardware.Camera;

/**
 * Default class for stream parameters
 * 
 */
public class StreamParameters {
	private final int AUDIO_BITRATE = 64000;
	private final int MIN_VIDEO_BITRATE = 403200;
	private final int MAX_VIDEO_BITRATE = 1324800;

    private final Camera.Size frameSize;
    /**
     * Same object as frameSize until setResize replaces it with the source size.
     */
    private Camera.Size cameraSize;
    private int bitrate;
    private String url;
    private boolean resize;


    public StreamParameters(Camera.Size frameSize, String url) {
        this.frameSize = frameSize;
        this.cameraSize = frameSize;

        this.url = url;
        this.bitrate = MIN_VIDEO_BITRATE;
    }

    public void setVideoBitrate(int bitrate) {
        // Once a value other than the minimum is stored, later calls return here; a request
        // clamped to exactly the minimum leaves the setter open.
        if (this.bitrate != MIN_VIDEO_BITRATE) {
            Logger.d("StreamParameters: setVideoBitrate this.bitrate != MIN_VIDEO_BITRATE");
            return;
        }

        // Clamping examples: 2,000,000 becomes 1,324,800, 300,000 becomes 403,200, and 800,000 is
        // kept.
        if (bitrate > MAX_VIDEO_BITRATE) {
            this.bitrate = MAX_VIDEO_BITRATE;
        } else if (bitrate < MIN_VIDEO_BITRATE) {
            this.bitrate = MIN_VIDEO_BITRATE;
        } else {
            this.bitrate = bitrate;
        }

        Logger.d("StreamParameters: setVideoBitrate to " + this.bitrate);
    }

    public int getVideoBitrate() {
		return bitrate;
	}

    public Camera.Size getFrameSize() {
        return frameSize;
    }

    public Camera.Size getCameraSize() {
        return cameraSize;
    }

	public String getUrl() {
		return url;
	}
	
	/**
	 * Requires a non-empty URL, a bitrate of at least the minimum and a camera size.
	 */
	boolean isParametersOk() {
		if ((url == null) || (url.isEmpty())) return false;
		if (bitrate < MIN_VIDEO_BITRATE) return false;
        if (cameraSize == null) return false;
		return true;
	}

	int getMinVideoBitrate() {
		return MIN_VIDEO_BITRATE;
	}

	int getMaxVideoBitrate() {
		return MAX_VIDEO_BITRATE;
	}

	int getAudioBitrate() {
		return AUDIO_BITRATE;
	}

    void setResize(boolean resize, Camera.Size cameraSize) {
        this.resize = resize;
        this.cameraSize = cameraSize;
    }

    boolean isResize() {
        return resize;
    }


}
