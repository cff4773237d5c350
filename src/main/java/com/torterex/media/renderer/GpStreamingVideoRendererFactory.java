package com.torterex.media.renderer;

import android.content.Context;
import android.os.Handler;

public class GpStreamingVideoRendererFactory extends VideoRendererFactoryBase {

    public GpStreamingVideoRendererFactory(Context context) {
        // The no-argument Handler binds to the constructing thread's Looper, so this factory must
        // be built on a thread that has one.
        super(context, new Handler());
    }

}
