package com.solletra;

import android.content.Intent;
import android.view.View;

import com.solletra.core.BaseFragment;
import com.solletra.core.PlayerManager;
import com.solletra.core.TagItem;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;
import com.solletra.profile.Profile;
import com.solletra.profile.VideoManageBottomSheet;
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
        VideoManageBottomSheet.getInstance(video).show(getChildFragmentManager(), "VIDEO_MANAGE");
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
