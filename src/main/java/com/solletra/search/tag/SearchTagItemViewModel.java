/*
 * Row view model for one tag: the adapter sets its delegate, setItem stores the bound TagItem, and
 * openTag passes that tag to the delegate.
 */
package com.solletra.search.tag;

import android.databinding.ObservableField;

import com.solletra.core.ItemViewModel;
import com.solletra.core.TagItem;

public class SearchTagItemViewModel extends ItemViewModel {

    public final ObservableField<TagItem> tag = new ObservableField<>(null);

    public TagDelegate delegate;

    SearchTagItemViewModel() {
    }

    public void openTag() {
        delegate.openTag(tag.get());
    }

    @Override
    public void setItem(Object item) {
        tag.set((TagItem) item);
        // ObservableField.set skips notification when the same instance is set again, so this call
        // forces a rebind when a reused row gets the same tag.
        tag.notifyChange();
    }

    interface TagDelegate {
        void openTag(TagItem tag);
    }
}
