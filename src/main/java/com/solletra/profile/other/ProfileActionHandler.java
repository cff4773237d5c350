/*
 * Wraps the follow and unfollow endpoints so each request runs on the io scheduler and its result
 * arrives on the Android main thread, where subscribers may touch views directly. A service is
 * built per call, and the class holds no state between calls.
 */
package com.solletra.profile.other;

import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserInfo;
import com.solletra.profile.FollowResponse;
import com.solletra.profile.ProfileService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class ProfileActionHandler {

    public Observable<FollowResponse> follow(UserInfo info, String hash) {
        ProfileService service = ServiceBuilder.build(ProfileService.class);
        return service.follow(hash, info.getIdUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<com.solletra.core.Error> unfollow(UserInfo info, String hash) {
        ProfileService service = ServiceBuilder.build(ProfileService.class);
        return service.unfollow(hash, info.getIdUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
