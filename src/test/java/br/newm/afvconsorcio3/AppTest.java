/*
 * Checks the app's native modules as JavaScript reaches them. Before each test a fresh
 * MainActivity is built and resumed, and the React application context is taken from the app's
 * host. Tests send calls through call(), which gathers whatever the callback hands back once the
 * main looper has drained. Results are checked against the activity's requested orientation and
 * the latest dialog. They are also checked against Robolectric's record of killed processes and,
 * for encryption, against a decryption with a private key read from a test resource.
 */
package br.newm.afvconsorcio3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.Base64;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/** The app's jobs, as JavaScript reaches them through the React Native bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ReactApplicationContext context;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        context = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactApplicationContext();
    }

    /**
     * Collects, in order, every value handed to the callback. The list stays empty when the call
     * hands nothing back. Idling the main looper before returning lets main-thread work finish
     * before callers assert.
     */
    private List<Object> call(String module, String method, Object... args) throws Exception {
        List<Object> handedBack = new ArrayList<>();
        context.callNativeMethod(module, method, args, values -> handedBack.addAll(List.of(values)));
        ShadowLooper.idleMainLooper();
        return handedBack;
    }

    @Test
    public void startShowsTheSplashAndRegistersTheModules() {
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertNotNull(context.getNativeModule("AppNativeModule"));
        assertNotNull(context.getNativeModule("SplashScreen"));
        assertNotNull(context.getNativeModule("UnicoCheckModule"));
        assertEquals(activity, context.getCurrentActivity());
    }

    @Test
    public void changeScreenOrientationTakesPortraitAndAnythingElseAsLandscape() throws Exception {
        call("AppNativeModule", "changeScreenOrientation", "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        call("AppNativeModule", "changeScreenOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The match is case-sensitive: "Portrait" is not "portrait", so it falls through to
        // landscape.
        call("AppNativeModule", "changeScreenOrientation", "Portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void changeScreenOrientationWithNoActivityInFrontDoesNothing() throws Exception {
        // Pausing leaves the activity built but no longer in front. The test expects the call then
        // to leave the orientation at its initial unspecified value.
        controller.pause();
        call("AppNativeModule", "changeScreenOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void generateDeviceIdIsBuiltFromTheAndroidIdAndStaysTheSame() throws Exception {
        // Concatenating with an empty string turns a null ANDROID_ID into the text "null", so the
        // expected hash can still be computed.
        String androidId = "" + Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        List<Object> first = call("AppNativeModule", "generateDeviceId");
        UUID id = UUID.fromString((String) first.get(0));
        // The int hash widens to long for the comparison, so the UUID's upper 64 bits must equal
        // the sign-extended hash.
        assertEquals(androidId.hashCode(), id.getMostSignificantBits());
        // A second call must hand back an equal list, showing the id stays the same across calls.
        assertEquals(first, call("AppNativeModule", "generateDeviceId"));
    }

    @Test
    public void rsaEncryptGivesWhatThePrivateKeyDecrypts() throws Exception {
        List<Object> result = call("AppNativeModule", "rsaEncrypt", "texto secreto");
        byte[] encrypted = Base64.decode((String) result.get(0), Base64.DEFAULT);
        // OAEP with SHA-256 for both the digest and MGF1 is what the test expects rsaEncrypt to
        // use. With any other parameters doFinal throws instead of returning the text.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey(), new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        assertEquals("texto secreto", new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));
    }

    @Test
    public void rsaEncryptRejectsTextLongerThanTheKeyTakes() throws Exception {
        // Too long an input is expected to hand back an error code and a message as the first two
        // values instead of throwing.
        List<Object> result = call("AppNativeModule", "rsaEncrypt", "x".repeat(191));
        assertEquals("IllegalStateException", result.get(0));
        assertEquals("RSA encryption failed", result.get(1));
    }

    @Test
    public void splashScreenHidesAndShowsAgain() throws Exception {
        Dialog first = ShadowDialog.getLatestDialog();
        call("SplashScreen", "hide");
        assertFalse(first.isShowing());
        call("SplashScreen", "show");
        // Reads the latest dialog again rather than the first, so the check holds whether show
        // reopens that dialog or builds a new one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shutDownKillsTheProcess() throws Exception {
        call("AppNativeModule", "shutDown");
        // Robolectric records the kill instead of ending the test JVM, which lets this assertion
        // run.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static PrivateKey privateKey() throws Exception {
        try (InputStream in = AppTest.class.getResourceAsStream("/afv_rsa_private.pem")) {
            // Strips the BEGIN and END marker lines and all whitespace, leaving the Base64 body of
            // a PKCS#8 key.
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(pem)));
        }
    }
}
