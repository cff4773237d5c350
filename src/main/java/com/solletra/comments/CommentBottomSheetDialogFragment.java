/*
 * Presents a bottom sheet of actions on one commenting user: open their profile, grant or revoke
 * voice messages, block them, or cancel. The caller passes the user, media id, adapter, voice
 * state and live flag through the setters before the sheet is shown, because setupDialog reads
 * voiceEnabled and live when it builds the view. The voice and block actions send the media id and
 * the stored hash as form parameters to a service made by ServiceBuilder, and they only log the
 * reply. Every action closes the sheet, and dragging it fully down dismisses it as well.
 */
package com.solletra.comments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.live.BlockedUsersService;
import com.solletra.live.CommentAdapter;
import com.solletra.live.SimpleCallback;
import com.solletra.live.VoiceMessagePolicyService;
import com.solletra.player.ProfileViewDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CommentBottomSheetDialogFragment extends BottomSheetDialogFragment {
  /**
   * Media the actions apply to; each request sends it as the idm parameter.
   */
  private long idMedia;
  /**
   * Voice state as given by the caller; it sets the button label and decides whether a tap grants
   * or revokes.
   */
  private boolean voiceEnabled;
  /**
   * Loaded from UserData in setupDialog and sent as the red parameter of every request.
   */
  private String hash;
  private UserInfo user;
  private CommentAdapter adapter;
  @BindView(R.id.viewProfile)
  Button viewProfileButton;
  @BindView(R.id.voicePermission)
  Button voiceButton;
  /**
   * When true the profile button is hidden; setupDialog, onViewCreated and setLive all apply it,
   * so it holds whichever of them runs after the views are bound.
   */
  private boolean live;

  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);

    final View contentView = View.inflate(getContext(), R.layout.fragment_comment_options, null);
    // Binding has to happen here, before the buttons are used below, or voiceButton and
    // viewProfileButton would still be null.
    ButterKnife.bind(this, contentView);

    dialog.setContentView(contentView);
    hash = new UserData(getContext()).getHash();

    if (voiceEnabled) {
      voiceButton.setText(R.string.disallow_voice_messages);
    } else {
      voiceButton.setText(R.string.allow_voice_messages);
    }


    if (live) {
      viewProfileButton.setVisibility(View.GONE);
    }

    // The content view's parent is laid out by a CoordinatorLayout inside the bottom sheet dialog;
    // its behavior is looked up so that the hidden state can be caught.
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
    CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

    if (behavior instanceof BottomSheetBehavior) {
      ((BottomSheetBehavior) behavior).setBottomSheetCallback(callback);
    }
  }

  /**
   * Turns a swipe that hides the sheet into a real dismiss, so the fragment is removed instead of
   * being left behind with a hidden sheet.
   */
  private final BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        dismiss();
      }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
  };

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (live) {
      viewProfileButton.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.viewProfile)
  public void onViewProfile() {
    viewProfile();
  }

  /**
   * Opens the profile through the parent fragment's child manager, so this sheet must be shown
   * from inside another fragment or getParentFragment returns null; the sheet closes afterwards.
   */
  private void viewProfile() {
    ProfileViewDialog viewDialog = new ProfileViewDialog();
    viewDialog.setUser(user);
    viewDialog.show(getParentFragment().getChildFragmentManager(), "ProfileViewDialog");
    dismiss();
  }

  @OnClick(R.id.voicePermission)
  public void toggleVoicePermission() {
    togglePermission();
  }

  /**
   * Each tap flips the state given at setup: enabled revokes and disabled grants. The sheet then
   * closes, so voiceEnabled itself is never changed here.
   */
  private void togglePermission() {
    if (this.voiceEnabled) {
      denyVoice();
    } else {
      allowVoice();
    }

    dismiss();
  }

  /**
   * The adapter is updated first, so the list shows the grant without waiting for the server; the
   * reply is only logged, and a failure does not undo the adapter change.
   */
  private void allowVoice() {
    adapter.addVoiceGrantedUser(this.user.getIdUser());
    VoiceMessagePolicyService voiceMessagePolicyService = ServiceBuilder.build(VoiceMessagePolicyService.class);
    final HashMap<String, String> params = new HashMap<>(2);
    params.put("idm", String.valueOf(this.idMedia));
    params.put("red", hash);
    final Call<SimpleCallback> allowVoice = voiceMessagePolicyService.allowVoice(this.user.getIdUser(), params);
    allowVoice.enqueue(new Callback<SimpleCallback>() {
      @Override
      public void onResponse(Call<SimpleCallback> call, Response<SimpleCallback> response) {
        // Logs the body's error field when a body was parsed, otherwise the HTTP status code such
        // as 500.
        Timber.i("allow %s", response.body() != null ? response.body().getError() : response.code());
      }

      @Override
      public void onFailure(Call<SimpleCallback> call, Throwable t) {
        Timber.e(t.getMessage(), t);
      }
    });
  }

  /**
   * Mirror of allowVoice: the adapter drops the user at once, then the deny request goes out with
   * the same two parameters.
   */
  private void denyVoice() {
    adapter.revokeUserVoicePermission(this.user.getIdUser());

    HashMap<String, String> params = new HashMap<>(2);
    params.put("idm", String.valueOf(idMedia));
    params.put("red", hash);

    VoiceMessagePolicyService apiService = ServiceBuilder.build(VoiceMessagePolicyService.class);
    Call<SimpleCallback> deny = apiService.deny(user.getIdUser(), params);
    deny.enqueue(new Callback<SimpleCallback>() {
      @Override
      public void onResponse(Call<SimpleCallback> call, Response<SimpleCallback> response) {
        Timber.i("deny %s", response.body() != null ? response.body().getError() : response.code());
      }

      @Override
      public void onFailure(Call<SimpleCallback> call, Throwable t) {
        Timber.e(t.getMessage(), t);
      }
    });
  }

  @OnClick(R.id.block)
  public void onBlock() {
    showBlockConfirmationDialog();
  }

  @OnClick(R.id.cancel)
  public void onCancel() {
    dismiss();
  }

  /**
   * The sheet is dismissed before the confirmation is built, and the alert is attached to the
   * activity rather than to this sheet; the username is filled into the confirm_block message.
   */
  private void showBlockConfirmationDialog() {
    dismiss();
    new AlertDialog.Builder(getActivity())
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.block_this_user)
        .setMessage(getString(R.string.confirm_block, user.getUsername()))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            block(dialog);
          }
        })
        .setNegativeButton(android.R.string.no, null).show();
  }

  /**
   * Only the reply is logged and the adapter is not changed; the dialog passed in is dismissed
   * whether the call succeeds or fails.
   */
  private void block(final DialogInterface dialog) {
    BlockedUsersService apiService = ServiceBuilder.build(BlockedUsersService.class);
    HashMap<String, String> params = new HashMap<>(2);
    params.put("idm", String.valueOf(idMedia));
    params.put("red", hash);
    Call<SimpleCallback> block = apiService.block(user.getIdUser(), params);
    block.enqueue(new Callback<SimpleCallback>() {
      @Override
      public void onResponse(Call<SimpleCallback> call, Response<SimpleCallback> response) {
        Timber.i("%s", response.body() != null ? response.body().getError() : response.code());
        dialog.dismiss();
      }

      @Override
      public void onFailure(Call<SimpleCallback> call, Throwable t) {
        Timber.e(t.getMessage(), t);
        dialog.dismiss();
      }
    });
  }

  public void setUser(UserInfo user) {
    this.user = user;
  }

  public void setIdMedia(long idMedia) {
    this.idMedia = idMedia;
  }

  public void setVoiceEnabled(boolean voiceEnabled) {
    this.voiceEnabled = voiceEnabled;
  }

  public void setAdapter(CommentAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * If the views are already bound, the button is hidden now; if not, setupDialog and
   * onViewCreated apply the flag later. Passing false never shows the button again.
   */
  public void setLive(boolean live) {
    this.live = live;
    if (viewProfileButton != null && live) {
      viewProfileButton.setVisibility(View.GONE);
    }
  }
}
