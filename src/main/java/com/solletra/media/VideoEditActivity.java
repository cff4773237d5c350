/*
 * Edits a video's title and tags and saves them through VideoService.edit. onCreate reads the
 * VideoItem from the VIDEO extra, fills preview, avatar, name, location, title, tag chips and
 * duration, then slides the scroll view into place. The tag editor adds a chip on the keyboard's
 * done action, and a chip's delete icon removes it. save writes the hash, title and tags into the
 * video, sends it, swaps the save button for a progress bar, and on either reply returns the video
 * with RESULT_OK. getInstance builds the launching intent with the matching extra key.
 */
package com.solletra.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.R;
import com.solletra.core.Error;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.profile.upload.VideoService;
import com.bumptech.glide.Glide;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import okhttp3.ResponseBody;
import retrofit2.Call;

import timber.log.Timber;

public class VideoEditActivity extends AppCompatActivity {

  @BindView(R.id.preview)
  ImageView preview;

  @BindView(R.id.avatar)
  ImageView avatar;

  @BindView(com.solletra.core.R.id.scroll)
  NestedScrollView scrollView;

  @BindView(com.facebook.R.id.title)
  EditText title;

  @BindView(R.id.user_name)
  TextView username;

  @BindView(R.id.location)
  TextView location;

  @BindView(R.id.tagView)
  TagView tagView;

  @BindView(R.id.video_time)
  TextView videoTime;

  @BindView(R.id.edit_tag_view)
  AutoCompleteTextView tagEdit;

  @BindView(R.id.progress_bar)
  MaterialProgressBar progressBar;

  @BindView(R.id.save)
  ImageButton saveButton;

  @BindView(R.id.channel_name)
  TextView channelView;

  private VideoItem video;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_edit);
    ButterKnife.bind(this);
    // The key must match getInstance; a missing extra leaves video null and the next line throws.
    video = getIntent().getParcelableExtra("VIDEO");
    Glide.with(this).load(video.getThumb()).centerCrop().into(preview);
    Glide.with(this).load(video.getAvatar())
        .bitmapTransform(new CropCircleTransformation(getApplicationContext()))
        .into(avatar);
    username.setText(video.getUsername());

    // The location line is hidden when the value is null, empty or the literal "Unknown location",
    // so that placeholder is never displayed.
    if (video.getLocation() == null || video.getLocation().isEmpty()
        || video.getLocation().equals("Unknown location")) {
      location.setVisibility(View.GONE);
    } else {
      location.setText(video.getLocation());
    }
    title.setText(video.getTitle());

    tagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the done action adds a tag: text "  cats " is trimmed to "cats", added as a chip,
        // and the field is cleared. Blank text returns false so default done handling still runs;
        // every other action returns true and is consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          if (view.getText().toString().trim().equals("")) {
            return false;
          }
          Tag test = new Tag(view.getText().toString().trim());
          test.isDeletable = true;
          // Alpha 20 of 255 gives black at about 8% opacity, a light grey chip; these four
          // settings are repeated for the tags loaded from the video below.
          test.layoutColor = Color.argb(20, 0, 0, 0);
          test.tagTextColor = Color.rgb(38, 38, 38);
          test.deleteIndicatorColor = Color.rgb(38, 38, 38);
          tagView.addTag(test);
          tagEdit.setText("");
        }
        return true;
      }
    });

    tagView.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
      @Override
      public void onTagDeleted(final TagView view, final Tag tag, final int position) {
        // The chip at the reported position is removed, so the chips left are the ones save later
        // passes to generateTags.
        view.remove(position);
      }
    });

    for (String tag : video.getTags()){
      Tag test = new Tag(tag);
      test.isDeletable = true;
      test.layoutColor = Color.argb(20, 0, 0, 0);
      test.tagTextColor = Color.rgb(38, 38, 38);
      test.deleteIndicatorColor = Color.rgb(38, 38, 38);
      tagView.addTag(test);
    }

    if (video.isLive()) {
      videoTime.setVisibility(View.GONE);
    } else {
      videoTime.setText(video.getFormattedTime());
      videoTime.setVisibility(View.VISIBLE);
    }

    // Starts the content 200 pixels lower and slides it up to its place over 100 ms as the screen
    // opens.
    scrollView.setTranslationY(200);
    scrollView.animate().translationY(0).setDuration(100);
  }

  @OnClick(R.id.save)
  public void save() {
    String hash = new UserData(VideoEditActivity.this).getHash();
    VideoService uploadService = ServiceBuilder.build(VideoService.class);
    // The hash, title and tags are written into video before generateUploadObject is called on it.
    video.setIdHash(hash);
    video.setTitle(title.getText().toString());
    video.generateTags(tagView);
    Call<ResponseBody> upload = uploadService.edit(video.generateUploadObject(VideoEditActivity.this));
    upload.enqueue(new RetrofitCallback<Error>(Error.class) {
      @Override
      protected void onFailure(String error) {
        saveButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
        Intent out = new Intent();
        out.putExtra("VIDEO", video);
        // As on success, the video with its local edits goes back as RESULT_OK, so the result code
        // alone does not distinguish a failed save from a saved one.
        setResult(RESULT_OK, out);
        finish();
      }

      @Override
      public void onSuccess(Error result) {
        Timber.i(result.getError());
        Intent out = new Intent();
        out.putExtra("VIDEO", video);
        setResult(RESULT_OK, out);
        finish();
      }
    });
    // Runs right after enqueue and before either callback, so the save button is gone and cannot
    // be pressed again while the request is in flight.
    saveButton.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.close)
  public void close() {
    finish();
  }

  /**
   * Packs the video under the VIDEO key that onCreate reads and disables the launch animation,
   * leaving onCreate's slide-in as the only entry animation.
   */
  public static Intent getInstance(Context context, VideoItem video) {
    Intent intent = new Intent(context, VideoEditActivity.class);
    intent.putExtra("VIDEO", video);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    return intent;
  }
}
