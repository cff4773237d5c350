/*
 * Streams timed comments alongside media playback. Pages of comments are fetched from
 * CommentService into commentsList. updateTime, called with the playback second, asks for another
 * page when the buffer is close to the playhead, and it posts every buffered comment stamped with
 * that second to the adapter. seekTo and replay reset the paging state. play must run before
 * updateTime, because it creates the handler used for posting.
 */
package com.solletra.comments;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solletra.core.BaseAdapter;
import com.solletra.core.CommentItem;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.video.VideoInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class CommentManager {
  private final CommentService commentService;
  private final BaseAdapter<CommentItem> adapter;
  private final String hash;
  private final RecyclerView recyclerView;
  private List<CommentItem> commentsList = new ArrayList<>(5);
  /**
   * Time key of the last group parsed from a page; it is compared with the playhead to decide when
   * to fetch more.
   */
  private int lastTime;
  /**
   * Count of comments received since the last reset, sent as the off query so that the next page
   * continues after them.
   */
  private int offset;
  private int seekTime;
  private VideoInfo video;
  private Handler mainThreadHandler;
  private HandlerThread handlerThread;
  private boolean loading;
  /**
   * Set when a page adds no comments; it stops updateTime from asking again until seekTo or replay
   * clears it.
   */
  private boolean exhausted;

  public CommentManager(VideoInfo media, RecyclerView recyclerView, String hash) {
    this.video = media;
    this.recyclerView = recyclerView;
    this.hash = hash;
    this.adapter = (BaseAdapter) recyclerView.getAdapter();
    this.commentService = ServiceBuilder.build(CommentService.class);
  }

  /**
   * Requests up to five comments from offset, starting at seekTime. The loading flag keeps
   * requests from overlapping, and the offset is compared before and after parsing to detect an
   * empty page.
   */
  private void loadLastComments() {
    if (video != null) {
      loading = true;
      commentService.list(video.getIdMedia(), offset, 5, seekTime).enqueue(new RetrofitCallback<String>(String.class) {
        @Override
        protected void onFailure(String errorMessage) {
          loading = false;
          Timber.e(errorMessage);
        }

        @Override
        public void onSuccess(String comments) {
          loading = false;
          int previousOffset = offset;
          renderComments(comments);
          exhausted = offset == previousOffset;
        }
      });
    }
  }

  /**
   * Expects a JSON object whose values are arrays; for example, two keys holding 3 and 2 comments
   * raise offset by 5 and leave lastTime at the second key parsed. A parse error is only logged,
   * and whatever was added before it is kept.
   */
  private void renderComments(String responseEnvelope) {
    try {
      JSONObject responseLoader = new JSONObject(responseEnvelope);
      Iterator<String> i = responseLoader.keys();
      String time;
      Gson gson = new Gson();
      // Each key is a comment time, mapped to a JSON array of comments
      while (i.hasNext()) {
        time = i.next();
        String data = responseLoader.getString(time);
        CommentItem[] comments = gson.fromJson(data, CommentItem[].class);
        Collections.addAll(commentsList, comments);
        lastTime = Integer.parseInt(time);
        offset += comments.length;
      }
    } catch (Exception e) {
      Timber.e(e.getMessage(), e);
    }
    recyclerView.scrollToPosition(0);
  }

  public void send(TextView view, int videoTime) {
    // Player time arrives in milliseconds, so 125400 becomes 125 seconds; it then becomes 0 for
    // live media, or the media duration if it runs past it.
    int playerDuration = videoTime / 1000;

    String comment = view.getText().toString().trim();

    if (!comment.isEmpty()) {
      if (video.isLive()) {
        playerDuration = 0;
      } else if (playerDuration > video.getDuration()) {
        playerDuration = video.getDuration();
      }
      commentService.publish(
          video.getIdMedia(),
          hash,
          comment, playerDuration)
          .enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
            @Override
            protected void onFailure(String errorMessage) {
              Timber.e(errorMessage);
            }

            @Override
            public void onSuccess(com.solletra.core.Error result) {
              Timber.i(result.getError());
            }
          });

      // The field is cleared as soon as the request is queued, not when it succeeds; blank input
      // leaves it untouched and sends nothing.
      view.setText("");
    }
  }

  public void seekTo(int time) {
    commentsList.clear();
    offset = 0;
    exhausted = false;
    seekTime = time;
    loadLastComments();
    // The visible list is emptied at once; the new page goes into commentsList and appears only
    // through updateTime.
    adapter.removeAllAndNotify();
  }

  public void setVideo(VideoInfo video) {
    this.video = video;
  }

  public void showComment(final int sec) {
  }

  public void play() {
    if (handlerThread != null) {
      handlerThread.quit();
    }
    handlerThread = new HandlerThread("CommentHandler");
    handlerThread.start();
    // The no-argument Handler binds to the looper of the thread that calls play, so comments are
    // posted on that thread.
    mainThreadHandler = new Handler();
    loadLastComments();
  }

  public void updateTime(int seconds) {
    int delay = 0;
    // Fetches when the last loaded time is less than five seconds past the playhead; for example,
    // lastTime 20 at second 16 fetches because 20 < 21.
    if (!loading && !exhausted && lastTime < seconds + 5) {
      loadLastComments();
    }
    // Comments for the same second are shown one after another, 400 ms apart
    for (final CommentItem commentItem : commentsList) {
      if (commentItem.getCommentTime() == seconds) {
        mainThreadHandler.postDelayed(new Runnable() {
          CommentItem comment;

          @Override
          public void run() {
            adapter.append(comment);
            recyclerView.scrollToPosition(0);
          }

          // Stores the item in the runnable's own field before the runnable is posted.
          Runnable init(CommentItem commentItem) {
            this.comment = commentItem;
            return this;
          }
        }.init(commentItem), delay);
        delay += 400;
      }
    }
  }

  public void replay() {
    // Unlike seekTo, this sends no request.
    adapter.removeAll();
    // With lastTime back at 0, the next updateTime call for any second of zero or more fetches
    // from the start, unless a request is still loading.
    commentsList.clear();
    exhausted = false;
    offset = 0;
    seekTime = 0;
    lastTime = 0;
  }
}
