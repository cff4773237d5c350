package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

/**
 * The camera's media (photos and videos on its card); media commands go through the sender.
 */
public class GpMediaGateway {

    private final ICameraCommandSender mSender;

    public GpMediaGateway(ICameraCommandSender sender) {
        mSender = sender;
    }
}
