package com.solletra;

import android.content.Context;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.ViewModel;
import com.solletra.profile.ProfileNavigation;

import io.reactivex.subjects.PublishSubject;

/**
 * View model of a paged list of videos, users or tags fetched from the backend. Subclasses add each
 * page that arrives to their adapter after calling add here.
 */
public abstract class RecyclerViewVideoModel extends RecyclerViewViewModel {

    /** The application context, so the view model holds no activity. */
    protected final Context appContext;
    /** Screens the list asks its fragment to open (followers, following). */
    public final PublishSubject<ProfileNavigation> navigation = PublishSubject.create();

    private boolean openProfileLink = true;

    protected RecyclerViewVideoModel(Context context, ViewModel.State savedInstanceState) {
        super(savedInstanceState);
        appContext = context;
    }

    /** A page arrived: the request is over. */
    public void add(BaseItem[] result) {
        stopLoading();
    }

    /**
     * Whether the authors shown in the list link to their profiles; a profile's own list turns it
     * off, since every video there is by the user already shown.
     */
    public void setOpenProfileLink(boolean openProfileLink) {
        this.openProfileLink = openProfileLink;
    }
}
