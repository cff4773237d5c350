package com.solletra;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Connects HomeActivity's fields and click handlers to views in the layout. The view fields are
 * kept so unbind can detach the listeners.
 */
public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  private View view2131886301;

  private View view2131886303;

  private View view2131886304;

  private View view2131886305;

  private View view2131886300;

  /**
   * Each required view throws if it is absent from source. The description string names the field
   * and method in that error.
   */
  public HomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.feed_tab, "field 'feedTab' and method 'openFeed'");
    target.feedTab = Utils.castView(view, R.id.feed_tab, "field 'feedTab'", ImageButton.class);
    view2131886301 = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the previous click has
    // been dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedParam) {
        target.openFeed(clickedParam);
      }
    });
    view = Utils.findRequiredView(source, R.id.explore_tab, "field 'exploreTab' and method 'openChannelList'");
    target.exploreTab = Utils.castView(view, R.id.explore_tab, "field 'exploreTab'", ImageButton.class);
    view2131886303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedParam) {
        target.openChannelList(clickedParam);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_tab, "field 'searchTab', method 'openSearchList', and method 'searchTabLongClick'");
    target.searchTab = Utils.castView(view, R.id.search_tab, "field 'searchTab'", ImageButton.class);
    view2131886304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedParam) {
        target.openSearchList(clickedParam);
      }
    });
    // The long click is not debounced, and the handler's return value decides whether it is
    // consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedParam) {
        return target.searchTabLongClick(clickedParam);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_tab, "field 'profileTab' and method 'openProfile'");
    target.profileTab = Utils.castView(view, R.id.profile_tab, "field 'profileTab'", ImageButton.class);
    view2131886305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedParam) {
        target.openProfile(clickedParam);
      }
    });
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", RelativeLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.unreadMessageCountTextView = Utils.findRequiredViewAsType(source, R.id.unread_message_count_text, "field 'unreadMessageCountTextView'", TextView.class);
    // The live button has a click handler only, with no field.
    view = Utils.findRequiredView(source, R.id.live, "method 'openLive'");
    view2131886300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedParam) {
        target.openLive(clickedParam);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.feedTab = null;
    target.exploreTab = null;
    target.searchTab = null;
    target.profileTab = null;
    target.bottomNavigation = null;
    target.pager = null;
    target.unreadMessageCountTextView = null;

    // Detaching the listeners drops the anonymous handlers' references to the activity.
    view2131886301.setOnClickListener(null);
    view2131886301 = null;
    view2131886303.setOnClickListener(null);
    view2131886303 = null;
    view2131886304.setOnClickListener(null);
    view2131886304.setOnLongClickListener(null);
    view2131886304 = null;
    view2131886305.setOnClickListener(null);
    view2131886305 = null;
    view2131886300.setOnClickListener(null);
    view2131886300 = null;

    this.target = null;
  }
}
