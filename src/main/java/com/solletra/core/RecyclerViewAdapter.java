/*
 * Base RecyclerView adapter that keeps an in-memory item list, which subclasses render through
 * ItemViewHolder. The holder passes each item to an ItemViewModel and flushes pending
 * data-binding. Items arrive through setItems or one of two addItems merges, which replace an
 * entry with a matching getId() in place, append the rest and send change notifications. The empty
 * flag records whether a load returned nothing.
 */
package com.solletra.core;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerViewAdapter<T extends BaseItem> extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder<T>> {

    /**
     * getItems() hands out this same list, so changes made through it send no notifications.
     */
    protected final ArrayList<T> items = new ArrayList<>(2);

    protected boolean empty;

    protected RecyclerViewAdapter() {

    }

    @Override
    public final void onBindViewHolder(ItemViewHolder<T> holder, int position) {
        // Positions past the end of the list are skipped without binding.
        if (items.size() > position) {
            holder.setItem(items.get(position));
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<T> holder, int position, List<Object> payloads) {
        if (items.size() > position) {
            holder.setItem(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(Collection<T> versions) {
        // Appends to the existing items without checking ids, unlike addItems.
        this.items.addAll(versions);
        notifyDataSetChanged();
    }

    public void addItems(T[] tList, Pagination paginator) {
        int prevSize = items.size();

        if (tList.length > 0) {
            empty = false;
        }

        // First page: keep only the first item
        if (paginator.getOffset() == 0) {
            int count = items.size();
            for (int i = count - 1; i > 0; i--) {
                items.remove(i);
            }

            notifyItemRangeRemoved(1, count - 1);
            prevSize = items.size();
        }

        // Only takes this path when the batch is empty and the flag is still set, meaning no data
        // at all; it refreshes everything.
        if (tList.length == 0 && empty) {
            notifyDataSetChanged();
        } else {
            for (T item : tList) {
                boolean found = false;
                for (T it : items) {
                    if (it.getId().equals(item.getId())) {
                        int indexOf = items.indexOf(it);
                        // The replacement takes over the existing entry's unique id, so the
                        // matched row keeps it.
                        item.setUniqueId(it.getUniqueId());
                        items.set(indexOf, item);
                        notifyItemChanged(indexOf);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                notifyDataSetChanged();
            } else {
                // Example: prevSize 1 and 4 items after the merge give notifyItemRangeInserted(1,
                // 3); replacements alone leave the size unchanged and add no insert notice.
                if (prevSize != items.size()) {
                    notifyItemRangeInserted(prevSize, items.size() - prevSize);
                }
            }
        }
    }

    public void addItems(List<T> tmpItem) {
        int prevSize = items.size();

        // Unlike the array overload, this one also sets the flag back to true when the batch is
        // empty.
        empty = tmpItem.isEmpty();
        for (T item : tmpItem) {
            boolean found = false;
            for (T it : items) {
                if (it.getId().equals(item.getId())) {
                    int indexOf = items.indexOf(it);
                    items.set(indexOf, item);
                    found = true;
                    notifyItemChanged(indexOf);
                    break;
                }
            }
            if (!found) {
                items.add(item);
            }
        }

        // Rebinds every row whatever the per-item notifications above reported.
        notifyDataSetChanged();
        notifyItemRangeChanged(prevSize, items.size());
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public static class ItemViewHolder<T> extends RecyclerView.ViewHolder {

        private final ViewDataBinding binding;
        protected final ItemViewModel viewModel;

        public ItemViewHolder(View view, ViewDataBinding binding, ItemViewModel viewModel) {
            super(view);
            this.binding = binding;
            this.viewModel = viewModel;
        }

        /**
         * A null item skips the view model update, but pending bindings are still executed.
         */
        void setItem(T item) {
            if (viewModel != null && item != null) {
                viewModel.setItem(item);
            }
            if (binding != null) {
                binding.executePendingBindings();
            }
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
