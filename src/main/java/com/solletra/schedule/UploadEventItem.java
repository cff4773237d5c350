/*
 * Carries one event video through selection and publishing. It holds the JSON fields id, url,
 * duration, thumb and defclip, plus local, checked and date set by the app. It is Parcelable so it
 * can travel in intents and fragment arguments. writeToParcel and the Parcel constructor both
 * handle the superclass first and then the same fields in the same order.
 */
package com.solletra.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.profile.upload.UploadItem;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class UploadEventItem extends UploadItem {
    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private String url;

    @SerializedName("duration")
    private int duration;

    @SerializedName("thumb")
    private String thumbnail;

    @SerializedName("defclip")
    private int defclip;

    private boolean local;

    /**
     * Pick-list state only; it is not written to the parcel, so it comes back false after a round
     * trip.
     */
    private boolean checked;
    private Calendar date;

    public UploadEventItem() {
    }

    /**
     * Must mirror writeToParcel exactly: superclass state, then id, url, duration, thumbnail,
     * defclip, local and date. A new field has to be added at the same position in both methods.
     */
    protected UploadEventItem(Parcel in) {
        super(in);
        id = in.readString();
        url = in.readString();
        duration = in.readInt();
        thumbnail = in.readString();
        defclip = in.readInt();
        // Turns the 1 or 0 byte written for local back into a boolean.
        local = in.readByte() > 0;
        // A null date is written and read back as null.
        date = (Calendar) in.readSerializable();
    }

    boolean isLocal() {
        return local;
    }

    void setLocal(boolean local) {
        this.local = local;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    String getThumbnail() {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeInt(duration);
        parcel.writeString(thumbnail);
        parcel.writeInt(defclip);
        parcel.writeByte((byte) (local ? 1 : 0));
        parcel.writeSerializable(date);
    }

    int getDefclip() {
        return defclip;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }

    boolean isChecked() {
        return checked;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "UploadEventItem{" +
                "id='" + id + '\'' +
                '}';
    }

    /**
     * True only when the attached video has a non-empty title; a missing video or title counts as
     * not filled.
     */
    public boolean hasFilled() {
        return getVideo() != null && getVideo().getTitle() != null
                && !getVideo().getTitle().isEmpty();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UploadEventItem> CREATOR = new Parcelable.Creator<UploadEventItem>() {
        @Override
        public UploadEventItem createFromParcel(Parcel in) {
            return new UploadEventItem(in);
        }

        @Override
        public UploadEventItem[] newArray(int size) {
            return new UploadEventItem[size];
        }
    };
}
