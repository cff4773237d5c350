/*
 * Reports a GoPro probe's result: success after a 200 reply, fail when the network is lost.
 */
package com.solletra.core.network;

public interface GoProManagerCallback {
     void success();

     void fail();
}
