package com.solletra.profile.upload;

/**
 * The stored form of an upload that MediaUploadData.publish hands back once the server has given
 * the media its id.
 */
public class UploadObject {

    private String title;
    private String tags;
    private String mediaId;
    private int channelId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
