package com.solletra;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes the app: started in a cleared task, it is the only activity left and finishes at once.
 */
public class FinishActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
