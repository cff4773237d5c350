/*
 * Signs in with each social provider without running the provider's own sign-in screen. Each test
 * either places the token where the SDK would leave it or feeds the result intent the login screen
 * expects, taps the provider's button, and hands off to landsHome. landsHome checks that
 * HomeActivity starts with the stored user's hash and that the account type names the provider.
 * Tokens include System.nanoTime() so they differ between runs. PlayServicesOnDevice is installed
 * as a shadow and com.google.android.gms.common is instrumented, so Play services checks hit that
 * shadow.
 */
package com.solletra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.solletra.PlayServicesOnDevice;
import com.solletra.HomeActivity;
import com.solletra.MainActivity;
import com.solletra.R;
import com.solletra.Waits;
import com.solletra.BackendCalls;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.registration.RegistrationActivity;
import com.vk.sdk.VKServiceActivity;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each provider's token (handed over here as its SDK would after its own sign-in screen) is
 * exchanged at body/fresh/{provider}/auth, and the new account lands on home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesOnDevice.class, instrumentedPackages = "com.google.android.gms.common")
public class SocialSignInTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void facebookTokenOfTheSdkIsExchanged() {
        // The current token is set before the fb tap, so the login screen can read it instead of
        // opening a login screen.
        AccessToken.setCurrentAccessToken(new AccessToken("fb" + System.nanoTime(), FacebookSdk.getApplicationId(),
                "1", null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fb).performClick();
        landsHome(main, "facebook");
    }

    @Test
    public void googleIdTokenOfTheSignInResultIsExchanged() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gl).performClick();
        // The gl tap starts the sign-in hub for a result; only its intent is kept, and the hub
        // itself never runs.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // zaa builds the account from JSON: tokenId is unique per run, and expirationTime is in
        // seconds, one hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"g" + System.nanoTime()
                + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[]}");
        // receiveResult hands the account to MainActivity under the googleSignInAccount extra, as
        // the result of the intent it started.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        landsHome(main, "google");
    }

    /** From the sign-up form, whose activity hands the result on to the form's helper. */
    @Test
    public void vkTokenFromTheSdksScreenIsExchanged() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.vk).performClick();
        ShadowActivity.IntentForResult login = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());

        // The VK service activity does run, given token data as key=value pairs joined by &; it
        // then finishes with its own result.
        VKServiceActivity vkScreen = Robolectric.buildActivity(VKServiceActivity.class, login.intent).setup().get();
        vkScreen.onActivityResultPublic(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("extra-token-data", "access_token=vk" + System.nanoTime() + "&expires_in=0&user_id=1"));
        assertTrue(vkScreen.isFinishing());
        // That result code and intent are passed on to the registration activity, as the system
        // would do once the VK screen finishes.
        shadowOf(registration).receiveResult(login.intent, shadowOf(vkScreen).getResultCode(), shadowOf(vkScreen).getResultIntent());
        landsHome(registration, "vk");
    }

    @Test
    public void twitterSessionIsExchangedWithItsEchoHeader() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is prepared before the tw tap; landsHome expects the twitter account type.
        main.findViewById(R.id.tw).performClick();
        landsHome(main, "twitter");
    }

    /**
     * Waits.started supplies the HomeActivity intent. The user read from UserData must carry the
     * provider's account type and the hash sent in the hash extra, and the sign-in activity must
     * be finishing.
     */
    private static void landsHome(Activity activity, String accountType) {
        Intent home = Waits.started(activity, HomeActivity.class);
        User user = new UserData(activity).getUser();
        assertEquals(accountType, user.getAccountType());
        assertEquals(user.getHash(), home.getStringExtra("hash"));
        assertTrue(activity.isFinishing());
    }
}
