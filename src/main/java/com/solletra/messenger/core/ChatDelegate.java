/*
 * Contract the host application fulfils so ChatManager can hook activity lifecycle, report
 * foreground and background, and reach a context.
 */
package com.solletra.messenger.core;

import android.content.Context;

public interface ChatDelegate {
    void registerActivityLifecycleCallbacks(ChatManager chatManager);

    void foreground();

    void background();
    
    Context getApplicationContext();
}
