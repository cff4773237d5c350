package com.solletra;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.solletra.core.BaseFragment;
import com.solletra.core.PlayerManager;
import com.solletra.core.TagItem;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;
import com.solletra.media.VideoDeleteActivity;
import com.solletra.media.VideoEditActivity;
import com.solletra.profile.Profile;
import com.solletra.share.ShareWithActivity;
import com.solletra.tag.TagVideoFragment;

/**
 * A screen listing video cards (a profile, a tag): it carries out what a card asks. Editing and
 * deleting come back to the screen's onActivityResult as request codes 3 and 90, with the video in
 * the "VIDEO" extra.
 */
public abstract class CardFragment extends BaseFragment implements FeedVideoViewModel.CardDelegate {

    @Override
    public void openProfile(UserInfo user) {
        Profile.init(this, user);
    }

    @Override
    public void manageVideo(View anchor, final VideoItem video) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, 3, 0, R.string.video_edit);
        menu.getMenu().add(0, 90, 1, R.string.video_delete);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                if (item.getItemId() == 3) {
                    intent = VideoEditActivity.getInstance(getContext(), video);
                } else {
                    intent = new Intent(getContext(), VideoDeleteActivity.class);
                    intent.putExtra("VIDEO", video);
                }
                startActivityForResult(intent, item.getItemId());
                return true;
            }
        });
        menu.show();
    }

    @Override
    public void openVideo(VideoItem video) {
        PlayerManager.open(this, video.getIdMedia());
    }

    @Override
    public void sendMessage(VideoItem video) {
        startActivity(ShareWithActivity.getIntent(getContext(), hash, video));
    }

    @Override
    public void share(VideoItem video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://www.videohub.example/media/" + video.getIdMedia());
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
    }

    @Override
    public void openTag(String tag) {
        TagVideoFragment.getInstance(this, new TagItem(tag));
    }
}
