/*
 * Feeds the own-profile list, which has a header row built from UserInfo at position 0 followed by
 * video rows. The inherited empty flag adds a placeholder row at position 1, so the row count
 * stays at two while only the header exists. The view type, the stable id and the row count all
 * follow from that same position rule. addItem and removeItem change the list in place and choose
 * between change, insert and remove notifications so that the row count the RecyclerView expects
 * matches getItemCount.
 */
package com.solletra.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.FeedVideoViewModel;
import com.solletra.R;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;
import com.solletra.databinding.FeedVideoItemBinding;
import com.solletra.databinding.PersonalProfileHeaderBinding;
import com.solletra.feed.FeedVideoViewHolder;

import java.util.ArrayList;

class PersonalProfileAdapter extends RecyclerViewAdapter<BaseItem> {

    private final FeedVideoViewModel.CardDelegate delegate;
    private final PersonalProfileDelegate profileDelegate;
    private int lastPosition = -1;
    private UserInfo userInfo;

    PersonalProfileAdapter(FeedVideoViewModel.CardDelegate delegate,PersonalProfileDelegate profileDelegate) {
        this.delegate = delegate;
        this.profileDelegate = profileDelegate;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemViewHolder holder;
        // The header gets a PersonalProfileInfoViewModel wired to the profile delegate, while each
        // video row gets its own FeedVideoViewModel sharing the card delegate. The final else
        // branch covers VIEW_TYPE_INFO.
        if (viewType == VIEW_TYPE_EMPTY) {
            View view = inflater.inflate(R.layout.profile_empty, parent, false);
            holder = new EmptyProfileViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.feed_video_item, parent, false);
            FeedVideoViewModel viewModel = new FeedVideoViewModel();
            FeedVideoItemBinding binding = FeedVideoItemBinding.bind(view);
            viewModel.delegate = delegate;
            binding.setViewModel(viewModel);
            holder = new FeedVideoViewHolder(view, binding, viewModel);
        } else {
            View view = inflater.inflate(R.layout.personal_profile_header, parent, false);
            PersonalProfileInfoViewModel viewModel = new PersonalProfileInfoViewModel();
            viewModel.delegate = profileDelegate;
            PersonalProfileHeaderBinding binding = PersonalProfileHeaderBinding.bind(view);
            binding.setViewModel(viewModel);
            holder = new PersonalProfileViewHolder(view, binding, viewModel);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // The extra row is the placeholder. With items [header] and empty set, this returns 2.
        return empty ? super.getItemCount() + 1 : super.getItemCount();
    }

    void addItem(VideoItem video) {
        // indexOf never matches the header at 0 for a video, so i > 0 means the video is already
        // listed and its row is refreshed in place. A result of -1 means it is new.
        int i = items.indexOf(video);
        if (i > 0) {
            items.set(i, video);
            notifyItemChanged(i);
        } else {
            // position 0 holds the profile header, new videos go right below it; the first one
            // takes the placeholder's row
            items.add(1, video);
            // The row count does not change here. Before, it was 1 item plus the placeholder; now
            // it is 2 items. So row 1 is reported as changed rather than inserted.
            if (empty) {
                empty = false;
                notifyItemChanged(1);
            } else {
                notifyItemInserted(1);
            }
        }
    }

    void removeItem(VideoItem video) {
        int i = items.indexOf(video);
        if (i > 0) {
            items.remove(i);
            // Only the header is left, so the placeholder comes back. That can only happen when
            // the removed video was the sole one, at index 1.
            empty = items.size() == 1;
            // Row 1 turns from a video into the placeholder and the count stays at 2, so it is a
            // change. For example, removing b from [header, a, b] leaves empty false and calls
            // notifyItemRemoved(2).
            if (i == 1 && empty) {
                notifyItemChanged(1);
            } else {
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The placeholder row has no item behind it, so it uses the constant -1 as its stable id.
        return empty && position > 0 ? VIEW_TYPE_EMPTY : items.get(position).getUniqueId();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. Past it, the empty flag picks the placeholder over a
        // video row.
        return empty && position > 0 ? VIEW_TYPE_EMPTY : (position == 0 ? VIEW_TYPE_INFO : VIEW_TYPE_ITEM);
    }

    private static final int VIEW_TYPE_EMPTY = -1;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_INFO = 1;

    @Override
    public ArrayList<BaseItem> getItems() {
        return items;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // This only swaps the header item. The redraw comes from the caller's
        // notifyItemChanged(0).
        items.set(0,userInfo);
    }
}
