// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served; the analytics service
// is not rebuilt): each logged event goes to the device log under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
