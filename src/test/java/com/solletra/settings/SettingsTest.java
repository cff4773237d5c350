/*
 * Tests the settings reached from the own profile. They cover the main list and what each entry
 * opens, the profile editor's avatar upload and field checks, password change, the language list,
 * and the notification switches with their restore on a new install. Each test signs a user in
 * through signIn, which stores it with UserData so that screens built without extras find it. The
 * helpers run the main looper, poll conditions, find the preference fragment on top, tap a
 * preference row by its key and take the next started activity. screen opens SettingsActivity on
 * one fragment without headers.
 */
package com.solletra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.core.login.LoginService;
import com.solletra.live.BlockedUsersService;
import com.solletra.live.VoiceMessagePolicyService;
import com.solletra.sync.NotificationService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings that the own profile's settings button opens and what their screens save, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs once for the class, before any sign-up.
     */
    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    /**
     * The application context, through which the stored user and the preference files are read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Signs up on the server and stores the user locally. ProfileEditActivity and
     * PasswordChangeActivity are then built without an intent and still show this user.
     */
    private User signIn(String name) throws IOException {
        User user = BackendCalls.signUp(name);
        new UserData(context).validate(context, user);
        return user;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as posted callbacks and delivered server
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms. Each pass runs the looper and sleeps 10 ms so that background
        // work can post its result, and the final call checks the condition once more after the
        // loop ends.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("not in time", condition.call());
    }

    /** The preference screen the settings activity shows now. */
    private static Fragment shown(Activity activity) {
        // Pending transactions are run first, so that a fragment just added or popped is
        // reflected. The last fragment in the list is the one on top, and after a pop that is the
        // main list again.
        activity.getFragmentManager().executePendingTransactions();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** Taps the entry of the given key, as the preference list does. */
    private static void tap(Fragment screen, String key) {
        // PreferenceFragment shows its entries in the ListView with id android.R.id.list; each
        // adapter item is a Preference. The click passes no view and uses the position as the id.
        // The looper is then run so the click's effects happen, and a missing key fails the test.
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // started activities in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The usernames a settings user list shows once the server has answered. */
    private static String listed(Activity from, int listId) throws Exception {
        // Builds SettingsListActivity from the intent the caller just started and waits for the
        // adapter to hold items. A measure and a 480 by 800 layout are then needed, because a
        // RecyclerView creates no child views before layout. With one user listed, the result is
        // that user's name.
        SettingsListActivity host = Robolectric.buildActivity(SettingsListActivity.class,
                opened(from, SettingsListActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) host.findViewById(listId);
        until(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.username)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /** Every entry of the settings reached from the own profile opens its screen. */
    @Test
    public void profileSettingsButtonOpensEachEntry() throws Exception {
        User user = signIn("settings");
        User blocked = BackendCalls.signUp("blocked");
        User speaker = BackendCalls.signUp("speaker");
        // The "red" key carries the signed-in user's hash, so the block and the voice permission
        // are made by this user, and each list shows exactly one name.
        HashMap<String, String> params = new HashMap<>();
        params.put("red", user.getHash());
        ServiceBuilder.build(BlockedUsersService.class).block(blocked.getIdUser(), params).execute();
        ServiceBuilder.build(VoiceMessagePolicyService.class).allowVoice(speaker.getIdUser(), params).execute();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("hash", user.getHash())).setup().get();
        home.findViewById(com.solletra.R.id.profile_tab).performClick();
        idle();
        // The settings button is found by its content description, which must equal the
        // settings_title string; the first match is clicked.
        ArrayList<View> buttons = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(buttons, home.getString(R.string.settings_title),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        idle();
        // The settings activity is built from the intent that home started, so that the button's
        // target is tested.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened(home, SettingsActivity.class))
                .setup().get();
        Fragment main = shown(settings);

        // These three entries start activities of their own, and each opened call takes the intent
        // the tap just started.
        tap(main, "edit_profile");
        opened(settings, ProfileEditActivity.class);
        tap(main, "change_password");
        opened(settings, PasswordChangeActivity.class);
        tap(main, "logout");
        opened(settings, LogoutActivity.class);

        // the preference screens open in the settings activity itself, back (the pop) returns to the list
        tap(main, "notifications");
        assertTrue(shown(settings) instanceof NotificationSettingsFragment);
        // Popping returns to the main list, so the next tap reads its row from the main screen
        // again.
        settings.getFragmentManager().popBackStackImmediate();
        tap(shown(settings), "languages");
        assertTrue(shown(settings) instanceof PreferredLanguageSettingsFragment);
        settings.getFragmentManager().popBackStackImmediate();
        tap(shown(settings), "gopro");
        GoProSettingsFragment gopro = (GoProSettingsFragment) shown(settings);
        // The GoPro screen must show the write_settings_header_text string in its header view.
        assertEquals(settings.getString(R.string.write_settings_header_text), gopro.headerTextView.getText().toString());
        settings.getFragmentManager().popBackStackImmediate();
        assertTrue(shown(settings) instanceof SettingsFragment);

        // the user lists open in their own host
        tap(shown(settings), "blocked");
        assertEquals(blocked.getUsername(), listed(settings, R.id.users_recycler));
        tap(shown(settings), "voice");
        assertEquals(speaker.getUsername(), listed(settings, R.id.voice_list));
    }

    private static EditText field(Activity activity, int id) {
        // Casts the view with this id in the activity to EditText.
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void profileEditUploadsTheCroppedAvatarAndSavesTheInfo() throws Exception {
        User user = signIn("editor");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        // The editor starts with the stored user's name in the username field.
        assertEquals(user.getUsername(), field(edit, R.id.editText).getText().toString());

        // the avatar: picked from the gallery, cropped square, uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((View) edit.findViewById(R.id.imageView).getParent()).performClick();
        // A real 60 by 40 PNG is written to the cache directory so that a file Uri to it can come
        // back as the gallery's result.
        File picture = new File(context.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Delivering the gallery result makes the editor start the crop activity for a result,
        // which is taken next.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The cropper is built from the editor's crop intent. The second child of its content root
        // is clicked, and the cropper's own result code and intent are handed back to the editor.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The stored user's avatar stays empty until the upload finishes; it must then equal the
        // avatar the server returns for this user.
        until(() -> !new UserData(context).getUser().getAvatar().isEmpty());
        SettingsService service = ServiceBuilder.build(SettingsService.class);
        assertEquals(new UserData(context).getUser().getAvatar(),
                BackendCalls.call(service.userInfo(user.getIdUser(), user.getHash()), UserInfo.class).getAvatar());

        // the info, saved from the done action
        field(edit, R.id.about).setText("Films at dawn");
        // The done menu action saves and finishes the editor, and only after that is the server's
        // "about" value read back.
        shadowOf(edit).clickMenuItem(R.id.action_done);
        until(edit::isFinishing);
        assertEquals("Films at dawn",
                BackendCalls.call(service.userInfo(user.getIdUser(), user.getHash()), UserInfo.class).getAbout());
    }

    @Test
    public void profileEditRefusesTooLongFieldsAndATakenUsername() throws Exception {
        signIn("renamer");
        User other = BackendCalls.signUp("taken");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        EditText username = field(edit, R.id.editText);

        // A char array of 50 NULs, each replaced by 'a', gives a 50-character name. The error must
        // appear at once, with no server round trip, so 50 characters already count as too long.
        username.setText(new String(new char[50]).replace('\0', 'a'));
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertEquals(edit.getString(R.string.max_50), username.getError().toString());

        // A name that another account holds passes the local checks. Its error comes only after
        // the server answers, so the test waits for it, and the editor must stay open.
        username.setText(other.getUsername());
        shadowOf(edit).clickMenuItem(R.id.action_done);
        until(() -> username.getError() != null);
        assertEquals(edit.getString(R.string.username_exists), username.getError().toString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void passwordChangeChecksTheFieldsThenChanges() throws Exception {
        User user = signIn("password");
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        EditText old = field(change, R.id.oldpassword);
        EditText fresh = field(change, R.id.newpassword);
        EditText repeat = field(change, R.id.repeatpassword);
        View ok = change.findViewById(R.id.ok);

        // The new and repeated passwords differ, so the error goes on the repeat field.
        old.setText("secret");
        fresh.setText("secret2");
        repeat.setText("secret3");
        ok.performClick();
        idle();
        assertEquals(change.getString(R.string.not_equal), repeat.getError().toString());

        // Matching but too short, so the error goes on the new-password field.
        fresh.setText("abc");
        repeat.setText("abc");
        ok.performClick();
        idle();
        assertEquals(change.getString(R.string.error_invalid_password), fresh.getError().toString());

        // the server checks the old password
        old.setText("wrong1");
        fresh.setText("secret2");
        repeat.setText("secret2");
        ok.performClick();
        idle();
        until(() -> old.getError() != null);
        assertEquals(change.getString(R.string.error_incorrect_password), old.getError().toString());

        // Only the old password changes here; the new and repeated fields still hold "secret2".
        // After the screen finishes, logging in with "secret2" must return the same user id.
        old.setText("secret");
        ok.performClick();
        idle();
        until(change::isFinishing);
        LoginService login = ServiceBuilder.build(LoginService.class);
        assertEquals(user.getIdUser(), login.loginByEmail(user.getEmail(), "secret2").execute().body().getIdUser());
    }

    private static SettingsActivity screen(Class<?> fragment) {
        // Opens SettingsActivity on the given fragment alone, without the header list, so that
        // shown returns that fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void theLastPreferredLanguageStaysChecked() throws Exception {
        signIn("languages");
        PreferredLanguageSettingsFragment languages = (PreferredLanguageSettingsFragment) shown(
                screen(PreferredLanguageSettingsFragment.class));
        CheckBoxPreference english = (CheckBoxPreference) languages.findPreference("en");
        CheckBoxPreference french = (CheckBoxPreference) languages.findPreference("fr");

        // The first two taps leave "en" checked, since the only checked language cannot be
        // unchecked. Once "fr" is checked, a tap on "en" unchecks it.
        tap(languages, "en");
        assertTrue(english.isChecked());
        tap(languages, "en");
        assertTrue(english.isChecked());

        tap(languages, "fr");
        tap(languages, "en");
        assertFalse(english.isChecked());
        assertTrue(french.isChecked());
    }

    /**
     * The choices go to the server, also one made just before leaving; on a new install
     * NotificationService, started by home, brings them back and stops.
     */
    @Test
    public void notificationChoicesGoToTheServerAndComeBack() throws Exception {
        User user = signIn("notices");
        NotificationSettingsFragment notices = (NotificationSettingsFragment) shown(
                screen(NotificationSettingsFragment.class));
        // Each switch change is sent to the server, and each success shows a toast, so the test
        // waits for two.
        tap(notices, "mobile_live");
        tap(notices, "email_news");
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(context.getString(R.string.notifications_settings_changes_success), ShadowToast.getTextOfLatestToast());
        // a choice made just before leaving the screen: its answer comes to a fragment that is gone
        ActivityController<SettingsActivity> left = Robolectric.buildActivity(SettingsActivity.class,
                screen(NotificationSettingsFragment.class).getIntent()).setup();
        ((SwitchPreference) ((PreferenceFragment) shown(left.get())).findPreference("mobile_news")).setChecked(false);
        // The activity is destroyed right after "mobile_news" is switched off, so the answer
        // arrives after the fragment is gone; the restore below still has to bring back that
        // choice.
        left.pause().stop().destroy();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Clearing the default preferences gives the state of a new install. HomeActivity is only
        // created, and is expected to start NotificationService.
        preferences.edit().clear().commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("hash", user.getHash())).create().get();
        Intent started;
        // Each getNextStartedService call removes one intent, so the loop skips other services
        // until NotificationService's intent comes up.
        do {
            started = shadowOf(home).getNextStartedService();
        } while (!new ComponentName(context, NotificationService.class).equals(started.getComponent()));
        // Robolectric does not run started services by itself, so the service is created and given
        // one start command, with flags 0 and start id 1.
        NotificationService sync = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        // The restored "mobile_live" key shows that the server's choices were written, and then
        // the service must stop itself.
        until(() -> preferences.contains("mobile_live"));
        until(() -> shadowOf(sync).isStoppedBySelf());

        // A new screen reads the restored preferences: the three switches changed above come back
        // off, and the untouched "mobile_inbox" stays on.
        notices = (NotificationSettingsFragment) shown(screen(NotificationSettingsFragment.class));
        assertFalse(((SwitchPreference) notices.findPreference("mobile_live")).isChecked());
        assertFalse(((SwitchPreference) notices.findPreference("email_news")).isChecked());
        assertFalse(((SwitchPreference) notices.findPreference("mobile_news")).isChecked());
        assertTrue(((SwitchPreference) notices.findPreference("mobile_inbox")).isChecked());
    }
}
