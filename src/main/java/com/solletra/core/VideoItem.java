/*
 * VideoItem is a video or live-stream entry that Gson fills from JSON through its SerializedName
 * fields, that travels between components as a Parcel, and that can sit as a marker on a clustered
 * map. BaseItem's parcel constructor and writeToParcel handle the shared fields, and parse and
 * writeToParcel here then handle this class's own fields in the same order. Display strings such
 * as tags, durations, relative times and counts are built on first request and cached in fields.
 * The upload and publish methods turn the item into form-field maps for server requests, using the
 * hash, channel, tags, location and region set beforehand.
 */
package com.solletra.core;

import android.app.Activity;
import android.location.Location;
import android.os.Parcel;
import android.text.SpannedString;
import android.text.format.DateUtils;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Map clustering reads the marker position from getPosition and the snippet from getSnippet.
 */
public class VideoItem extends BaseItem implements ClusterItem {

    private String id;

    private String idHash;

    @SerializedName("idMedia")
    private long idMedia;

    @SerializedName("title")
    private String title;

    @SerializedName("duration")
    private int duration;

    @SerializedName("dateadded")
    private long dateadded;

    @SerializedName("idUser")
    private long idUser;

    @SerializedName("username")
    private String username;

    @SerializedName("isLive")
    private Boolean isLive;

    @SerializedName("amount")
    private int amount;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("liked")
    private int liked;

    @SerializedName("location")
    private String location;

    @SerializedName("currentTime")
    private long time;

    /**
     * Defaults to "0" and has no setter, so both form maps always send "0" as the channel.
     */
    private String idChannel = "0";

    @SerializedName("latLng")
    private String latLng;

    @SerializedName("tags")
    private String[] tags;

    @SerializedName("index")
    private int index;

    @SerializedName("channelTitle")
    private String channelTitle;

    /**
     * Cache for getTagString; setTags sets it back to null so it is rebuilt from the new tags.
     */
    private String tagString;

    private String formattedTime;

    @SerializedName("method")
    private String method;

    @SerializedName("start_time")
    private String eventTime;

    private boolean debate;

    private SpannedString spannedTags;

    private String relativeTime;

    private String formattedEventTime;

    private String likedString;

    private String amountString;

    private String region;

    public VideoItem() {
    }

    /**
     * BaseItem's parcel constructor reads the shared fields first, so parse starts at the point
     * where super.writeToParcel stopped writing.
     */
    public VideoItem(Parcel in, boolean newItem) {
        super(in, newItem);
        parse(in);
    }

    public static BaseItem getInstance(Parcel in) {
        return new VideoItem(in, true);
    }

    @Override
    public long getUniqueId() {
        return getIdMedia();
    }

    @Override
    public int typeNumber() {
        return 1;
    }

    /**
     * The read order must match writeToParcel field for field, because Parcel values have no
     * names. id, idHash, idChannel, eventTime, debate, region and the other display caches are not
     * written, so a copy made from a parcel has them at their defaults.
     */
    private void parse(Parcel in) {
        idMedia = in.readLong();
        title = in.readString();
        duration = in.readInt();
        dateadded = in.readLong();
        idUser = in.readLong();
        username = in.readString();
        // A null isLive is written as the value derived from method, so an item read from a parcel
        // keeps that live state.
        isLive = in.readByte() != 0;
        amount = in.readInt();
        avatar = in.readString();
        thumb = in.readString();
        liked = in.readInt();
        location = in.readString();
        time = in.readLong();
        latLng = in.readString();
        tags = in.createStringArray();
        // The cached tag and duration strings are carried along, so the copy does not need to
        // rebuild them.
        tagString = in.readString();
        formattedTime = in.readString();
        index = in.readInt();
        method = in.readString();
        channelTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(idMedia);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeLong(dateadded);
        dest.writeLong(idUser);
        dest.writeString(username);
        if (isLive != null) {
            dest.writeByte((byte) (isLive ? 1 : 0));
        } else {
            dest.writeByte((byte) ("live".equals(method) ? 1 : 0));
        }
        dest.writeInt(amount);
        dest.writeString(avatar);
        dest.writeString(thumb);
        dest.writeInt(liked);
        dest.writeString(location);
        dest.writeLong(time);
        dest.writeString(latLng);
        dest.writeStringArray(tags);
        dest.writeString(tagString);
        dest.writeString(formattedTime);
        dest.writeInt(index);
        dest.writeString(method);
        dest.writeString(channelTitle);
    }

    public long getIdMedia() {
        return idMedia;
    }

    public void setIdMedia(long idMedia) {
        this.idMedia = idMedia;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The marker's second line on the explore map.
     */
    @Override
    public String getSnippet() {
        return location;
    }

    public int getDuration() {
        return duration;
    }

    public long getIdUser() {
        return idUser;
    }

    public String getUsername() {
        return username;
    }

    /**
     * When JSON gave no isLive and setLive was never called, the value comes from whether method
     * is "live". It is then stored, so later changes to method do not change it.
     */
    public boolean isLive() {
        if (isLive == null) {
            isLive = method.equals("live");
        }
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public LatLng getPosition() {
        // latLng is expected as "lat,lng". For example, "12.5,-3.25" gives LatLng(12.5, -3.25).
        // Null, or text without a comma, gives (0, 0). Non-numeric parts make Double.parseDouble
        // throw NumberFormatException.
        LatLng b;
        if (latLng != null) {
            String[] s = latLng.split(",");
            if (s.length < 2) {
                b = new LatLng(0, 0);
            } else {
                double lat = Double.parseDouble(s[0]);
                double lng = Double.parseDouble(s[1]);
                b = new LatLng(lat, lng);
            }
        } else {
            b = new LatLng(0, 0);
        }
        return b;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
        tagString = null;
    }

    /**
     * Each tag gets a "#" prefix and a following space. For example, tags {"news","live"} give
     * "#news #live " with a trailing space. With no tags array it returns null.
     */
    public String getTagString(){
        if (tagString == null && tags != null) {
            StringBuilder b = new StringBuilder();
            for (String t : tags) {
                b.append("#").append(t).append(" ");
            }
            tagString = b.toString();
        }
        return tagString;
    }
    public boolean hasTags(){
        return getTags() != null && getTags().length > 0;
    }

    /**
     * Duration is in seconds. A duration of 3725 gives 3725/3600 = 1 hour, (3725 % 3600)/60 = 2
     * minutes and 3725 % 60 = 5 seconds, so "1:02:05". A duration of 125 has no hour part and
     * gives "02:05". The result is cached and also carried through the parcel.
     */
    public String getFormattedTime() {
        if (formattedTime == null) {
            int time = getDuration();
            if (time / 3600 > 0) {
                this.formattedTime = String.format(Locale.getDefault(), "%d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 60));
            } else {
                this.formattedTime = String.format(Locale.getDefault(), "%02d:%02d", (time % 3600) / 60, (time % 60));
            }
        }
        return formattedTime;
    }

    /**
     * Joins the raw tags with commas and leaves one at the end. For example, {"a","b"} gives
     * "a,b,". Unlike getTagString, it adds no "#".
     */
    private String generateTags() {
        StringBuilder b = new StringBuilder("");
        for (String t : tags) {
            b.append(t).append(",");
        }
        return b.toString();
    }

    /**
     * Builds the form fields for a media upload. A null location is sent as an empty string, and
     * device name, carrier and timezone come from Utils with the given activity.
     */
    public HashMap<String, String> generateUploadObject(Activity activity) {
        HashMap<String, String> field = new HashMap<>(12);
        field.put("idHash", idHash);
        field.put("idMedia", "" + idMedia);
        field.put("title", title);
        field.put("description", "");
        field.put("idCategory", "1");
        field.put("tags", generateTags());
        field.put("idChannel", "" + idChannel);
        field.put("location", location == null ? "" : location);
        field.put("dname", Utils.getDeviceName(activity));
        field.put("carrier", Utils.getCarrier(activity));
        field.put("time", Utils.getTimezone());

        return field;
    }


    public void setIdHash(String idHash) {
        this.idHash = idHash;
    }

    public long getIndex() {
        return index;
    }

    @Override
    public String getId() {
        if (id == null) {
            id = String.valueOf(idMedia);
        }
        return id;
    }

    /**
     * Copies the text of every Tag shown in the TagView, in order, into a new array. setTags then
     * clears the cached tag string.
     */
    public void generateTags(TagView tagView) {
        List<Tag> tagList = tagView.getTags();
        String[] tag = new String[tagView.getTags().size()];
        for (int i = 0; i < tagView.getTags().size(); i++) {
            tag[i] = tagList.get(i).text;
        }
        setTags(tag);
    }

    /**
     * Builds the form fields for publishing a live stream. idLive is added only when idMedia is
     * nonzero. Tags go out in getTagString's "#tag " form. region is sent as stored, so it is null
     * unless setRegion has run.
     */
    public HashMap<String, String> generatePublishObject() {
        HashMap<String, String> field = new HashMap<>(12);
        if (idMedia != 0) {
            field.put("idLive", String.valueOf(idMedia));
        }
        field.put("title", title);
        field.put("description", "");
        field.put("idch", idChannel);
        field.put("tg", getTagString());
        field.put("location", location != null ? location : "");
        field.put("debate", String.valueOf(debate));
        field.put("idHash", idHash);
        field.put("dname", "");
        field.put("time", "");
        field.put("region",region);
        field.put("networkLocation","");

        return field;
    }

    public boolean isEvent(){
        return "event".equals(method);
    }

    public String getFormattedEventTime() {
        if(formattedEventTime == null){
            // eventTime is parsed as epoch milliseconds and formatted as a 12-hour month-day time
            // in the device locale. The result is cached.
            this.formattedEventTime = getDate(Long.parseLong(eventTime), "MMM dd hh:mm a");
        }
        return formattedEventTime;
    }

    /**
     * Uses the device's default locale and time zone. A new formatter is made on every call.
     */
    private static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public void setSpannedTags(SpannedString spannedTags) {
        this.spannedTags = spannedTags;
    }

    public SpannedString getSpannedTags() {
        return this.spannedTags;
    }

    public String getRelativeTime() {
        if(relativeTime == null){
            // A minimum resolution of 0 lets the span go down to seconds. The text is cached on
            // first call, so it does not move forward as time passes while the item is kept.
            relativeTime = String.valueOf(DateUtils.getRelativeTimeSpanString(dateadded, System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_ALL));
        }
        return relativeTime;
    }

    public String getLikedString() {
        if(likedString == null){
            likedString = String.valueOf(liked);
        }
        return likedString;
    }

    public String getAmountString() {
        if(amountString == null){
            amountString = String.valueOf(amount);
        }
        return amountString;
    }

    public UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.setAvatar(avatar);
        user.setIdUser(idUser);
        user.setUsername(username);
        return user;
    }

    /**
     * Keeps only the text before the first dot. For example, "us.east" gives "us". null gives
     * "us". An empty string, or one made only of dots, has no token, so nextToken throws
     * NoSuchElementException.
     */
    public void setRegion(String region) {
        if(region != null) {
            StringTokenizer tokens = new StringTokenizer(region, ".");
            this.region = String.valueOf(tokens.nextToken());
        } else {
            this.region = "us";
        }
    }

    public void updateLocation(Location mLastLocation) {
        // Stores "longitude latitude" separated by a space. This is a different format from the
        // "lat,lng" form that getPosition parses from latLng.
        this.location = mLastLocation.getLongitude()+" "+mLastLocation.getLatitude();
    }
}
