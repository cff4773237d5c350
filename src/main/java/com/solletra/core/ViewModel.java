package com.solletra.core;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * Base of the screens' view models. Bindings observe it; a fragment keeps it across recreation by
 * saving getInstanceState() and handing that state to the next view model it creates.
 */
public abstract class ViewModel extends BaseObservable {

    /**
     * savedInstanceState is what getInstanceState() gave before the screen was recreated, or null on
     * a fresh start. Subclasses read their own fields from it.
     */
    protected ViewModel(@Nullable State savedInstanceState) {
    }

    public State getInstanceState() {
        return new State(this);
    }

    /**
     * Parcelable snapshot of a view model. The base holds nothing of its own; subclasses write their
     * fields after calling super.writeToParcel and read them back in the same order.
     */
    public static class State implements Parcelable {

        protected State(ViewModel viewModel) {
        }

        protected State(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
