/*
 * Variant of the hold-to-record voice helper that sends the finished recording to a chat room
 * rather than to a media item. It overrides only the upload step. The recorded file, the user's
 * hash and the room id go to the chat upload endpoint, and the outcome returns through the base
 * class's onError and onUploaded. setIdChat must be called before a recording is released, because
 * doUpload reads idChat at that point.
 */
package com.solletra.messenger.core.voice;

import com.solletra.core.Error;
import com.solletra.core.FileUtils;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

public class AudioChatSwipeHelper extends AudioSwipeHelper {
    private final static String TAG = AudioChatSwipeHelper.class.getSimpleName();
    private String idChat;

    @Override
    protected void doUpload() {
        AudioService apiService = ServiceBuilder.buildUpload(AudioService.class);

        File file = FileUtils.getFile(activity, mFileName);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("voice", file.getName(), requestFile);
        String descriptionString = new UserData(activity).getHash();
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), descriptionString);
        // The room id goes as a text part named "id_room", and no pduration part is sent on this
        // path.
        RequestBody idMediaBody = RequestBody.create(MediaType.parse("multipart/form-data"), idChat);

        apiService.uploadChat(body, description, idMediaBody).enqueue(new RetrofitCallback<Error>(Error.class) {

            @Override
            protected void onFailure(String error) {
                Timber.tag(AudioChatSwipeHelper.TAG).e(error);
                AudioChatSwipeHelper.this.onError();
            }

            @Override
            public void onSuccess(Error result) {
                AudioChatSwipeHelper.this.onUploaded(result);
            }
        });
    }

    public void setIdChat(String idChat) {
        this.idChat = idChat;
    }
}
