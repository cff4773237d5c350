package com.solletra.core;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Simple Paginator which loads more items when user is scrolling past half the way of displayed items
 * <p>
 * Observe the pagination in your fragment
 * This listener will notify to load more items using {@link com.solletra.core.SimplePaginator.PaginatorListener}
 */

public class SimplePaginator extends RecyclerView.OnScrollListener {

    private int mScrollPosition;

    private int offset, limit;

    private boolean inProcess;

    private SimplePaginator.PaginatorListener listener;

    private LinearLayoutManager manager;

    private Call<ResponseBody> call;

    /**
     * The no-argument constructor leaves limit at 0.
     */
    public SimplePaginator(int limit) {
        this.limit = limit;
    }

    public SimplePaginator() {
    }

    /**
     * Only offset is reset; an in-flight load stays marked in process.
     */
    public void refresh() {
        offset = 0;
    }

    public void setManager(LinearLayoutManager manager) {
        this.manager = manager;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public void updateOffset(int size) {
        offset += size;
    }

    public void watch(Call<ResponseBody> call) {
        this.call = call;
    }

    /**
     * Clears inProcess, so this must run after each load ends or loadMore never fires again.
     */
    public void unwatch() {
        this.call = null;
        inProcess = false;
    }

    public boolean inProcess() {
        return inProcess;
    }

    /**
     * setManager and setListener must be called before the first scroll.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int scrollPosition;

        // Get the position offset
        View child = recyclerView.getChildAt(0);
        if (child == null) {
            scrollPosition = 0;
        } else {
            // Subtract the top of the view from the viewport's height.
            scrollPosition = -child.getTop() + manager.getHeight();
        }

        // If the last visible item is past half of the items then tell the listener to fetch more data
        if (manager.findLastVisibleItemPosition() > manager.getItemCount() / 2
                && !inProcess) {
            // Overwrites any updateOffset total. For example, with 20 items a last visible
            // position of 11 passes the 10 threshold and offset becomes 20.
            offset = manager.getItemCount();
            listener.loadMore();
            inProcess = true;
        }
        mScrollPosition = scrollPosition;
    }

    /**
     * Main interface between paginator and fragment
     * Notifies when user has reached to the half of displayed scroll
     */
    public interface PaginatorListener {
        void loadMore();
    }

    public void setListener(PaginatorListener listener) {
        this.listener = listener;
    }
}
