package com.solletra.core;

import android.content.Context;
import android.content.Intent;

public class DebateManager {

    /**
     * startActivity throws ActivityNotFoundException if nothing handles START_DEBATE in the
     * com.solletra category.
     */
    public static void open(Context context, long idMedia) {
        Intent intent = new Intent("START_DEBATE");
        intent.addCategory("com.solletra");

        intent.putExtra("ID", idMedia);
        context.startActivity(intent);
    }
}
