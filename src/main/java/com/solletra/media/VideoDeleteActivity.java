/*
 * Confirms deletion of one video passed in the VIDEO extra. The delete button sends the video's
 * media id and the stored user hash to VideoService.delete, and the activity stays open until the
 * reply arrives. Only a successful reply sets RESULT_OK with the same video in the result intent.
 * A failure shows the error in a toast and finishes without setting a result.
 */
package com.solletra.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.R;
import com.solletra.core.Error;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.profile.upload.VideoService;

import timber.log.Timber;

public class VideoDeleteActivity extends AppCompatActivity {

  private VideoItem video;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_video_delete);
    ButterKnife.bind(this);
    // Read without a null check; delete dereferences it, so the launching intent must carry a
    // VideoItem under VIDEO.
    video = getIntent().getParcelableExtra("VIDEO");
  }

  @OnClick(R.id.delete_video)
  public void delete(){
    final Intent out = new Intent();
    out.putExtra("VIDEO", video);
    // RESULT_OK with the same video is set only once the server call succeeds.


    String hash = new UserData(getApplicationContext()).getHash();
    VideoService service = ServiceBuilder.build(VideoService.class);
    service.delete(video.getIdMedia(), hash).enqueue(new RetrofitCallback<Error>(Error.class) {
      @Override
      protected void onFailure(String error) {
        Timber.e(error);
        Toast.makeText(VideoDeleteActivity.this, error, Toast.LENGTH_SHORT).show();
        // No setResult here, so the caller receives the default RESULT_CANCELED for a failed
        // deletion.
        finish();
      }

      @Override
      public void onSuccess(Error result) {
        Timber.i(result.getError() + "");
        setResult(RESULT_OK, out);
        finish();
      }
    });
    // The activity finishes from the callbacks once the response arrives.
  }

  @OnClick(R.id.cancel_deletion)
  public void cancel(){
    finish();
  }
}
