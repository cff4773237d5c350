/*
 * Flattens an UploadEventItem and its VideoInfo into string form parameters, adding the device
 * name and carrier read from the context.
 */
package com.solletra.schedule;

import android.content.Context;

import com.solletra.core.Utils;
import com.solletra.core.video.VideoInfo;

import java.util.HashMap;

import timber.log.Timber;

class EventBuilder {

  public static HashMap<String, String> toMap(Context context, UploadEventItem info) {
    VideoInfo video = info.getVideo();
    Timber.i("title %s %d ", video.getTitle(), video.getIdMedia());
    HashMap<String, String> params = new HashMap<>(11);
    params.put("idHash", info.getHash());
    // An idMedia of 0 is left out rather than sent, and defclip follows the same rule.
    if (video.getIdMedia() != 0) {
      params.put("idMedia", String.valueOf(video.getIdMedia()));
    }
    params.put("title", video.getTitle());
    if (info.getDefclip() != 0) params.put("defclip", String.valueOf(info.getDefclip()));
    // Null tags and location become empty strings, while title is put as it is.
    params.put("tags", video.getTagString() == null ? "" : video.getTagString());
    params.put("idch", "0");
    params.put("location", video.getLocation() == null ? "" : video.getLocation());
    params.put("dname", Utils.getDeviceName(context));
    params.put("carrier", Utils.getCarrier(context));
    // stime is the event Calendar as epoch milliseconds, so getDate must not return null.
    params.put("stime", String.valueOf(info.getDate().getTimeInMillis()));
    return params;
  }
}
