/*
 * Shows one chat room: `open` or `openRoom` first sets `idChat`, and `initMessages` then builds
 * the adapter and pages history from the server 50 messages at a time. Each loaded page is copied
 * into the local `ChatData` store on a background `HandlerThread`, while a cursor loader feeds
 * stored messages for the room into the same adapter. Local broadcasts append incoming messages
 * for this room and cancel uploads in flight. Picture and video uploads go from a permission
 * check, to the upload dialog, to a picker result, to a multipart request. Each request is kept in
 * `uploads` under the message's local id until it succeeds or is cancelled. Most methods touch
 * `adapter`, which exists only after `initMessages`, so a room must be opened first.
 */
package com.solletra.messenger.core.chat;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.FileUtils;
import com.solletra.core.IDCallback;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.RxBroadcastReceiver;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UploadService;
import com.solletra.core.UserFragment;
import com.solletra.messenger.core.MessageService;
import com.solletra.messenger.core.R;
import com.solletra.messenger.core.inbox.InboxData;
import com.solletra.messenger.core.model.ChatCreationResponse;
import com.solletra.messenger.core.model.ChatMessage;
import com.solletra.messenger.core.model.Conversation;
import com.solletra.messenger.core.model.SendMessageResponse;
import com.solletra.messenger.core.model.UploadChatResponse;
import com.solletra.messenger.core.voice.AudioChatSwipeHelper;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import timber.log.Timber;

public class ChatFragment extends UserFragment implements LoaderManager.LoaderCallbacks<Cursor>, ChatUploadDialogFragment.OnSelected {

    private static final String TAG = ChatFragment.class.getSimpleName();

    @BindView(R.id.messages)
    RecyclerView messages;

    @BindView(R.id.chat_input_text)
    EditText chatInput;

    @BindView(R.id.audio_layout)
    ViewGroup audioControl;

    @BindView(R.id.floatingDateView)
    View floatingDateView;

    /**
     * Built in onCreateView; its calls return retrofit Calls for sending, paging history and
     * starting conversations.
     */
    private MessageService messengerService;

    /**
     * Local message store; bulk writes are posted to backgroundHandler, single reads and updates
     * run on the calling thread.
     */
    private ChatData chatData;
    /**
     * Inbox store, used here only to mark the room read and to find its notification id.
     */
    private InboxData chatListData;
    /**
     * Created only in initMessages, so broadcasts, page results and loader results that arrive
     * earlier have no adapter to use.
     */
    private ChatAdapter adapter;

    /**
     * In-flight upload calls keyed by the placeholder message's local id; discardUpload decides
     * between cancelling and a toast by whether the key is present.
     */
    private HashMap<String, Call> uploads = new HashMap<>();

    /**
     * Server room id, set by open or openRoom before initMessages; sends, page loads, uploads and
     * the loader query all use it.
     */
    private String idChat;
    /**
     * The null check in onCreateView keeps one worker thread per fragment instance even if the
     * view is recreated; it is quit in onDestroy.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * True while a page request is pending; it is set before enqueue and cleared in both
     * callbacks, so scroll-driven loads made meanwhile are dropped, not queued.
     */
    private boolean requested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        ButterKnife.bind(this, view);

        // The service and both stores are rebuilt every time the view is created.
        messengerService = ServiceBuilder.buildMessenger(MessageService.class);
        chatData = new ChatData(getContext());
        chatListData = new InboxData(getContext());

        // Loader id 0 uses this fragment's callbacks; the loader queries the store for whatever
        // idChat holds when it runs.
        getLoaderManager().initLoader(0, null, this);

        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("BackgroundHandler");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }

        // The text is read by sendMessage before setText clears it, so the order matters;
        // returning true consumes every editor action, not only send.
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    chatInput.setText("");
                }
                return true;
            }
        });

        // Bound to the lifecycle through provider; each NEW_MESSAGE broadcast goes to
        // onNewMessage, which filters by room.
        RxBroadcastReceiver
                .create(getContext(), new IntentFilter("NEW_MESSAGE"))
                .compose(provider.<Intent>bindToLifecycle())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) throws Exception {
                        onNewMessage(intent.getExtras());
                    }
                });

        // The broadcast carries the upload's local id under "ID", the same key used in uploads.
        RxBroadcastReceiver
                .create(getContext(), new IntentFilter("DISCARD_UPLOAD"))
                .compose(provider.<Intent>bindToLifecycle())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) throws Exception {
                        discardUpload(intent.getStringExtra("ID"));
                    }
                });

        return view;
    }

    @OnClick(R.id.upload)
    public void openGallery() {
        // Without read permission it asks with request code 200; below API 16 a missing permission
        // leads to no request and no dialog.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 16)
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            // The dialog's choice comes back to onImage or onVideo.
            new ChatUploadDialogFragment().show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 matches the request code in openGallery. The gallery is opened again only when the
        // permission was granted.
        if (requestCode == 200 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    @Override
    public void onDestroy() {
        // CHAT_CLOSED, sent with the room id, pairs with the CHAT_OPENED broadcast in
        // initMessages.
        Intent intent = new Intent("CHAT_CLOSED");
        intent.putExtra("ID", idChat);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
        // quit drops any store writes still queued on the worker thread.
        backgroundThread.quit();
    }

    /**
     * Sends the input text as a TEXT message to idChat with the session token as hash; nothing is
     * added to the adapter or store here, and failures are only logged.
     */
    private void sendMessage() {
        ChatMessage message = new ChatMessage();
        message.setBody(chatInput.getText().toString());
        message.setType(ChatAdapter.TEXT);
        message.setIdRoom(idChat);
        message.setHash(getToken());

        messengerService
                .send(message)
                .enqueue(new RetrofitCallback<SendMessageResponse>(SendMessageResponse.class){
                    @Override
                    protected void onFailure(String message) {
                        Timber.tag(TAG).e(message);
                    }

                    @Override
                    public void onSuccess(SendMessageResponse result) {
                        if (!result.isOk()) {
                            Timber.tag(TAG).e(result.getError().getMessage());
                        }
                    }
                });
    }

    /**
     * Needs idChat set; the layout manager calls loadMessages with an offset when it wants more,
     * and the first page is requested at offset 0.
     */
    private void initMessages() {
        adapter = new ChatAdapter(this, getIdUser());
        FloatingLayoutManager manager = new FloatingLayoutManager(getContext(), adapter, floatingDateView, new FloatingLayoutManager.LoaderCallback() {
            @Override
            public void loadMessages(int offset) {
                ChatFragment.this.loadMessages(offset);
            }
        });
        messages.setLayoutManager(manager);
        messages.setAdapter(adapter);

        loadMessages(0);

        Intent intent = new Intent("CHAT_OPENED");
        intent.putExtra("ID", idChat);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        // The audio control is attached to this activity and tied to the current room id.
        AudioChatSwipeHelper swipeHelper = new AudioChatSwipeHelper();
        swipeHelper.init(audioControl, getActivity(), 0);

        swipeHelper.setIdChat(idChat);
    }

    private void onNewMessage(Bundle bundle){
        ChatMessage message = bundle.getParcelable("MESSAGE");
        // Broadcasts for other rooms, or before this chat's room is known, are ignored. A message
        // for this room is appended and marked read in both the chat and inbox stores.
        if(message != null && message.getIdRoom() != null && message.getIdRoom().equals(idChat)){
            adapter.append(message);
            chatData.markAsRead(idChat);
            chatListData.markAsRead(idChat);
            notifyAdapter();
        }
    }

    /**
     * A present entry is cancelled, and its callback's onCancel removes it; a missing entry means
     * the upload already finished, so a toast is shown instead.
     */
    private void discardUpload(String id) {
        if (uploads.get(id) != null) {
            uploads.get(id).cancel();
        } else {
            Toast.makeText(getContext(), getString(R.string.chat_upload_already_uploaded), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for 50 messages from offset, e.g. offset 0 gives the first 50 and a later offset from
     * the layout manager gives the next page.
     */
    private void loadMessages(final int offset) {
        if (!requested) {
            Timber.i("Load messages from %d ", offset);
            requested = true;
            messengerService.loadChat(idChat, getToken(), offset, 50).enqueue(new RetrofitCallback<ChatMessage[]>(ChatMessage[].class) {

                @Override
                protected void onFailure(String message) {
                    Timber.tag(TAG).e(message);
                    requested = false;
                }

                @Override
                public void onSuccess(final ChatMessage[] result) {
                    Timber.i("loaded %d messages", result.length);
                    requested = false;
                    // Once the fragment is removed, the result is neither shown nor stored, but
                    // requested is already reset so later loads are not blocked.
                    if (ChatFragment.this.isAdded()) {
                        adapter.addAll(result);
                        // The store write runs on the worker thread, so a large page does not
                        // block the UI; the array is final so the runnable can use it.
                        backgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                chatData.add(result);
                            }
                        });
                    }
                }
            });
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the locally known room with this user if one exists; otherwise it asks the server to
     * start a conversation and uses the returned id. On failure, only a log is written and
     * initMessages never runs.
     */
    public void open(long idUser) {
        String idChat = chatData.getChat(idUser);
        if(idChat != null){
            this.idChat = idChat;
            initMessages();
        }else{
            Conversation conversation = new Conversation();
            conversation.setUsers(idUser);
            conversation.setHash(getToken());
            messengerService.startConversation(conversation).enqueue(new RetrofitCallback<ChatCreationResponse>(ChatCreationResponse.class) {
                @Override
                protected void onFailure(String message) {
                    Timber.tag(TAG).e(message);
                }

                @Override
                public void onSuccess(ChatCreationResponse result) {
                    ChatFragment.this.idChat = result.getResult();
                    initMessages();
                }
            });
        }
    }

    public void openRoom(String id){
        //Cancel notification if any
        idChat = id;
        chatListData.getNotificationId(id).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer id) throws Exception {
                NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(id);
            }
        });

        // Marking read runs on the worker thread after any writes posted earlier.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                chatData.markAsRead(idChat);
                chatListData.markAsRead(idChat);
            }
        });
        initMessages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 match onImage and onVideo; any result other than RESULT_OK, such as a
        // cancelled picker, is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            uploadImage(data.getData());
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            uploadVideo(data.getData());
        }

    }

    /**
     * Stores a VIDEO placeholder with state 1 and the local file path as url, then posts the file
     * as multipart part "video". Unlike uploadImage, it does not append the placeholder to the
     * adapter.
     */
    private void uploadVideo(Uri uri) {
        UploadService uploadService = ServiceBuilder.buildUpload(UploadService.class);
        File file = FileUtils.getFile(getContext(), uri);
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setIdUser(getIdUser());
        chatMessage.setBody("");
        chatMessage.setType(ChatAdapter.VIDEO);
        // Dates the placeholder just after the room's newest stored message, e.g. a last date of
        // 5000 gives 5100.
        chatMessage.setDateadded(chatData.getLastDateAdded(idChat) + 100L);
        chatMessage.setState(1);
        chatMessage.setUrl(FileUtils.getPath(getContext(), uri));
        // The local id comes from the clock and keys the uploads map, the store updates and the
        // adapter replacement.
        chatMessage.setLocalId(String.valueOf(System.currentTimeMillis()));
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                chatData.add(chatMessage);
            }
        });
        notifyAdapter();
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                );
        MultipartBody.Part body = MultipartBody.Part.createFormData("video", file.getName(), requestFile);

        Call<ResponseBody> responseBodyCall = uploadService.uploadVideoToChat(body, getToken(), idChat);

        // Registered before enqueue so a DISCARD_UPLOAD arriving at once can still find and cancel
        // the call.
        uploads.put(chatMessage.getLocalId(), responseBodyCall);

        responseBodyCall.enqueue(new IDCallback<UploadChatResponse>(UploadChatResponse.class, chatMessage.getLocalId()) {

            // Only the call is passed in, so the entry is found by reference; the loop breaks
            // right after remove, so the iterator is not advanced over a changed map.
            @Override
            protected void onCancel(Call<ResponseBody> call) {
                for (Map.Entry<String, Call> entry : uploads.entrySet()) {
                    if (entry.getValue() == call) {
                        String id = entry.getKey();
                        chatData.discardUpload(id);
                        notifyAdapter();
                        uploads.remove(id);
                        break;
                    }
                }
            }

            @Override
            protected void onFailure(String message, String id) {
                Timber.tag(TAG).e(message);
                onFailed(id);
            }

            // A response that is not ok marks the message failed; otherwise the store is updated
            // and the placeholder replaced.
            @Override
            protected void onSuccess(UploadChatResponse result, String id) {
                if (!result.isOk()) {
                    onFailed(id);
                } else {
                    chatData.updatePictureMessage(id, result);
                    onImageUploaded(id, result);
                }
            }
        });
    }

    /**
     * Same flow as uploadVideo, with part name "pic", a placeholder dated now that also gets a
     * clock-based idMessage, and an immediate append to the adapter.
     */
    private void uploadImage(Uri uri) {
        UploadService uploadService = ServiceBuilder.buildUpload(UploadService.class);
        File file = FileUtils.getFile(getContext(), uri);
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setIdUser(getIdUser());
        chatMessage.setBody("");
        chatMessage.setType(ChatAdapter.PICTURE);
        chatMessage.setDateadded(System.currentTimeMillis());
        chatMessage.setState(1);
        chatMessage.setUrl(FileUtils.getPath(getContext(), uri));
        chatMessage.setLocalId(String.valueOf(System.currentTimeMillis()));
        chatMessage.setIdMessage(String.valueOf(System.currentTimeMillis()));
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                chatData.add(chatMessage);
            }
        });
        // The adapter shows the placeholder at once, while the store write is still queued on the
        // worker thread.
        adapter.append(chatMessage);
        notifyAdapter();
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                );

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("pic", file.getName(), requestFile);

        Call<ResponseBody> responseBodyCall = uploadService.uploadPictureToChat(body, getToken(), idChat);

        uploads.put(chatMessage.getLocalId(), responseBodyCall);

        responseBodyCall.enqueue(new IDCallback<UploadChatResponse>(UploadChatResponse.class, chatMessage.getLocalId()) {

            @Override
            protected void onCancel(Call<ResponseBody> call) {
                for (Map.Entry<String, Call> entry : uploads.entrySet()) {
                    if (entry.getValue() == call) {
                        String id = entry.getKey();
                        chatData.discardUpload(id);
                        notifyAdapter();
                        uploads.remove(id);
                        break;
                    }
                }
            }

            @Override
            protected void onFailure(String message, String id) {
                Timber.tag(TAG).e(message);
                onFailed(id);
            }

            @Override
            protected void onSuccess(UploadChatResponse result, String id) {
                // Results arriving after detach are ignored; only an error field equal to
                // "NO_ERRORS" counts as success, and any other value marks the upload failed.
                if (!isDetached()) {
                    if (!result.getError().equals("NO_ERRORS")) {
                        onFailed(id);
                    } else {
                        Timber.e(TAG, "success " + result.getError());
                        onImageUploaded(id, result);
                    }
                }
            }
        });
    }

    private void onFailed(String id) {
        // mark the upload as failed and refresh the adapter
        chatData.failedUpload(id);
        // The message is re-read after failedUpload, so the adapter's copy with the same id takes
        // the stored failure state.
        adapter.replace(id, chatData.getMessage(id));
        notifyAdapter();
    }

    /**
     * Used for both pictures and videos; removing the uploads entry makes a later discard show the
     * toast, and the re-read message replaces the placeholder with the same local id.
     */
    private void onImageUploaded(String id, UploadChatResponse result) {
        uploads.remove(id);
        //Replace registration in database.
        chatData.updatePictureMessage(id, result);
        ChatMessage message = chatData.getMessage(id);
        adapter.replace(id, message);
    }

    /**
     * Reached through the upload dialog; opens an image picker whose result returns to
     * onActivityResult with code 1.
     */
    @Override
    public void onImage() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Opens a video picker through ACTION_GET_CONTENT; its result returns with code 2.
     */
    @Override
    public void onVideo() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("video/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        startActivityForResult(chooserIntent, 2);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No content URI is passed; loadInBackground is replaced, so the cursor comes from the
        // store for the current idChat.
        return new CursorLoader(getContext(), null, null, null, null, null) {
            @Override
            public Cursor loadInBackground() {
                return chatData.getList(idChat);
            }
        };
    }

    /**
     * An empty cursor is closed and ignored; otherwise each row fills the array at its own
     * position, e.g. 3 rows fill indexes 0, 1 and 2, and all are added in one call.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data.getCount() == 0) {
            data.close();
            return;
        }
        data.moveToFirst();
        ChatMessage[] messages = new ChatMessage[data.getCount()];
        do {
            messages[data.getPosition()] = ChatData.createFromCursor(data);
        } while (data.moveToNext());
        adapter.addAll(messages);

        // The cursor is closed here, so it is not read again after this callback.
        data.close();
    }

    /**
     * Left empty, since onLoadFinished already closed the cursor and keeps no reference.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


}
