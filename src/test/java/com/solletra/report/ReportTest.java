/*
 * Opens a published video in the player and reports it from the info page's menu against a live
 * backend. openReport opens the menu, checks that its first item is Report, taps it and returns
 * the report sheet that appears. The test first cancels one sheet, then reports as spam from a
 * second one and checks the backend refuses a repeat report. Videos.playable and Videos.close wrap
 * each test.
 */
package com.solletra.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.player.PlayerActivity;
import com.solletra.player.Videos;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player info page's menu reports the video. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Holds the viewer's stored login and supplies strings for assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        BackendCalls.start();
    }

    @Before
    public void playable() {
        // Runs before each test so the player can open a video.
        Videos.playable();
    }

    @After
    public void close() {
        Videos.close();
    }

    @Test
    public void theMenuReportsTheVideoOnce() throws Exception {
        User owner = BackendCalls.signUp("poster");
        User viewer = BackendCalls.signUp("reporter");
        // The viewer is stored as the device's user, so the report is sent on their behalf.
        new UserData(app).validate(app, viewer);
        long id = Videos.publish(owner, "spam here", "");
        PlayerActivity player = Videos.open(id, viewer);
        final TextView title = player.findViewById(R.id.title);
        // An empty title means the video's info has not loaded, so the menu is not used before it
        // has.
        Videos.until(() -> title.getText().length() > 0);

        // cancel closes the sheet, a reason sends the report and closes it
        final Dialog cancelled = openReport(player);
        cancelled.findViewById(R.id.cancel).performClick();
        Videos.until(() -> !cancelled.isShowing());
        Dialog sheet = openReport(player);
        sheet.findViewById(R.id.spam).performClick();
        // Choosing a reason closes the sheet at once, before the report's result arrives, and
        // shows the report_sent toast.
        assertFalse(sheet.isShowing());
        assertEquals(app.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        ReportService reports = ServiceBuilder.build(ReportService.class);
        // A second report by the same viewer with reason 1 must come back ALREADY_FLAGGED, which
        // shows the first report reached the backend.
        Videos.until(() -> "ALREADY_FLAGGED".equals(
                BackendCalls.call(reports.report(viewer.getHash(), id, 1), Error.class).getError()));
    }

    private static Dialog openReport(PlayerActivity player) throws Exception {
        // Saved so that, on a second call, the sheet left from the first call is not taken for the
        // new one.
        final Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.report), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        // Waits for a dialog that is neither the menu nor the one latest before the call; that
        // dialog is the report sheet.
        Videos.until(() -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }
}
