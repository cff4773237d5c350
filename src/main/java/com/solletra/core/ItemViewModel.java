/*
 * Base for row view models that receive one item through setItem.
 */
package com.solletra.core;

public abstract class ItemViewModel<ITEM_T> extends ViewModel {
    public ItemViewModel() {
        super(null);
    }

    public abstract void setItem(ITEM_T item);
}
