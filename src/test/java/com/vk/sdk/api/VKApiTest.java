/*
 * Builds a users.get request and a wall.post request with a message through VKApi. It checks their
 * method names and that the message parameter comes back unchanged; nothing is sent.
 */
package com.vk.sdk.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The requests LiveTuneFragment and AutoShareHelper build through the project's VKApi. */
@RunWith(RobolectricTestRunner.class)
public class VKApiTest {

    @Test
    public void buildsTheUserAndWallPostRequestsAsTheAppDoes() {
        VKRequest user = VKApi.users().get();
        assertEquals("users.get", user.methodName);

        VKRequest post = VKApi.wall().post(VKParameters.from(VKApiConst.MESSAGE, "I'm live: http://x/1"));
        assertEquals("wall.post", post.methodName);
        assertEquals("I'm live: http://x/1", post.getMethodParameters().get(VKApiConst.MESSAGE));
    }
}
