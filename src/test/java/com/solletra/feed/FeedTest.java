package com.solletra.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeLaunch;
import com.solletra.core.BaseItem;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.VideoItem;
import com.solletra.core.video.PlayerService;
import com.solletra.databinding.FeedFragmentBinding;
import com.solletra.databinding.FeedVideoItemBinding;
import com.solletra.messenger.core.MessageService;
import com.solletra.messenger.core.inbox.InboxData;
import com.solletra.profile.other.OtherProfileFragment;
import com.solletra.share.ShareWithActivity;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The feed (tab 0 of home) shows the videos the server suggests as cards, paged, refreshed by a
 * pull; the cards open the video, share it and open the author; the inbox button turns to the inbox
 * and marks unread chats.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void cardsOfTheSuggestedVideosAndTheInbox() throws Exception {
        User author = BackendCalls.signUp("author");
        // twenty videos before it: the feed is paged (ten a page) to find it
        for (int earlier = 0; earlier < 20; earlier++) {
            HomeLaunch.goLive(author, "Earlier " + earlier, null);
        }
        String title = "Feed " + System.nanoTime();
        long idMedia = HomeLaunch.goLive(author, title, null);
        User user = BackendCalls.signUp("feed");
        // the author shares it with the user, as the share screen does: a chat waits unread
        BackendCalls.call(ServiceBuilder.build(MessageService.class)
                .directShare(author.getHash(), String.valueOf(user.getIdUser()), idMedia), Error.class);

        ActivityController<HomeActivity> controller = HomeLaunch.open(user);
        HomeActivity home = controller.get();
        FeedFragmentBinding feed = HomeLaunch.binding(home.getWindow().getDecorView(), FeedFragmentBinding.class);
        assertEquals(View.GONE, feed.unreadMark.getVisibility());

        FeedVideoItemBinding card = card(feed.feedList, title);
        assertEquals(author.getUsername(), card.username.getText().toString());
        card.title.performClick();
        Intent player = HomeLaunch.started();
        assertEquals("OPEN_VIDEO", player.getAction());
        assertEquals(String.valueOf(idMedia), player.getStringExtra("ID"));
        card.shareWith.performClick();
        assertEquals(ShareWithActivity.class.getName(), HomeLaunch.started().getComponent().getClassName());
        card.share.performClick();
        Intent share = HomeLaunch.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // someone watches it; a pull brings the first page again, with the new count
        ServiceBuilder.build(PlayerService.class).get(String.valueOf(idMedia), BackendCalls.signUp("viewer").getHash())
                .blockingFirst();
        // a pull ends in the layout's refresh listener, once its spinner animation ends: Robolectric draws
        // nothing, so no animation ends, and the test calls the listener the binding gave the layout
        feed._internalCallbackOnRefresh(1);
        HomeLaunch.until(() -> "1".equals(card(feed.feedList, title).viewCount.getText().toString()));

        // the inbox page loads the chats; back on home the feed marks the unread one
        feed.inbox.performClick();
        HomeLaunch.until(() -> new InboxData(home).getUnreadCount() == 1);
        controller.pause().resume();
        HomeLaunch.until(() -> feed.unreadMark.getVisibility() == View.VISIBLE);

        card(feed.feedList, title).avatar2.performClick();
        HomeLaunch.until(() -> HomeLaunch.fragment(home.getSupportFragmentManager(), OtherProfileFragment.class) != null);
    }

    /** The card of the video with this title, scrolling the feed down a page at a time until it is there. */
    private static FeedVideoItemBinding card(RecyclerView feed, String title) throws Exception {
        HomeLaunch.until(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        List<BaseItem> items = ((com.solletra.tag.TagListVideoAdapter) feed.getAdapter()).getItems();
        for (int page = 0; page < 100; page++) {
            for (int i = 0; i < items.size(); i++) {
                if (title.equals(((VideoItem) items.get(i)).getTitle())) {
                    feed.scrollToPosition(i);
                    final int position = i;
                    HomeLaunch.until(() -> feed.findViewHolderForAdapterPosition(position) != null);
                    return (FeedVideoItemBinding) feed.findViewHolderForAdapterPosition(i).itemView.getTag();
                }
            }
            int count = items.size();
            feed.scrollBy(0, 1000000);
            HomeLaunch.until(() -> items.size() > count);
        }
        throw new AssertionError(title + " not in the feed");
    }
}
