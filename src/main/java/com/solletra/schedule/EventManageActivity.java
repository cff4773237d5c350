/*
 * Hosts the management flow for one UploadEventItem passed in the intent under "item". On first
 * creation it fills the item from MediaUploadData, then adds EventProgressFragment or
 * EventManageFragment to R.id.anim depending on hasFilled. After recreation the fragment manager
 * restores the fragment already there, so none is added. Every onCreate also sets a blurred micro
 * thumbnail of the item's video as the window background.
 */
package com.solletra.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.BaseActivity;
import com.solletra.core.BlurFilter;
import com.solletra.profile.upload.MediaUploadData;
import com.bumptech.glide.load.engine.Resource;

public class EventManageActivity extends BaseActivity {

  private UploadEventItem video;

  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.activity_event_manage);
    ButterKnife.bind(this);
    // Read on every onCreate, not just the first, because drawBackground needs the item each time.
    video = getIntent().getParcelableExtra("item");
    if (state == null) {
      MediaUploadData data = new MediaUploadData(getApplicationContext());
      data.fill(video);
      // hasFilled is checked after fill(video): true shows progress, false shows the editing form.
      if (video.hasFilled()) {
        showProgress();
      } else {
        showForm();
      }
    }
    drawBackground();
  }

  private void drawBackground() {
    if (video.getThumbnail() != null) {
      Bitmap bitmap =
          ThumbnailUtils.createVideoThumbnail(video.getThumbnail(), MediaStore.Video.Thumbnails.MICRO_KIND);
      // createVideoThumbnail returns null when no frame can be read, and the window then keeps its
      // default background.
      if (bitmap == null) return;
      BlurFilter blurTransformation = new BlurFilter(getApplicationContext());
      Resource<Bitmap> transform =
          blurTransformation.transform(bitmap, bitmap.getWidth(), bitmap.getHeight());
      Bitmap blurredBitmap = transform.get();
      getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));
    }
  }

  private void showForm() {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
    Fragment fragment = EventManageFragment.getInstance(video);
    fragmentTransaction.add(R.id.anim, fragment);
    fragmentTransaction.commit();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  private void showProgress() {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
    Fragment fragment = EventProgressFragment.getInstance(video);
    fragmentTransaction.add(R.id.anim, fragment);
    fragmentTransaction.commit();
  }

  public static Intent getIntent(Context context, UploadEventItem eventVideo, String hash) {
    Intent intent = new Intent(context, EventManageActivity.class);
    // The hash is set on the item before parceling, so the item and the separate "hash" extra
    // match; onCreate reads only "item".
    eventVideo.setHash(hash);
    intent.putExtra("item", eventVideo);
    intent.putExtra("hash", hash);
    return intent;
  }
}
