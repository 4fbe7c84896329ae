/*
 * Shows a CameraX preview for photographing a document and returns the chosen frame to a static
 * CameraCallback as a Base64 string. onCreate reads the document type, colors and timeout from the
 * intent extras, binds the camera and views, tints the mask, lines and button, then starts a
 * countdown. A click only sets shouldRestart, and the next frame given to setAnalizy is encoded in
 * invokeAction, after which the activity finishes and the timer is cancelled. Back press and
 * timeout end the session through the same callback with onCancel or onTimeout. Bundle keys and
 * messages are held enciphered and rebuilt at run time by decryptString.
 */
package com.privora.acessobio_android.document;

import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Bundle;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.CameraXBaseActivity;
import com.privora.acessobio_android.exceptions.UnicoCheckException;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import io.unico.sdk.capture.CameraCallback;
import io.unico.sdk.capture.CaptureColors;
import io.unico.sdk.capture.CaptureColorsFactory;
import io.unico.sdk.capture.CameraCallback.CaptureResult;
import io.unico.sdk.capture.DecryptState;
import io.unico.sdk.capture.DocumentFrame;
import io.unico.sdk.capture.ErrorMessages;
import io.unico.sdk.capture.BitmapUtils;
import io.unico.sdk.capture.MethodCache;
import io.unico.sdk.capture.SessionCountdown;
import io.unico.sdk.capture.SessionTimer;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

/**
 * Captura de documento usando apenas ImageProxy do CameraX
 */
public class DocumentXActivity extends CameraXBaseActivity {
    /**
     * Byte table that decodeName reads as successive differences; initCipherData sets it.
     */
    private static byte[]            nameData = null;
    /**
     * decryptString subtracts 2 from this to get decodeName's length; initCipherData replaces the
     * 0 set in the static block.
     */
    private static int               nameSeed;
    /**
     * Round keys for decryptString: the two left keys are XORed with the same long constant and
     * cut to char, while the two right keys go straight to the reflective round method.
     */
    private static char              secondRightKey;
    private static char              secondLeftKey;
    private static char              firstLeftKey;
    private static char              firstRightKey;

    /**
     * Replaced in onCreate from the extras; any color of 0 in it means the layout's own color is
     * kept.
     */
    private CaptureColors colors = new CaptureColors();

    /**
     * Set by the capture click and cleared by setAnalizy, so one click consumes at most one frame.
     */
    private boolean                  shouldRestart;
    /**
     * Guards setupLayout so its body runs at most once per instance.
     */
    private boolean                  layoutDone = false;

    private TextView                 statusText;
    private ImageView                maskView;
    private RelativeLayout           takePictureView;

    /**
     * Latest analyzed frame; invokeAction reads its image and rotation before setAnalizy closes
     * it.
     */
    private ImageProxy               imageProxy;

    /**
     * Non-null from startTimeout until stopSessionTimer cancels and clears it.
     */
    private SessionTimer             sessionTimer;
    /**
     * Session length in seconds, 60 unless the extras supply a value.
     */
    private long                     timeoutSeconds;

    static {
        // initCipherData runs next and overwrites nameSeed and nameData before any decryptString
        // call can read them.
        nameSeed = 0;
        initCipherData();
        secondRightKey = '\u6e57';
        secondLeftKey = '\u4c6f';
        firstLeftKey = '\u8f99';
        firstRightKey = '\u617d';
    }



    /**
     * Métodos de inicialização
     */

    private void onCameraReady() {
        // Runs from the future's listener, so get() returns at once; on failure the stack trace is
        // printed and the camera is not started.
        try {
            startCamera(cameraProviderFuture.get(), false);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_document_x );

        // Fails with UnicoCheckException when the intent has no extras, before any camera or view
        // work.
        Bundle extras       = requireExtras();
        int docType = readDocumentType(extras);
        new DocumentFrame();

        colors = CaptureColorsFactory.fromBundle( extras );
        // readLongArg returns a boxed Long, unboxed into the field here; it must be read before
        // startTimeout uses it.
        timeoutSeconds = readLongArg( extras );


        // bindViews must run before applyButtonColors and applyDocumentState, which use
        // statusText, maskView and takePictureView.
        bindCamera();
        bindViews();

        applyButtonColors();

        // setDocumentFrame's int result is used as a drawable id: updateMask tints it only when it
        // and the mask color are both non-zero, then the background, button and guide lines are
        // colored.
        applyDocumentState( DocumentFrame.setDocumentFrame( maskView, docType ) );
        // readStringArg may return null when its key is absent, and that value passes straight to
        // setDocumentText.
        DocumentFrame.setDocumentText( statusText, docType, readStringArg( extras ) );

        startTimeout();
    }

    private Bundle requireExtras() {

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            Object[] message = new Object[1];
            // decryptString writes the message into message[0]; intern returns the pooled copy of
            // it.
            decryptString("", 23 - android.os.Process.getGidForName(""), message);
            throw new UnicoCheckException(((String) message[0]).intern());
        }

        return extras;
    }

    private static int readDocumentType(Bundle extras) {

        Object[] key = new Object[1];
        decryptString("", (byte) KeyEvent.getModifierMetaStateMask() + 14, key);
        int type = extras.getInt(((String) key[0]).intern());

        // The six listed capture types are returned as read; NONE is also accepted and returned,
        // and any other id throws.
        if (type == DocumentType.CNH.getId()
                || type == DocumentType.CNH_FRENTE.getId()
                || type == DocumentType.CNH_VERSO.getId()
                || type == DocumentType.RG_FRENTE.getId()
                || type == DocumentType.RG_VERSO.getId()
                || type == DocumentType.CPF.getId()) {
            return type;
        }

        if (type != DocumentType.NONE.getId()) {
            throw new UnicoCheckException(ErrorMessages.invalidDocumentType.getMessage());
        }

        return type;
    }






    private void bindCamera() {

        // setupLayout does its work only on the first call for this instance.
        setupLayout(720f, 1280f);

        previewView = findViewById(R.id.previewView);

        // The listener runs on the main executor once the provider is ready, so startCamera is
        // called on the UI thread.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> onCameraReady(), ContextCompat.getMainExecutor(this) );
    }



    private void bindViews() {

        statusText             = findViewById(R.id.tv_status_document);
        maskView               = findViewById(R.id.iv_mask);
        takePictureView        = findViewById(R.id.take_picture_document);
    }

    private void setupLayout(float screenWidth, float screenHeight) {

        if (!layoutDone) {

            if (layoutCheckEnabled) {
                ViewConfiguration.getScrollDefaultDelay();
                View.resolveSizeAndState(0, 0, 0);
            }

            layoutDone = true;
        }
    }

    /**
     * Each color step is skipped when its value is 0, leaving the layout's color; statusText must
     * already be bound.
     */
    private void dispatchCreate() {



        if (colors.getBottomBackgroundColor() != 0) {
            findViewById(R.id.background_bottom)
                    .setBackgroundColor(colors.getBottomBackgroundColor());
        }

        if (colors.getStatusTextColor() != 0) {
            statusText.setTextColor(colors.getStatusTextColor());
        }

        if (colors.getButtonColor() != 0) {

            // The button container gets the white circle drawable tinted with the button color.
            RelativeLayout secondary = findViewById(R.id.capture_button_secondary_container);

            secondary.setBackground(
                    tintDrawable(
                            R.drawable.circle_white,
                            colors.getButtonColor()
                    )
            );
        }

        if (colors.getButtonIconColor() != 0) {

            ImageView icon = findViewById(R.id.capture_button_secondary_icon);

            icon.setImageDrawable(
                    tintDrawable(
                            R.drawable.cam_action_stillshot,
                            colors.getButtonIconColor()
                    )
            );
        }
    }

    /**
     * DrawableCompat.wrap makes setTint apply across API levels, and AppCompatResources loads
     * vector resources as well.
     */
    private Drawable tintDrawable(int drawableId, int color) {

        Drawable drawable;

        drawable = DrawableCompat.wrap(
                AppCompatResources.getDrawable(this, drawableId)
        );

        DrawableCompat.setTint(drawable, color);

        return drawable;
    }

    /**
     * A type of 0 means no mask drawable is set; the color comes from CaptureColors.invokeAction,
     * called a second time to get the value for the tint.
     */
    private void updateMask(int type) {

        if (((Integer) CaptureColors.invokeAction(new Object[]{colors}, 1157726310, -1157726309,
                System.identityHashCode(colors))).intValue() != 0 && type != 0) {

            maskView.setImageDrawable(
                    tintDrawable(type, ((Integer) CaptureColors.invokeAction(new Object[]{colors}, 1157726310,
                            -1157726309, System.identityHashCode(colors))).intValue())
            );

        }
    }

    /**
     * Dispatches through invokeAction with this activity; it runs after bindViews since
     * invokeAction's default branch attaches onCaptureClick to takePictureView.
     */
    private void applyButtonColors() {

        invokeAction(new Object[]{this}, -1606508581, 1606508581, System.identityHashCode(this));
    }

    /**
     * Uses the same CaptureColors.invokeAction call as updateMask for the color; nothing changes
     * when it is 0.
     */
    private void applyLineColors() {

        if (((Integer) CaptureColors.invokeAction(new Object[]{colors}, 1157726310, -1157726309,
                System.identityHashCode(colors))).intValue() != 0) {

            int color = ((Integer) CaptureColors.invokeAction(new Object[]{colors}, 1157726310, -1157726309,
                    System.identityHashCode(colors))).intValue();

            View right = findViewById(R.id.lineRight);
            right.setBackgroundColor(color);
            // Alpha 128 of 255 makes each line about half transparent; it is set after
            // setBackgroundColor, which installs the background drawable being changed.
            right.getBackground().setAlpha(128);

            View left = findViewById(R.id.lineLeft);
            left.setBackgroundColor(color);
            left.getBackground().setAlpha(128);

            View top = findViewById(R.id.lineTop);
            top.setBackgroundColor(color);
            top.getBackground().setAlpha(128);

            View bottom = findViewById(R.id.lineBottom);
            bottom.setBackgroundColor(color);
            bottom.getBackground().setAlpha(128);

        }
    }

    /**
     * Mask first, then background and button, then guide lines; all three need the views bound in
     * bindViews.
     */
    private void applyDocumentState(int type) {

        updateMask(type);
        dispatchCreate();
        applyLineColors();
    }

    private static String readStringArg(Bundle bundle) {

        Object[] key = new Object[1];
        decryptString("", 10 - (byte) KeyEvent.getModifierMetaStateMask(), key);

        // Bundle.getString returns null when the key is absent.
        return bundle.getString(
                ((String) key[0]).intern()
        );
    }

    private static Long readLongArg(Bundle bundle) {

        Object[] key = new Object[1];
        decryptString("", 21 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), key);

        // The long is read only when some value exists under the first key; otherwise 60 is
        // returned, which startTimeout turns into 60000 ms.
        if (bundle.getSerializable(
                ((String) key[0]).intern()
        ) != null) {

            Object[] longKey = new Object[1];
            decryptString("", (ViewConfiguration.getEdgeSlop() >> 16) + 21, longKey);

            return bundle.getLong(
                    ((String) longKey[0]).intern()
            );
        }

        return 60L;
    }






    /**
     * Botões e Ações
     */

    private void onCaptureClick(View view) {

        // Only flags the request; the capture happens on the next frame handed to setAnalizy.
        shouldRestart = true;
    }

    private void onTakePictureClick() {
        // Dispatches through invokeAction with this activity; called from setAnalizy when a
        // capture is pending.
        invokeAction(new Object[]{this}, -191801079, 191801081, System.identityHashCode(this));
    }

    private void cancelSessionTimer() {

        // Dispatches through invokeAction with this activity, using the same codes the capture
        // branch of invokeAction passes after onSuccess.
        invokeAction(new Object[]{this}, -1132984939, 1132984940, System.identityHashCode(this));
    }

    /**
     * Cancela e descarta o timer de sessão da activity recebida.
     */
    private static Object stopSessionTimer(Object[] args) {

        // Safe to reach more than once: a later call finds sessionTimer null and does nothing, so
        // back press, timeout and capture may all call it.
        DocumentXActivity activity = (DocumentXActivity) args[0];
        SessionTimer timer = activity.sessionTimer;

        if (timer != null) {

            timer.cancel();
            activity.sessionTimer = null;
        }

        return null;
    }

    /**
     * Executa uma ação da tela escolhida pelos códigos recebidos:
     * 0 registra o clique de captura, 1 cancela o timer, 2 envia a imagem capturada.
     */
    public static Object invokeAction(Object[] args, int first, int second, int hash) {

        // action is computed from first, second and hash by a fixed integer formula; only the
        // values 1 and 2 have their own branches, and every other value attaches the click
        // listener.
        int notFirst = ~first;
        int action = first * 303 + second * -301 + (~(~hash | notFirst | second) | ~(first | second | hash)) * -302
                + ~(notFirst | second | hash) * -604 + (~(first | ~second) | ~(second | hash)) * 302;
        Object result = null;

        if (action != 1) {
            if (action != 2) {
                DocumentXActivity activity = (DocumentXActivity) args[0];
                activity.takePictureView.setOnClickListener(activity::onCaptureClick);
            } else {
                DocumentXActivity activity = (DocumentXActivity) args[0];
                // getImage can return null; then nothing is sent and the frame is still closed by
                // setAnalizy.
                Image image = activity.imageProxy.getImage();

                if (image != null) {
                    // The frame is turned into a bitmap rotated by the degrees the camera reports,
                    // then encoded to Base64.
                    String encoded = BitmapUtils.encodeToBase64(BitmapUtils.toBitmap(image,
                            activity.imageProxy.getImageInfo().getRotationDegrees(), false, activity), false);
                    // finish is called before onSuccess, and the timer is cancelled afterwards so
                    // the countdown does not later report a timeout.
                    activity.finish();
                    CameraXBaseActivity.cameraCallback.onSuccess(new CaptureResult(encoded));
                    invokeAction(new Object[]{activity}, -1132984939, 1132984940, System.identityHashCode(activity));
                }
            }
        } else {
            result = stopSessionTimer(args);
        }

        return result;
    }

    @Override
    public void onBackPressed() {

        // The timer is cancelled first so onTimeout cannot follow onCancel; cameraCallback must
        // have been set through setCameraBioManager.
        cancelSessionTimer();

        CameraXBaseActivity.cameraCallback.onCancel();

        finish();
    }





    /**
     * Validações e Análise
     */

    @Override
    public void setAnalizy(ImageProxy imageProxy) {

        // Stored before the capture check so invokeAction reads this frame.
        this.imageProxy = imageProxy;

        if (shouldRestart) {

            shouldRestart = false;

            onTakePictureClick();
        }

        // Closed on every frame, captured or not, so CameraX can deliver the next one; the capture
        // has already read the image by this point.
        imageProxy.close();
    }







    /**
     * Lifecycle
     */

    private void startTimeout() {

        // The lambda returns null to satisfy the Unit result the countdown callback expects.
        sessionTimer = new SessionCountdown(
                () -> { onTimeout(); return null; }
        );

        // Seconds become milliseconds: the default 60 gives 60000.
        sessionTimer.start(timeoutSeconds * 1000);
    }

    private Unit onTimeout() {

        // Cancels and clears the timer before reporting, then finish closes the screen.
        cancelSessionTimer();

        CameraXBaseActivity.cameraCallback.onTimeout();

        finish();

        return null;
    }








    /**
     * Stores the listener in a static field shared by every instance; it must be set before a
     * result is reported, since onSuccess, onCancel and onTimeout call it with no null check.
     */
    public static void setCameraBioManager(CameraCallback listener) {

        CameraXBaseActivity.cameraCallback = listener;
    }





    /**
     * Decifra uma string embutida, dois caracteres por vez, e grava o resultado em out[0].
     */
    private static void decryptString(String encrypted, int length, Object[] out) {
        try {
            char[] chars = encrypted != null ? encrypted.toCharArray() : null;
            DecryptState state = new DecryptState();
            // Input is consumed two chars at a time, so its length must be even; out gets the
            // first length chars of the result.
            char[] decrypted = new char[chars.length];
            state.position = 0;
            char[] pair = new char[2];

            while (state.position < chars.length) {
                int position = state.position;
                pair[0] = chars[position];
                pair[1] = chars[position + 1];

                try {
                    // sum starts at 58224 and drops by 40503 after each of the 16 rounds, wrapping
                    // as an int.
                    int sum = 58224;

                    for (int round = 0; round < 16; round++) {
                        char right = pair[1];
                        char left = pair[0];
                        // Each round mixes one half with sum, a 4-bit left shift and a key, and
                        // passes it with a 5-bit right shift to the round method, first updating
                        // the right half from the left, then the left from the new right.
                        int mixed = left + sum ^ (left << 4) + (char) (int) (firstLeftKey ^ 0xfbafd38dcfab8954L);
                        int shifted = left >>> 5;
                        Map cache = MethodCache.methods;
                        // The round method is loaded once through MethodCache.loadClass and cached
                        // under a fixed key; later rounds and calls reuse it.
                        Object method = cache.get(-307286167);

                        if (method == null) {
                            Class type = (Class) MethodCache.loadClass(TextUtils.indexOf("", '0', 0) + 3262,
                                    60 - Drawable.resolveOpacity(0, 0),
                                    (char) (59899 - (ViewConfiguration.getTouchSlop() >> 8)));
                            method = type.getMethod("", int.class, int.class, int.class, int.class);
                            cache.put(-307286167, method);
                        }

                        char newRight = (Character) ((Method) method).invoke(null, (int) right, mixed, shifted,
                                (int) firstRightKey);
                        pair[1] = newRight;

                        char currentLeft = pair[0];
                        int mixedSecond = newRight + sum
                                ^ (newRight << 4) + (char) (int) (secondLeftKey ^ 0xfbafd38dcfab8954L);
                        int shiftedSecond = newRight >>> 5;
                        method = cache.get(-307286167);

                        if (method == null) {
                            Class type = (Class) MethodCache.loadClass(3261 - KeyEvent.keyCodeFromString(""),
                                    60 - ExpandableListView.getPackedPositionGroup(0L),
                                    (char) (59898 - TextUtils.lastIndexOf("", '0')));
                            method = type.getMethod("", int.class, int.class, int.class, int.class);
                            cache.put(-307286167, method);
                        }

                        char newLeft = (Character) ((Method) method).invoke(null, (int) currentLeft, mixedSecond,
                                shiftedSecond, (int) secondRightKey);
                        pair[0] = newLeft;
                        sum -= 40503;
                    }

                    // The finished pair is written back at the same position it was read from.
                    int target = state.position;
                    decrypted[target] = pair[0];
                    decrypted[target + 1] = pair[1];

                    // Avança a posição do estado para o próximo par
                    Map cache = MethodCache.methods;
                    // The method that moves state.position on is loaded once, with its name built
                    // by decodeName, and cached; the loop relies on it to move past the pair.
                    Object advance = cache.get(-1228853181);

                    if (advance == null) {
                        int classId = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 767;
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class type = (Class) MethodCache.loadClass(classId,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 58,
                                (char) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1));
                        byte nameLength = (byte) (nameSeed - 2);
                        byte nameOffset = (byte) (nameLength - 1);
                        Object[] name = new Object[1];
                        decodeName(nameLength, nameOffset, (byte) (nameOffset + 1), name);
                        advance = type.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1228853181, advance);
                    }

                    ((Method) advance).invoke(null, state, state);
                } catch (Throwable e) {
                    // Reflection wraps failures in InvocationTargetException; the cause is
                    // rethrown so callers see the underlying error.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

            out[0] = new String(decrypted, 0, length);
        } catch (Throwable thrown) {
            // rethrow passes any Throwable up unchecked, so this method needs no throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Monta o nome do método de avanço a partir de nameData.
     */
    private static void decodeName(byte length, int offset, short seed, Object[] out) {
        // Output starts at index offset plus 4 and has length*3+1 bytes; each later byte is the
        // previous value minus the next nameData entry.
        int index = offset + 4;
        int size = length * 3 + 1;
        int value = 98 - seed * 4;
        byte[] data = nameData;
        byte[] bytes = new byte[size];
        int position;

        // With no table the first value becomes index minus the seed-based value; otherwise it
        // starts at 98 minus seed*4.
        if (data == null) {
            value = index + -value;
            position = 0;
        } else {
            position = 0;
        }

        while (true) {
            int next = position + 1;
            bytes[position] = (byte) value;
            index++;

            // String(bytes, 0) uses 0 as each char's high byte, so each char is its byte's low
            // eight bits.
            if (next == size) {
                out[0] = new String(bytes, 0);
                return;
            }

            value += -data[index];
            position = next;
        }
    }

    /**
     * Called from the static block, before any key is used and before the first decryptString
     * call.
     */
    static void initCipherData() {
        nameData = new byte[]{};
        nameSeed = 2;
    }

    // Relança qualquer Throwable sem declará-lo
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
