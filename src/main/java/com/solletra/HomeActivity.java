package com.solletra;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.solletra.core.BaseActivity;
import com.solletra.core.Route;
import com.solletra.live.LiveActivity;
import com.solletra.messenger.core.inbox.InboxData;
import com.solletra.profile.other.OtherProfileFragment;
import com.solletra.sync.NotificationService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Hosts four tabs in a ViewPager with a bottom navigation bar: feed 0, explore 1, search 2,
 * profile 3. It keeps a visit-order list of tabs so back navigation can return to earlier tabs.
 */
public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.pager)
    ViewPager pager;

    @BindView(R.id.feed_tab)
    ImageButton feedTab;
    @BindView(R.id.explore_tab)
    ImageButton exploreTab;
    @BindView(R.id.search_tab)
    ImageButton searchTab;
    @BindView(R.id.profile_tab)
    ImageButton profileTab;
    @BindView(R.id.bottom_navigation)
    RelativeLayout bottomNavigation;

    @BindView(R.id.unread_message_count_text)
    TextView unreadMessageCountTextView;

    private BroadcastReceiver receiver;

    private HomeFragmentAdapter fragmentAdapter;
    /**
     * Tab ids in visit order, each id at most once, with the current tab last. Visiting 0, 2, 0
     * leaves [2, 0], so back from feed goes to search.
     */
    private List<Integer> order = new ArrayList<>(3);
    private Intent intentToManage;
    private boolean ignoreBroadcast;
    /**
     * Last tab chosen through updateStack. It is saved and restored under the "index" key.
     */
    private Integer index;
    private boolean handleNewIntent;
    private View rootView;
    private Route route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        AsalamApplication asalamApplication = (AsalamApplication) getApplication();
        boolean isGoPro = asalamApplication.isGoPro();
        if (isGoPro) {
            asalamApplication.openGoProActivity();
        }
        // The server's notification settings, into the keys the settings screen reads
        startService(new Intent(this, NotificationService.class));


        if (savedInstanceState != null)
            index = savedInstanceState.getInt("index");
        fragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        rootView = getWindow().getDecorView().getRootView();


        // Hide the bottom navigation while the soft keyboard takes up more than a third of the screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getHeight();
                // Height the soft keyboard covers. A 1920 px root with a 1000 px visible frame
                // gives 920, which exceeds 640, so the bar is hidden.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > screenHeight / 3) {
                    bottomNavigation.setVisibility(View.GONE);
                } else {
                    bottomNavigation.setVisibility(View.VISIBLE);
                }
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered only for these two actions (see initReceivers).
                switch (intent.getAction()) {
                    case "HOME_RELOAD":
                        reload();
                        break;
                    case "UPDATE_INBOX_MESSAGE":
                        updateInboxMessage();
                        break;
                }

            }
        };

        // Recreated from saved state: the adapter is attached and the saved tab is re-selected.
        if (savedInstanceState != null) {
            pager.setAdapter(fragmentAdapter);
            pager.addOnPageChangeListener(this);
            pager.setOffscreenPageLimit(1);
            updateNavigationIcon(index);
            updateStack(index);

        } else {
            pager.setOffscreenPageLimit(1);
            updateNavigationIcon(0);

            // Launched with an action: the ROUTE extra picks the tab, and the action picks the
            // fragment that tab opens with. setFragment must run before initAdapter so the page is
            // built with the replaced class and extras.
            if (getIntent() != null && getIntent().getAction() != null) {

                Intent intent = getIntent();

                route = intent.getParcelableExtra("ROUTE");
                openInnerFragment(intent.getAction(), route);
                if (route != null)
                    fragmentAdapter.setFragment(intent.getAction(), route, intent.getExtras());
                initAdapter();
                pager.setCurrentItem(route != null ? route.getTabId() : 0);
            } else {
                initAdapter();
                updateStack(0);
            }

            handleNewIntent = true;
            GoProDialog.maybeOpen(this);

        }
    }

    /**
     * Opens another user's profile on top of the current tab. The intent's extras become the
     * profile's arguments, with a ROUTE for the current tab added, so the intent must carry
     * extras.
     */
    private void initSubPage(Intent data){
        final int currentItem = pager.getCurrentItem();

        OtherProfileFragment profileFragment = new OtherProfileFragment();

        Route route = new Route(currentItem);
        Bundle extra = data.getExtras();
        extra.putParcelable("ROUTE", route);
        profileFragment.setArguments(extra);

        fragmentAdapter.openAnimated(profileFragment, route);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The intent is only stored here. onResume handles it, so the fragment transaction runs
        // while the activity is resumed.
        intentToManage = intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every top-level fragment so the one that made the request can
        // handle it. Null entries in the list are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initAdapter() {
        pager.setAdapter(fragmentAdapter);
        pager.addOnPageChangeListener(this);
    }

    private void updateInboxMessage() {
        InboxData chatData = new InboxData(this);
        int count = chatData.getUnreadCount();
        if (count > 0) {
            unreadMessageCountTextView.setText(String.valueOf(count));
            unreadMessageCountTextView.setVisibility(View.VISIBLE);
        } else
            unreadMessageCountTextView.setVisibility(View.GONE);
    }

    /**
     * A HOME_RELOAD closes this screen unless ignoreBroadcast is set. In that case it clears the
     * activity's fragment back stack instead.
     */
    private void reload() {
        if (!ignoreBroadcast) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack is asynchronous, so the count stays fixed during the loop and one pop
            // is queued per entry.
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
        }
    }

    private void openInnerFragment(String open, Route route) {
        this.route = route;

        if (route != null)
            pager.setCurrentItem(route.getTabId());
        else
            pager.setCurrentItem(0);

    }


    /**
     * Stores the current tab under "index", which onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putInt("index", index);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (index != null)
            outState.putInt("index", index);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        index = savedInstanceState.getInt("index");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, so no menu item is consumed here.
        return false;
    }

    @OnClick(R.id.live)
    public void openLive(View view) {
        openLiveWindow();
    }

    private void openLiveWindow() {

        checkForPermission();
    }

    /**
     * With camera and audio granted, location is requested at most once, tracked by ASKED_FOR_LOCATION in
     * the "USER" preferences. After that, LiveActivity starts whether or not location was granted.
     * Without camera or audio, the missing permissions are requested together.
     */
    private void checkForPermission() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            SharedPreferences sharedPref = getSharedPreferences("USER", Context.MODE_PRIVATE);

            boolean askedForLocation = sharedPref.getBoolean("ASKED_FOR_LOCATION", false);
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && !askedForLocation) {
                Timber.w("permission not granted  request!");
                sharedPref.edit().putBoolean("ASKED_FOR_LOCATION", true).apply();
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 201);
            } else {
                Intent intent = new Intent(this, LiveActivity.class);

                startActivity(intent);
            }

        } else
            askForCameraPermission();

    }

    /**
     * Request 200 comes from askForCameraPermission and 201 from the location-only request. Both
     * retry opening live only if camera and audio are now granted. The retry passes through
     * checkForPermission, where ASKED_FOR_LOCATION prevents a second location prompt.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == 200 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            openLiveWindow();
        }
        if (requestCode == 201 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            openLiveWindow();
        }

    }

    /**
     * Requests only the permissions still missing. Marking ASKED_FOR_LOCATION here keeps
     * checkForPermission from asking for location again. If nothing is missing, opening live is
     * retried.
     */
    private void askForCameraPermission() {
        List<String> permissions = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            SharedPreferences sharedPref = getSharedPreferences("USER", Context.MODE_PRIVATE);

            sharedPref.edit().putBoolean("ASKED_FOR_LOCATION", true).apply();
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 200);

        } else
            openLiveWindow();
    }

    private void selectSearchIcon() {
        updateIcons();
        searchTab.setImageResource(R.drawable.bottom_nav_search_active);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handleNewIntent = false;
        // Registered in onResume and removed here, so broadcasts arrive only while the activity is
        // resumed.
        if (receiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleNewIntent = true;

        if (intentToManage != null) {

            // Dismisses the notification named by notify_id before the profile opens.
            if (intentToManage.hasExtra("notify_id")) {
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.cancel(intentToManage.getIntExtra("notify_id", 0));
            }
            initSubPage(intentToManage);
            // Cleared so each new intent opens its profile only once.
            intentToManage = null;
        }

        initReceivers();
    }

    private void initReceivers() {

        // The same receiver is registered under two filters. The single unregister call in onPause
        // removes both.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                receiver, new IntentFilter("HOME_RELOAD"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                receiver, new IntentFilter("UPDATE_INBOX_MESSAGE"));


    }


    @OnClick(R.id.feed_tab)
    public void openFeed(View view) {
        updateStack(0);
    }

    @OnClick(R.id.profile_tab)
    public void openProfile(View v) {
        updateStack(3);
    }

    /**
     * Ids outside 0–3 leave the icons unchanged.
     */
    private void updateNavigationIcon(int id) {
        switch (id) {
            case 0:
                selectFeedIcon();
                break;
            case 1:
                selectExploreIcon();
                break;
            case 2:
                selectSearchIcon();
                break;
            case 3:
                selectProfileIcon();

        }


    }

    private void selectExploreIcon() {
        updateIcons();
        exploreTab.setImageResource(R.drawable.bottom_nav_explore_active);
    }

    private void selectFeedIcon() {
        updateIcons();
        feedTab.setImageResource(R.drawable.bottom_nav_feed_active);
    }

    /**
     * Resets all four icons to inactive so each select method leaves exactly one active.
     */
    private void updateIcons() {
        feedTab.setImageResource(R.drawable.bottom_nav_feed_inactive);
        exploreTab.setImageResource(R.drawable.bottom_nav_explore_inactive);
        searchTab.setImageResource(R.drawable.bottom_nav_search_inactive);
        profileTab.setImageResource(R.drawable.bottom_nav_profile_inactive);
    }


    @OnClick(R.id.explore_tab)
    public void openChannelList(View v) {
        updateStack(1);
    }


    @OnClick(R.id.search_tab)
    public void openSearchList(View v) {
        updateStack(2);
    }

    /**
     * Returning true consumes the long press, so no click fires after it.
     */
    @OnLongClick(R.id.search_tab)
    public boolean searchTabLongClick(View v) {
        return true;
    }


    private void selectProfileIcon() {
        updateIcons();
        profileTab.setImageResource(R.drawable.bottom_nav_profile_active);
    }

    /**
     * Moves id to the end of order. Because id is an Integer, remove(Object) deletes the value
     * rather than an element at that position. Choosing the tab already shown calls onSecondClick
     * on its page instead of switching tabs.
     */
    private void updateStack(Integer id) {
        if (order.indexOf(id) != -1) {
            order.remove(id);
        }
        index = id;
        order.add(id);

        fragmentAdapter.setSelected(id);

        if (pager.getCurrentItem() != id) {
            pager.setCurrentItem(id, false);
        } else if (fragmentAdapter.getCurrentFragment() != null) {
            fragmentAdapter.getCurrentFragment().onSecondClick();
        }
    }

    /**
     * Back first pops the current tab's inner stack while it holds more than one entry. Next it
     * returns to the previously visited tab, and finally it closes the screen.
     */
    @Override
    public void onBackPressed() {

        Fragment item = fragmentAdapter.getCurrentFragment();
        FragmentManager fm = item.getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else if (order.size() > 1) {
            // Ids are unique in order, so removing by value drops the last entry.
            order.remove(order.get(order.size() - 1));
            Integer index = order.get(order.size() - 1);
            pager.setCurrentItem(index, false);
        } else {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs for swipes and back navigation as well as taps. It updates visibility and the icon but
     * leaves order and index untouched.
     */
    @Override
    public void onPageSelected(int position) {
        fragmentAdapter.setSelected(position);

        updateNavigationIcon(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(com.solletra.core.R.anim.hold_reverse, R.anim.slide_complete_down);

    }
}
