/*
 * Holds the state of one media upload for list display and Parcel transfer: its VideoInfo
 * metadata, a local id that MediaUploadData uses as the videoId key, a notification id, the file
 * Uri, progress, speed, failed and the upload hash. publishMap turns the metadata into string
 * request parameters. The Parcel constructor and writeToParcel must keep one field order, so
 * changing either side means changing the other.
 */
package com.solletra.profile.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.Utils;
import com.solletra.core.video.VideoInfo;

import java.util.HashMap;

public class UploadItem extends BaseItem implements Parcelable {

    private VideoInfo video;
    private int progress;
    private boolean failed;
    private String tagText;
    private int speed;
    private Uri path;
    private int notifyId;
    private int idLocal;

    // обозначает залит
    private boolean success;

    // получили что считается загруженным
    private boolean published;

    // при upload (загрузке файла) хеш
    private String hash;

    /**
     * Starts with an empty VideoInfo so getVideo and publishMap can dereference it straight away.
     */
    public UploadItem() {
        video = new VideoInfo();
    }

    @Override
    public int typeNumber() {
        return 6;
    }

    /**
     * Reads in exactly the order writeToParcel writes: idLocal, progress, video, tagText, speed,
     * notifyId, path, hash. Fields outside that list keep their Java defaults, so failed, success
     * and published come back false.
     */
    protected UploadItem(Parcel in) {
        idLocal = in.readInt();
        progress = in.readInt();
        video = in.readParcelable(VideoInfo.class.getClassLoader());
        tagText = in.readString();
        speed = in.readInt();
        notifyId = in.readInt();
        path = in.readParcelable(getClass().getClassLoader());
        hash = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idLocal);
        dest.writeInt(progress);
        dest.writeParcelable(video, flags);
        dest.writeString(tagText);
        dest.writeInt(speed);
        dest.writeInt(notifyId);
        dest.writeParcelable(path, flags);
        dest.writeString(hash);
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public boolean getFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "UploadVideoItem{" +
                "video=" + video +
                ", id='" + idLocal + '\'' +
                ", progress=" + progress +
                ", failed=" + failed +
                '}';
    }

    /**
     * Rebuilds items through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UploadItem> CREATOR = new Parcelable.Creator<UploadItem>() {
        @Override
        public UploadItem createFromParcel(Parcel source) {
            return new UploadItem(source);
        }

        @Override
        public UploadItem[] newArray(int size) {
            return new UploadItem[size];
        }
    };

    public boolean isPublished() {
        return published;
    }

    public Uri getPath() {
        return path;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setPath(Uri path) {
        this.path = path;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    /**
     * Builds eleven request fields. idMedia becomes a decimal string (123 becomes "123"), and null
     * tags or location become "", while title and hash go through as they are, possibly null.
     * description, idCategory and idch always carry the constants "", "1" and "0", and device
     * name, carrier and time zone come from Utils.
     */
    public HashMap<String, String> publishMap(Context context) {
        HashMap<String, String> params = new HashMap<>(11);
        params.put("idMedia", String.valueOf(video.getIdMedia()));
        params.put("title", video.getTitle());
        params.put("idHash", hash);
        params.put("description", "");
        params.put("idCategory", "1");
        params.put("tags", video.getTagString() == null ? "" : video.getTagString());
        params.put("idch", "0");
        params.put("location", video.getLocation() == null ? "" : video.getLocation());
        params.put("dname", Utils.getDeviceName(context));
        params.put("carrier", Utils.getCarrier(context));
        params.put("time", Utils.getTimezone());
        return params;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getIdLocal() {
        return idLocal;
    }

    /**
     * This value becomes the videoId column in MediaUploadData, so it must be set before any of
     * that class's calls for the item.
     */
    public void setIdLocal(int idLocal) {
        this.idLocal = idLocal;
    }

    public String getHash() {
        return hash;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }
}
