package com.torterex.media.renderer;

import android.content.Context;
import android.os.Handler;

import com.torterex.media.player.contract.IVideoRendererFactory;

/**
 * Base of the preview's video renderer factories: keeps the context and the handler on which
 * renderer events are delivered.
 */
public class VideoRendererFactoryBase implements IVideoRendererFactory {

    protected final Context mContext;
    protected final Handler mEventHandler;

    public VideoRendererFactoryBase(Context context, Handler eventHandler) {
        mContext = context;
        mEventHandler = eventHandler;
    }
}
