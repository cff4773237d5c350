/*
 * Holds the items behind RecyclerView rows and keeps one item per getId. add and append replace an
 * item whose id is already present, at its index. Otherwise add inserts at the end and append at
 * the front, and addAll merges an array the same way. Each change goes through the matching notify
 * call so only the affected rows update. Each constructor takes its inflater from the activity, or
 * from the fragment's activity.
 */
package com.solletra.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseAdapter<T extends BaseItem> extends RecyclerView.Adapter {

    protected final List<T> data;
    protected final LayoutInflater inflater;
    protected Activity activity;
    protected BaseFragment fragment;

    protected BaseAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        data = new ArrayList<>(5);
        // The fragment must be attached here, since getActivity() supplies the context.
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected BaseAdapter(Activity activity) {
        this.activity = activity;
        data = new ArrayList<>(5);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addAll(T[] data) {
        if (data != null) {
            int sizeBefore = this.data.size();

            // Into an empty list the array is copied as is, with no id check, so duplicate ids
            // within it are kept.
            if (this.data.isEmpty()) {
                Collections.addAll(this.data, data);
            }
            else {
                // replace items with the same id in place, append the others
                for (T item : data) {
                    for (T dataItem : this.data) {
                        if (dataItem.getId().equals(item.getId())) {
                            int index = this.data.indexOf(dataItem);
                            this.data.remove(index);
                            this.data.add(index, item);
                            notifyItemChanged(index);
                            // Marks the item as merged so it is not appended below. The break
                            // leaves the for-each right after the remove and add, before the
                            // iterator runs again over the changed list.
                            item = null;
                            break;
                        }
                    }

                    if (item == null)
                        continue;
                    this.data.add(item);
                }
            }

            // Replaced rows are notified above, the appended tail here: with 3 stored items and an
            // array of 2 matches plus 1 new item, the range is start 3, count 1.
            notifyItemRangeInserted(sizeBefore, this.data.size() - sizeBefore);
        }
    }

    public void add(T message) {
        // Matching is by getId, not by equals, which compares uniqueId.
        for (T thisOne : data) {
            if (thisOne.getId().equals(message.getId())) {
                int idx = data.indexOf(thisOne);
                data.remove(idx);
                data.add(idx, message);
                notifyItemChanged(idx);
                return;
            }
        }
        data.add(message);
        notifyItemInserted(data.size() - 1);
    }


    public T get(int position) {
        return data.get(position);
    }

    /**
     * Clears without notifying, so callers follow it with their own notify or use
     * removeAllAndNotify.
     */
    public void removeAll() {
        data.clear();
    }

    public void append(T item) {

        for (T thisOne : data) {
            if (thisOne.getId().equals(item.getId())) {
                int index = data.indexOf(thisOne);
                data.remove(index);
                data.add(index, item);
                notifyItemChanged(index);
                return;
            }
        }

        // New items go to the top, so the most recently appended item is row 0.
        data.add(0, item);
        notifyItemInserted(0);
    }

    public void removeAllAndNotify() {
        removeAll();
        notifyDataSetChanged();
    }
}
