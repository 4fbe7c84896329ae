/*
 * Derives a device identifier and encrypts strings with an RSA public key bundled as a raw
 * resource. getDeviceId combines hashes of the Android ID and the Wi-Fi MAC address into a UUID.
 * rsaEncrypt parses the PEM key, encrypts with OAEP using SHA-256, and returns Base64. Both
 * methods use the React context's base context for system services and resources.
 */
package br.newm.afvconsorcio3;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import br.newm.afvconsorcio3.yamaha.R;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.apache.commons.io.IOUtils;

public class DeviceSecurity {

    public static String getDeviceId(ReactApplicationContext reactContext) {
        Context context = reactContext.getBaseContext();

        UUID uuid = null;

        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String macAddress = wm.getConnectionInfo().getMacAddress();

            // Concatenating with "" turns a null Android ID into the text "null", so the hashCode
            // call below never sees null.
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // String.hashCode is an int that is widened with sign extension, e.g. -5 becomes
            // 0xFFFFFFFFFFFFFFFB. The resulting UUID stays stable while both inputs do, but it is
            // neither random nor version-tagged.
            long seed1 = androidId.hashCode();
            // A missing MAC address falls back to the fixed 9987, so such devices differ only by
            // their Android ID.
            long seed2 = (macAddress == null) ? 9987L : macAddress.hashCode();
            uuid = new UUID(seed1, seed2);
        } catch (Exception e) {
            Log.d("AFV3.0", "generateDeviceId: " + uuid);
        }

        Log.d("AFV3.0", "generateDeviceId: " + uuid);

        // If anything above threw, uuid is still null and String.valueOf returns the text "null".
        return String.valueOf(uuid);
    }

    public static String rsaEncrypt(ReactApplicationContext reactContext, String data) {
        Context context = reactContext.getBaseContext();

        try {
            InputStream is = context.getApplicationContext().getResources()
                    .openRawResource(R.raw.afv_rsa);

            String afvRsa;
            try {
                afvRsa = IOUtils.toString(is, StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
            // split drops trailing empty strings, so a file ending in a newline still has the
            // footer as its last element.
            String[] keyParts = afvRsa.split("\n");
            // Skip the PEM header and footer lines
            String publicKeyPEM = "";
            for (int i = 1; i < keyParts.length - 1; i++) {
                publicKeyPEM += keyParts[i];
            }

            // The joined body lines form the DER SubjectPublicKeyInfo that X509EncodedKeySpec
            // expects.
            byte[] publicKeyBytes = Base64.decode(publicKeyPEM.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            // The OAEP and MGF1 digests are both set to SHA-256, and the decrypting side must use
            // the same pair. Plaintext may be at most key bytes minus 66, e.g. 190 bytes for a
            // 2048-bit key.
            OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1",
                    new MGF1ParameterSpec("SHA-256"),
                    PSource.PSpecified.DEFAULT);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT wraps long output and ends it with a newline, so the caller receives
            // multi-line text.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, from a missing resource to oversized input, reaches the caller as
            // IllegalStateException with the cause attached.
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
