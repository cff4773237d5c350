package com.solletra.core;

import android.app.IntentService;
import android.content.Intent;

import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;

import timber.log.Timber;

/**
 * Preloads a video before its player opens: asks for the media's full info with the stored user's
 * hash, so the connection is open by the time the player makes the same request. The media id
 * comes in the "id" extra.
 */
public class HelloService extends IntentService {

    public HelloService() {
        super("HelloService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String id = intent.getStringExtra("id");
        String hash = new UserData(getApplicationContext()).getHash();
        try {
            VideoInfo info = ServiceBuilder.build(PlayerService.class).get(id, hash).blockingFirst();
            Timber.i("preloaded %s %s", id, info.getTitle());
        } catch (RuntimeException e) {
            // The player asks again on its own, so a failed preload is only logged.
            Timber.e(e, "preload %s failed", id);
        }
    }
}
