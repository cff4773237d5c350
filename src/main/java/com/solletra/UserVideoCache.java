/*
 * Keeps video arrays per user id in one static, process-wide map; put replaces an earlier array
 * and get returns null when none exists.
 */
package com.solletra;

import android.util.LongSparseArray;

import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;

public class UserVideoCache {

  private static LongSparseArray<VideoItem[]> data = new LongSparseArray<>();

  public static void put(UserInfo userInfo, VideoItem[] videoItems) {
    data.put(userInfo.getIdUser(), videoItems);
  }

  public static VideoItem[] get(UserInfo userSuggested) {
    return data.get(userSuggested.getIdUser());
  }
}
