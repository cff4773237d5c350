/*
 * Holds the state of the tag video list: the tag, its title, the latest page info and whether a
 * request is pending. The fragment listens to the follow and back subjects and the inherited load
 * stream, and it reports results through parse, fail and updateFollow. Each arriving page is
 * appended to the adapter, and the offset moves to the new item count. The instance state saves
 * these values, and the constructor either starts the first load or restores them.
 */
package com.solletra.tag;

import android.content.Context;
import android.databinding.ObservableField;

import com.solletra.FeedVideoViewModel;
import com.solletra.RecyclerViewVideoModel;
import com.solletra.core.BaseItem;
import com.solletra.core.Pagination;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.TagItem;
import com.solletra.core.ViewModel;

import io.reactivex.subjects.BehaviorSubject;

/**
 * ViewModel used for holding the tag videos list UI logic.
 *
 * Handles retrieving the next page of content to display in the recycler view.
 *
 */
public class TagViewModel extends RecyclerViewVideoModel{

    public String tag;
    public ObservableField<String> title = new ObservableField<> (null);
    public ObservableField<HashTagInfo> info = new ObservableField<>(null);
    /**
     * True while a page load or a follow change is pending. It starts true because a fresh model
     * requests its first page at once.
     */
    public ObservableField<Boolean> subscribing = new ObservableField<>(true);

    /**
     * Emits the current page info each time the user toggles follow, and the fragment then picks
     * follow or unfollow.
     */
    public BehaviorSubject<HashTagInfo> follow = BehaviorSubject.create();
    public BehaviorSubject<Boolean> back = BehaviorSubject.create();

    protected TagListVideoAdapter adapter;

    TagViewModel(Context context,
                 ViewModel.State savedInstanceState,
                 FeedVideoViewModel.CardDelegate delegate) {

        super(context, savedInstanceState);
        adapter = new TagListVideoAdapter(delegate);
        adapter.setHasStableIds(true);

        // Restore state if this ViewModel is being recreated
        if (savedInstanceState == null) {
            // A fresh screen asks for pages of 10 items and requests the first page straight away.
            pagination = new Pagination(10);
            load.onNext(pagination);
        } else {
            TagInfoState tagInfoState = (TagInfoState) savedInstanceState;
            pagination = tagInfoState.pagination;
            adapter.addItems(tagInfoState.videos);
            // No request is pending, unless no page had arrived yet: then the first is asked again.
            subscribing.set(tagInfoState.info == null);
            subscribing.notifyChange();
            info.set(tagInfoState.info);
            title.set(tagInfoState.title);
            // The tag is the title without its '#'.
            tag = tagInfoState.title.substring(1);
            if (tagInfoState.info == null) {
                load.onNext(pagination);
            }
        }
    }

    public void toggleFollow(){

        subscribing.set(true);
        // The emitted info is null if no page has arrived yet.
        follow.onNext(info.get());
    }

    @Override
    protected RecyclerViewAdapter<BaseItem> getAdapter() {

        return adapter;
    }

    @Override
    public TagInfoState getInstanceState() {

        return new TagInfoState(this);
    }

    /**
     * The title is the name with '#' in front. A restored model gets the tag back by dropping that
     * first character.
     */
    public void setTag(TagItem tag) {

        this.tag = tag.getName();
        title.set("#"+tag.getName());
        title.notifyChange();
    }

    public void parse(HashTagInfo result) {

        this.info.set(result);
        subscribing.set(false);
        add(result.getData());
    }

    @Override
    public void add(BaseItem[] result){

        // Example: after a first page of 10 items, the offset becomes 10, so the next request
        // sends off=10.
        super.add(result);
        adapter.addItems(result,pagination);
        pagination.setOffset(adapter.getItemCount());
    }

    /**
     * Changes the held HashTagInfo in place. set with the same instance raises no change, so
     * notifyChange is what updates the bound views.
     */
    void updateFollow(boolean follow) {

        subscribing.set(false);
        HashTagInfo hashTagInfo = info.get();
        hashTagInfo.setFollow(follow);
        info.set(hashTagInfo);
        info.notifyChange();
    }

    public void back() {

        back.onNext(true);
    }
}
