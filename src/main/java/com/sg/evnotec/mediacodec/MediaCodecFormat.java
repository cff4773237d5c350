/*
 * Bundles the settings both encoders read: output and camera frame sizes, frame rate, bit rates,
 * audio channel count and sample rate, the color format, and whether frames must be scaled.
 */
package com.sg.evnotec.mediacodec;

public class MediaCodecFormat {

    /**
     * frame sizes are the encoder output size; cameraFrame sizes are the source size and are used
     * only when resize is true.
     */
    public final int frameHeight;
    public final int frameWidth;
    public final int cameraFrameHeight;
    public final int cameraFrameWidth;
    /**
     * The constructor replaces the defaults of one channel and 128000 bps; only sampleRate keeps
     * its 44100 Hz default.
     */
    public int channelCount = 1;
    public final int frameRate;
    public int videoBitRate;
    public int audioBitRate = 128000;
    /**
     * Besides configuring AAC, sampleRate sets the audio encoder's input wait.
     */
    public int sampleRate = 44100;
    public final int colorFormat;
    public final boolean resize;

    public MediaCodecFormat(int frameHeight,
                            int frameWidth,
                            int videoBitRate,
                            int frameRate,
                            int channelCount,
                            int audioBitRate,
                            int colorFormat,
                            boolean resize,
                            int cameraFrameHeight,
                            int cameraFrameWidth) {
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
        this.videoBitRate = videoBitRate;
        this.frameRate = frameRate;
        this.channelCount = channelCount;
        this.audioBitRate = audioBitRate;
        this.colorFormat = colorFormat;
        this.resize = resize;
        this.cameraFrameHeight = cameraFrameHeight;
        this.cameraFrameWidth = cameraFrameWidth;
    }

}
