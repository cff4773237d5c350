/*
 * Runs the app with no input. It starts BackendCalls, builds the launcher, and then builds each
 * activity the current screen starts, until a screen starts none or starts an intent without a
 * component. It prints the class of the last screen and its visible non-empty texts, then draws
 * that screen's decor view into target/screen.png. NATIVE graphics mode is what makes draw produce
 * real pixels.
 */
package com.solletra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the backend stand-in, then the app from its launcher TempMainActivity, driving
 * nothing. Prints the screen the app lands on and its visible texts, and saves the window as
 * target/screen.png. Run by name only (mvn test -Dtest=Start); not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        // Called inside the test, since this class has no @BeforeClass.
        BackendCalls.start();
        Activity screen = Robolectric.buildActivity(TempMainActivity.class).setup().get();
        // Passes the launcher's 300 ms delay so its routing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // follow the screens the app opens by itself
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null && next.getComponent() != null;
             next = shadowOf(screen).getNextStartedActivity()) {
            // Each screen is built from the intent it was started with, so it gets the same
            // extras.
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Gives each new screen a second of looper time to start the next one on its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View window = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(window);

        // Math.max keeps both sizes at least 1, because createBitmap rejects a width or height of
        // 0 from a window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A missing class is wrapped in an unchecked exception, so the test fails with it.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no part on screen, is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
