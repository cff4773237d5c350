/*
 * Tests the paging in RecyclerViewViewModel through ListModel, whose adapter gives 10 rows, each
 * 40 px tall. In a list 100 px high, that makes 400 px of content, and scrolling stops at 300 px.
 * Every value that load emits has its offset recorded by a TestObserver, and isLoading is checked
 * after each step. The second test counts the change callbacks on isLoading.
 */
package com.solletra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.databinding.Observable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The paging the lists (explore, search, profiles, tags) rest on: scrolling to the end of the list
 * asks for the next page once, a failed page is asked for again, and a refresh restarts at 0.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewViewModelTest {

    @Test
    public void scrollingToTheEndAsksForTheNextPageOnceAtATime() {
        ListModel viewModel = new ListModel();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        viewModel.setupRecyclerView(list);
        // A fixed 100 by 100 size plus a layout pass gives the list rows to scroll through;
        // without them scrollBy has nothing to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        // the first page of 10 is shown, so the next one starts at 10
        viewModel.pagination.setOffset(10);
        TestObserver<Integer> offsets = new TestObserver<>();
        // Each emitted page is mapped to its offset, so the values can be checked as plain
        // integers.
        viewModel.load.map(p -> p.getOffset()).subscribe(offsets);

        // Scrolling to 100 px leaves 200 px before the end, and the test expects no request yet.
        list.scrollBy(0, 100);
        offsets.assertValues();
        // The 1000 px scroll is clamped at 300 px, the end, which gives the one request at offset
        // 10.
        list.scrollBy(0, 1000);
        offsets.assertValues(10);
        assertTrue(viewModel.isLoading.get());

        // isLoading is still true here, so reaching the end again does not add a second request.
        list.scrollBy(0, -50);
        list.scrollBy(0, 1000);
        offsets.assertValues(10);

        // fail() clears isLoading, so the next time the list reaches the end it asks for offset 10
        // again.
        viewModel.fail();
        assertFalse(viewModel.isLoading.get());
        list.scrollBy(0, -50);
        list.scrollBy(0, 1000);
        offsets.assertValues(10, 10);

        // A refresh asks for offset 0 even though offset 10 is still set.
        viewModel.onRefresh();
        offsets.assertValues(10, 10, 0);
    }

    @Test
    public void stopLoadingAlwaysTellsTheRefreshIndicator() {
        ListModel viewModel = new ListModel();
        final int[] changes = {0};
        viewModel.isLoading.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                changes[0]++;
            }
        });
        // a pull the list started on its own, with isLoading still false
        viewModel.stopLoading();
        assertEquals(1, changes[0]);
    }

    private static class ListModel extends RecyclerViewViewModel {
        ListModel() {
            super(null);
        }

        @Override
        protected RecyclerView.Adapter getAdapter() {
            return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View row = new View(parent.getContext());
                    // Each row is 40 px tall; with 10 rows the list's content is 400 px.
                    row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                    return new RecyclerView.ViewHolder(row) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 10;
                }
            };
        }

        @Override
        public RecyclerViewViewModelState getInstanceState() {
            return null;
        }
    }
}
