/*
 * Turns the app's local broadcasts into an Observable. Each subscription gets its own receiver,
 * registered when it subscribes and unregistered through the emitter's cancellable when it is
 * disposed. The Observable only emits. It never completes or errors.
 */
package com.solletra.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * The app's local broadcasts as an Observable: each intent matching the filter is emitted while
 * subscribed, and the receiver is unregistered when the subscription ends.
 */
public class RxBroadcastReceiver {

    public static Observable<Intent> create(Context context, final IntentFilter filter) {
        // The manager is fetched once per create call and is shared by every subscription to the
        // returned Observable.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        return Observable.create(new ObservableOnSubscribe<Intent>() {
            @Override
            public void subscribe(final ObservableEmitter<Intent> emitter) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        emitter.onNext(intent);
                    }
                };
                manager.registerReceiver(receiver, filter);
                // Without this cancellable, disposing would leave the receiver registered, and it
                // would keep emitting into the ended emitter.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        manager.unregisterReceiver(receiver);
                    }
                });
            }
        });
    }
}
