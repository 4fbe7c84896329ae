/*
 * Runs a selfie capture screen on top of a camera preview. Each frame reaches setAnalizy. In
 * smart-frame mode every third frame goes to ML Kit face detection, and the result is checked
 * against an oval mask geometry that computeScale derives once from the first frame's size. In
 * manual mode a frame is converted only after the capture button is tapped. Accepted faces recolor
 * the silhouette and, with auto-capture on, arm a 1.5 s timer that Base64-encodes the latest
 * bitmap; submission stops all timers and hands metrics and image to the shared cameraBioManager.
 * Most steps go through the static dispatch method, whose branch is chosen by the sum of its key
 * and check arguments.
 */
package com.privora.acessobio_android.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioTrack;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.view.BioMaskSilhouette;
import com.privora.acessobio_android.view.BioMaskView;

import io.unico.sdk.capture.CameraBioManager;
import io.unico.sdk.capture.SessionTimer;
import io.unico.sdk.capture.CaptureMetrics;
import io.unico.sdk.capture.CaptureStyle;
import io.unico.sdk.capture.DecoderState;
import io.unico.sdk.capture.SessionCountdown;
import io.unico.sdk.capture.ErrorType;
import io.unico.sdk.capture.FaceScores;
import io.unico.sdk.capture.FaceValidator;
import io.unico.sdk.capture.FrameGeometry;
import io.unico.sdk.capture.BitmapUtils;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.SelfieResult;
import io.unico.sdk.capture.StyleParser;
import io.unico.sdk.capture.TimedValue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class SelfieXActivity extends CameraXBaseActivity {

    /**
     * Byte table that decodeName walks as running additions; set by initEncodedBytes from the
     * static initializer.
     */
    private static byte[] encodedBytes;
    private static int encodedBytesKey;
    /**
     * Characters and key that decodeString turns into runtime strings, such as the intent-extra
     * keys read in readIntentExtras.
     */
    private static char[] encodedChars;
    private static long decodeKey;

    static {
        // Both tables are set here, before any instance exists, so decodeString and decodeName can
        // run from onCreate.
        initEncodedBytes();
        initEncodedChars();
    }

    /**
     * Passed to bitmap conversion and camera binding. readIntentExtras stores the negation of a
     * boolean extra, so a true extra turns mirroring off.
     */
    private boolean mirrorImage = true;

    private boolean showLogo;

    /**
     * Seconds before finishSession reports a timeout; multiplied by 1000 when finishTimer starts,
     * and left at 0 when the extra is absent.
     */
    private long timeoutSeconds;

    /**
     * True selects ML Kit detection. setupUi clears it on API 23 and below, and resetFaceSearch
     * clears it to switch to manual capture for the rest of the session.
     */
    private boolean smartFrameEnabled = true;

    private boolean autoCaptureEnabled = true;

    /**
     * Delay for successTimer; when it fires before submission, resetFaceSearch drops to manual
     * capture.
     */
    private long faceDelaySeconds;


    private BioMaskSilhouette silhouetteView;
    private View overlayView;

    /**
     * Most recent converted frame; encodeSelfie encodes it into base64Image, which
     * runDetectionTask submits.
     */
    private Bitmap lastBitmap;
    private String base64Image;

    private FaceDetector faceDetector;
    private ImageProxy pendingFrame;

    private TextView statusText;

    private ImageView previewImage;
    private BioMaskView maskView;
    private ImageButton captureButton;
    private RelativeLayout buttonContainer;
    private ImageView logoView;
    /**
     * Style colors for mask, text and button; a getter returning 0 means unset and each user falls
     * back to a default. Replaced by StyleParser.fromExtras when extras exist.
     */
    private CaptureStyle stateHolder = new CaptureStyle();

    private BioMaskView.MaskType maskType;
    /**
     * Border color last pushed to the silhouette. Starts at -1, and processResult and updateStatus
     * redraw only when the wanted color differs.
     */
    private Integer lastStatus;
    private boolean lastFaceMatched = true;

    /**
     * Screen size and oval geometry, written once by computeScale and then frozen into the
     * FrameGeometry given to faceTracker.
     */
    private float screenWidth = 0f;
    private float screenHeight = 0f;
    private float previewScale = 1f;
    private boolean layoutReady = false;
    private float maskRadiusA = 0f;
    private float maskRadiusB = 0f;
    private float maskBottom = 0f;
    private float maskTop = 0f;

    private float minSizeA = 160f;
    private float minSizeB = 240f;
    private float density = 2.0f;

    private FaceValidator faceTracker;
    private float faceWidthRatio = 0f;

    /**
     * Oval size in percent of the frame: A sets the radii against the short side, C the top offset
     * and B the height below it, both along the long side.
     */
    private float maskPercentA = 20f;
    private float maskPercentB = 30f;
    private float maskPercentC = 30f;

    /**
     * Set by encodeSelfie and cleared when the face leaves the oval; while set, processResult does
     * nothing.
     */
    private boolean captured = false;
    /**
     * Set by runDetectionTask once submission starts; afterwards setAnalizy ignores frames and
     * processResult and updateStatus return early.
     */
    private boolean smartFrameOn = false;

    /**
     * True while delayTimer is armed; makes detectFaces refresh lastBitmap on every sampled frame,
     * so the delayed encode uses a recent frame.
     */
    private boolean needsRestart = false;
    /**
     * Set by a capture tap; the next frame handled is converted and encoded, then the flag is
     * cleared.
     */
    private boolean hasNewFrame = false;

    /**
     * Frame counter in smart-frame mode; reset each time it reaches 3.
     */
    private int frameCount = 0;

    /**
     * finishTimer ends the session on timeout, successTimer switches to manual capture, delayTimer
     * performs the auto-capture.
     */
    private SessionTimer finishTimer;
    private SessionTimer successTimer;
    private SessionTimer delayTimer;

    /**
     * Set after encoding in smart-frame mode; the next detection result either submits (face still
     * in the oval) or undoes the capture.
     */
    private boolean waitingForFace = false;

    private boolean startedDetection = false;
    private boolean timerStarted = false;

    /**
     * Timestamps for submitSelfie: startTimeMs in initCamera, firstFrameMs on the first frame,
     * resumeTimeMs on the first accepted face, endTimeMs at submission.
     */
    private long startTimeMs = 0;
    private long firstFrameMs = 0;
    private long resumeTimeMs = 0;
    private long endTimeMs = 0;

    /**
     * Count of detected faces whose both eye-open probabilities were below 0.7.
     */
    private int lowScoreCount = 0;

    /**
     * Head Euler angles per detected face with the time of recording, appended by dispatch branch
     * 7 and passed into FaceScores.
     */
    private ArrayList<TimedValue> headEulerAnglesX = new ArrayList<>();
    private ArrayList<TimedValue> headEulerAnglesZ = new ArrayList<>();
    private ArrayList<TimedValue> headEulerAnglesY = new ArrayList<>();

    private ProgressDialog progressDialog;

    /**
     * Writes a static field on CameraXBaseActivity, so the manager is shared by every instance and
     * used by all callbacks in this class.
     */
    public void setCameraBioManager(CameraBioManager cameraBioManager) {
        CameraXBaseActivity.cameraBioManager = cameraBioManager;
    }

    @Override
    public void setAnalizy(ImageProxy imageProxy) {
        if (!timerStarted) {
            firstFrameMs = System.currentTimeMillis();
            timerStarted = true;
        }

        float width = imageProxy.getWidth();
        float height = imageProxy.getHeight();

        // Only the first call does work, because computeScale returns once layoutReady is set.
        onScaleChanged(width, height);

        if (!this.smartFrameOn) {
            if (smartFrameEnabled) {
                ++this.frameCount;
                // Example: frames 1 and 2 are closed at once; frame 3 resets the counter and goes
                // to ML Kit, so detection sees a third of the frames.
                if (frameCount % 3 == 0) {
                    frameCount = 0;
                    processMLImage(imageProxy);
                } else
                    imageProxy.close();
            } else {

                // Manual mode converts only the frame after a tap; encodeSelfie then submits at
                // once because smartFrameEnabled is false.
                if (this.hasNewFrame) {
                    this.hasNewFrame = false;
                    this.lastBitmap = BitmapUtils.toBitmap(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees(), mirrorImage, this);
                    this.encodeSelfie();
                }
                imageProxy.close();
            }
        }
    }

    private void onCameraProviderReady() {
        // Runs on the main executor after the provider future completes, so get() returns without
        // waiting; any failure closes the screen and reports CAMERA_BIND_FAILED.
        try {
            bindCamera(cameraProviderFuture.get(), mirrorImage);
        } catch (Exception e) {
            this.finish();
            CameraXBaseActivity.cameraBioManager.onError(new ErrorBio(ErrorType.CAMERA_BIND_FAILED.getCode(), ErrorType.CAMERA_BIND_FAILED.getDescription()));
        }
    }

    private void showCaptureButton() {
        // Key plus check is 0, reaching dispatch's default branch, which builds the capture button
        // and enables it.
        dispatch(new Object[]{this}, -1165628315, 1165628315, System.identityHashCode(this));
    }

    private void addOverlay(final View view) {
        // Each overlay is added full screen on top of earlier content, so call order sets the
        // stacking order.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selfie_x);

        readIntentExtras();

        this.initLastStatus();

        // Key plus check is 1, reaching bindPreviewImage; previewImage must be bound before
        // dispatch branch 8 can hide it.
        dispatch(new Object[]{this}, -852496986, 852496987, System.identityHashCode(this));

        this.initCamera();
        this.setupUi();
        this.startFinishTimer();
        // Runs after setupUi, so on devices forced to manual capture startSuccessTimer sees
        // smartFrameEnabled false and arms nothing.
        this.startSuccessTimer();

        if (showLogo)
            insertLogoUnico();
    }

    @Override
    public void onBackPressed() {
        // Cancellation is reported first; finish runs even if stopping the timers throws.
        CameraXBaseActivity.cameraBioManager.onUserCancel();
        try {
            stopCapture();
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels all three timers so no timeout, manual switch or auto-capture fires after the
        // screen leaves the foreground.
        stopCapture();
    }

    private void readIntentExtras() {
        // Each extra key is decoded at runtime into a one-element array and interned before
        // lookup. Missing boolean keys read as false; timeout, delay and mirror are read only when
        // a decoded check key maps to a non-null value, otherwise field defaults stay.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            long uptime = SystemClock.uptimeMillis();
            Object[] autoCaptureKey = new Object[1];
            decodeString((char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), Color.alpha(0),
                    23 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1), autoCaptureKey);
            autoCaptureEnabled = extras.getBoolean(((String) autoCaptureKey[0]).intern());

            Object[] smartFrameKey = new Object[1];
            decodeString((char) (49346 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                    22 - TextUtils.getTrimmedLength(""), 16 - TextUtils.getCapsMode("", 0, 0), smartFrameKey);
            smartFrameEnabled = extras.getBoolean(((String) smartFrameKey[0]).intern());

            // Without extras the CaptureStyle created at field initialization stays in use.
            stateHolder = StyleParser.fromExtras(extras);

            Object[] logoKey = new Object[1];
            decodeString((char) (KeyEvent.getMaxKeyCode() >> 16), TextUtils.indexOf("", "", 0, 0) + 38,
                    KeyEvent.getDeadChar(0, 0) + 10, logoKey);
            showLogo = extras.getBoolean(((String) logoKey[0]).intern());

            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            Object[] timeoutCheckKey = new Object[1];
            decodeString((char) (KeyEvent.normalizeMetaState(0) + 21907),
                    49 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1),
                    21 - TextUtils.getOffsetBefore("", 0), timeoutCheckKey);
            if (extras.getSerializable(((String) timeoutCheckKey[0]).intern()) != null) {
                float maxVolume = AudioTrack.getMaxVolume();
                Object[] timeoutKey = new Object[1];
                decodeString((char) (ExpandableListView.getPackedPositionGroup(0L) + 21907),
                        49 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), Color.blue(0) + 21, timeoutKey);
                timeoutSeconds = extras.getLong(((String) timeoutKey[0]).intern());
            }

            float delayFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            float delayVolume = AudioTrack.getMaxVolume();
            Object[] delayCheckKey = new Object[1];
            decodeString((char) (65064 - (delayFraction > 0.0F ? 1 : delayFraction == 0.0F ? 0 : -1)),
                    70 - (delayVolume > 0.0F ? 1 : delayVolume == 0.0F ? 0 : -1),
                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 29, delayCheckKey);
            if (extras.getSerializable(((String) delayCheckKey[0]).intern()) != null) {
                long cpuTime = android.os.Process.getElapsedCpuTime();
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                Object[] delayKey = new Object[1];
                decodeString((char) (65065 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1)),
                        (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 70,
                        29 - View.MeasureSpec.makeMeasureSpec(0, 0), delayKey);
                faceDelaySeconds = extras.getLong(((String) delayKey[0]).intern());
            }

            long mirrorUptime = SystemClock.uptimeMillis();
            Object[] mirrorCheckKey = new Object[1];
            decodeString((char) (29011 - (ViewConfiguration.getEdgeSlop() >> 16)),
                    99 - (mirrorUptime < 0L ? -1 : mirrorUptime == 0L ? 0 : 1), Color.blue(0) + 10, mirrorCheckKey);
            if (extras.getSerializable(((String) mirrorCheckKey[0]).intern()) != null) {
                long flagUptime = SystemClock.uptimeMillis();
                Object[] mirrorKey = new Object[1];
                decodeString((char) (TextUtils.getCapsMode("", 0, 0) + 29011),
                        ExpandableListView.getPackedPositionChild(0L) + 99,
                        (flagUptime < 0L ? -1 : flagUptime == 0L ? 0 : 1) + 9, mirrorKey);
                mirrorImage = !extras.getBoolean(((String) mirrorKey[0]).intern());
            }
        }
    }

    private static Object removeOverlayView(Object[] objArr) {
        // Dispatch branch 3: removes the white flash view, if any, from its parent and clears the
        // reference so a repeat call is a no-op.
        SelfieXActivity objCls = (SelfieXActivity) objArr[0];
        if (objCls.overlayView != null) {
            ViewGroup parent = (ViewGroup) objCls.overlayView.getParent();
            parent.removeView(objCls.overlayView);
            objCls.overlayView = null;
        }
        return null;
    }

    private Unit restartCapture() {
        // delayTimer callback: clears the pending restart, flashes the white overlay and encodes
        // the latest bitmap; in smart-frame mode the next detection result confirms or undoes it.
        cancelDelayTimer();
        addWhiteOverlay();
        encodeSelfie();
        return null;
    }

    private void encodeSelfie() {
        // Encodes whatever lastBitmap holds at this moment, so callers must convert a frame first.
        base64Image = BitmapUtils.encodeToBase64(lastBitmap, false);

        captured = true;

        if (!smartFrameEnabled) {
            // Key plus check is 5, reaching runDetectionTask, which submits the encoded image.
            dispatch(new Object[]{this}, -900214103, 900214108, System.identityHashCode(this));
            return;
        }

        waitingForFace = true;
    }

    private void clearOverlay() {
        // Key plus check is 5: submits the encoded selfie through runDetectionTask; called when
        // the face is still in the oval after encoding.
        dispatch(new Object[]{this}, -900214103, 900214108, System.identityHashCode(this));
    }

    private Integer getBorderColor() {
        // -1 is opaque white as an ARGB int, and it is also the initial lastStatus.
        return stateHolder.getSilhouetteColor() != 0 ? stateHolder.getSilhouetteColor() : -1;
    }

    private Integer getStatusColor() {
        if (stateHolder.getSuccessColor() != 0) return stateHolder.getSuccessColor();
        return ResourcesCompat.getColor(getResources(), R.color.colorGreenMaskBorder, null);
    }

    private void onCaptureClick(View view) {
        // Conversion happens on the next analyzed frame, not here; the overlay only gives visual
        // feedback.
        hasNewFrame = true;
        addWhiteOverlay();
    }

    private void addWhiteOverlay() {
        // 80% opaque white view over the whole screen; removed again by removeOverlayView through
        // dispatch branch 3.
        overlayView = new View(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayView.setLayoutParams(params);

        overlayView.setBackgroundColor(Color.WHITE);
        overlayView.setAlpha(0.8f);

        addContentView(overlayView, params);
    }

    private void cancelDelayTimer() {
        // Clearing needsRestart stops detectFaces refreshing lastBitmap, and nulling delayTimer
        // lets isIdle return true so scheduleRestart can arm again.
        needsRestart = false;

        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    private void initFaceTracker() {
        // Reads the geometry fields, so it must run after computeScale has filled them;
        // computeScale calls it as its last step.
        faceTracker = new FaceValidator(new FrameGeometry(screenWidth, screenHeight, faceWidthRatio, maskRadiusA, maskRadiusB, maskBottom, maskTop), stateHolder);
    }

    private static Object processResult(Object[] objArr) {
        // Dispatch branch 6, reached through showFaceAccepted when a face is in the oval and
        // nothing is awaiting confirmation.
        SelfieXActivity objCls = (SelfieXActivity) objArr[0];
        if (!objCls.startedDetection) {
            // Recorded once; submitSelfie uses it for the time from first frame to first accepted
            // face.
            objCls.resumeTimeMs = System.currentTimeMillis();
            objCls.startedDetection = true;
        }
        if (objCls.smartFrameOn || objCls.captured)
            return null;

        Integer statusColor = objCls.getStatusColor();

        // The comparison uses the previous color, so silhouette and success text are redrawn only
        // when the color changes.
        if (!objCls.lastStatus.equals(statusColor)) {
            objCls.lastStatus = statusColor;

            objCls.updateSilhouette();

            objCls.statusText.setText(objCls.getString(R.string.status_success));
        }

        if (!objCls.needsRestart) {
            if (objCls.captureButton != null)
                dispatch(new Object[]{objCls}, -1918463719, 1918463723, System.identityHashCode(objCls));

            // While a restart is pending, repeated accepted faces neither re-enable the button nor
            // re-arm the timer.
            objCls.scheduleRestart();
        }

        return null;
    }

    private void resetFaceSearch() {
        // successTimer callback: turns detection off for good, builds the button (branch 0),
        // removes the overlay (branch 3) and tells the manager capture is now manual.
        cancelRestartTimer();

        smartFrameEnabled = false;

        dispatch(new Object[]{this}, -1165628315, 1165628315, System.identityHashCode(this));
        dispatch(new Object[]{this}, 1627722209, -1627722206, System.identityHashCode(this));

        CameraXBaseActivity.cameraBioManager.onSwitchToManualCapture();
    }

    private static void onDetectionFailed(ImageProxy imageProxy, Exception e) {
        // Closing the proxy lets the camera deliver the next frame; the detection error itself is
        // dropped.
        imageProxy.close();
    }


    private static Object computeScale(Object[] objArr) {
        // Dispatch branch 2, run once. Example with a 640x480 frame on a 1080 px wide screen:
        // ratio 480/640 = 0.75, uiWidth 1440, faceWidthRatio 1440/640 = 2.25, previewScale
        // (1280/0.75)/640 ≈ 2.67, maskRadiusA 0.2*480 = 96, maskRadiusB 480*0.8 = 384, maskTop
        // 0.3*640 = 192, maskBottom 192+0.3*640 = 384.
        final SelfieXActivity objCls = (SelfieXActivity) objArr[0];
        final float nativeWidth = ((Number) objArr[1]).floatValue();
        final float nativeHeight = ((Number) objArr[2]).floatValue();


        if (!objCls.layoutReady) {
            objCls.screenWidth = objCls.getWidthPixels();
            objCls.screenHeight = objCls.getHeightPixels();

            // The ratio is always short side over long side, whichever way the frame is oriented.
            final boolean isPortrait = nativeWidth < nativeHeight;

            float portraitWidth;

            if (!isPortrait) {
                portraitWidth = nativeHeight / nativeWidth;
            } else {
                portraitWidth = nativeWidth / nativeHeight;
            }
            float uiWidth = objCls.screenWidth / portraitWidth;

            float previewHeight = 1280f / portraitWidth;

            objCls.faceWidthRatio = uiWidth / (isPortrait ? nativeHeight : nativeWidth);

            objCls.previewScale = previewHeight / (isPortrait ? nativeHeight : nativeWidth);
            // Clamped so the preview is never scaled below 1.
            objCls.previewScale = objCls.previewScale < 1f ? 1f : objCls.previewScale;

            final float screenShortSide = isPortrait ? nativeWidth : nativeHeight;

            final float screenLongSide = isPortrait ? nativeHeight : nativeWidth;

            float ovalTopTarget = (objCls.maskPercentC / 100f) * screenLongSide;

            float ovalBottomTarget = ovalTopTarget + (screenLongSide * (objCls.maskPercentB / 100f));

            objCls.density = objCls.getResources().getDisplayMetrics().density;

            objCls.maskRadiusA = (objCls.maskPercentA / 100f) * screenShortSide;

            objCls.maskRadiusB = screenShortSide * ((objCls.maskPercentA / 100f) * 4);

            objCls.maskTop = ovalTopTarget;

            objCls.maskBottom = ovalBottomTarget;

            // Set before initFaceTracker so later frames skip this block even while the tracker is
            // built.
            objCls.layoutReady = true;

            objCls.initFaceTracker();
        }

        return null;
    }


    private void initFaceDetector() {
        // Minimum face size 0.15 is ML Kit's proportion of head width to image width; tracking
        // gives faces stable ids across frames.
        faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder().setPerformanceMode(1).setLandmarkMode(2).setClassificationMode(2).setMinFaceSize(0.15F).enableTracking().build());
    }

    private void onScaleChanged(float width, float height) {
        // Key plus check is 2, reaching computeScale with the frame size.
        dispatch(new Object[]{this, width, height}, 1605030254, -1605030252, System.identityHashCode(this));
    }

    private void applyMaskType(BioMaskView.MaskType type) {
        // The argument goes to maskType for the silhouette, while the mask view is built with
        // DEFAULT, using the style value when CaptureStyle.dispatch returns non-zero.
        maskType = type;

        if (maskView != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
            maskView = null;
        }

        if ((Integer) CaptureStyle.dispatch(new Object[]{stateHolder}, 1157726310, -1157726309, System.identityHashCode(stateHolder)) != 0) {
            Integer maskSetting = ((Integer) CaptureStyle.dispatch(new Object[]{stateHolder}, 1157726310, -1157726309, System.identityHashCode(stateHolder))).intValue();
            maskView = new BioMaskView(this, BioMaskView.MaskType.DEFAULT, this, maskSetting);
        } else
            maskView = new BioMaskView(this, BioMaskView.MaskType.DEFAULT, this);

        addOverlay(maskView);

        // New overlays stack above earlier ones, so the status text is raised to stay visible.
        if (statusText != null) statusText.bringToFront();
    }

    private void showSilhouette(Integer color) {
        // Built from the current maskView and maskType, so applyMaskType must run first.
        if (silhouetteView != null) {
            ((ViewGroup) silhouetteView.getParent()).removeView(silhouetteView);
            silhouetteView = null;
        }

        silhouetteView = new BioMaskSilhouette(this, maskView, maskType, color);

        addOverlay(silhouetteView);

        if (statusText != null) statusText.bringToFront();
    }

    private void recordScores(Face face) {
        // Key plus check is 7, appending the face's three head angles.
        dispatch(new Object[]{this, face}, 192459504, -192459497, System.identityHashCode(this));
    }

    private static Object bindPreviewImage(Object[] objArr) {
        SelfieXActivity objCls = (SelfieXActivity) objArr[0];
        objCls.previewImage = (ImageView) objCls.findViewById(R.id.ivPreview);
        return null;
    }

    private void updateSilhouette() {
        // Requires showSilhouette to have run; pushes lastStatus as the border color and redraws.
        silhouetteView.setBioMaskView(maskView);
        silhouetteView.setMaskType(maskType);

        silhouetteView.colorBorder = lastStatus;
        silhouetteView.invalidate();
    }


    private void startDetection() {
        // Key plus check is 1, reaching bindPreviewImage.
        dispatch(new Object[]{this}, -852496986, 852496987, System.identityHashCode(this));
    }

    public int getHeightPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public int getWidthPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public void insertLogoUnico() {

        if (logoView != null) {
            ((ViewGroup) logoView.getParent()).removeView(logoView);
            logoView = null;
        }

        logoView = new ImageView(this);

        int leftPx = dpToPx(100);
        int logoWidthPx = getWidthPixels() - leftPx;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoWidthPx, dpToPx(40));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        logoView.setLayoutParams(params);

        logoView.setPadding(0, dpToPx(6), 0, dpToPx(6));
        logoView.setImageDrawable(this.getDrawable(R.drawable.img_unico));

        float maskBlock = getHeightPixels() / 2.0F - 28.0F;

        logoView.setY(maskBlock / 2.0F + maskBlock);
        logoView.setX(getWidthPixels() / 2.0F - logoWidthPx / 2.0F);
        logoView.bringToFront();

        addContentView(logoView, params);

        if (logoView != null) logoView.bringToFront();
    }

    private static int dpToPx(int dp) {
        // Uses the system display density and truncates, e.g. 60 dp at density 2.75 gives 165 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public void insertTvStatus() {

        if (statusText != null) {
            ((ViewGroup) statusText.getParent()).removeView(statusText);
            statusText = null;
        }

        statusText = new TextView(this);

        int leftPx = dpToPx(80);

        int textWidthPx = getWidthPixels() - leftPx;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidthPx, dpToPx(40));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        statusText.setLayoutParams(params);

        statusText.setPadding(0, dpToPx(6), 0, dpToPx(6));
        statusText.setText(getString(R.string.status_error));

        int textColor;

        if (stateHolder.getMessageTextColor() != 0) {
            textColor = stateHolder.getMessageTextColor();
        } else {
            textColor = Color.WHITE;
        }

        statusText.setTextColor(textColor);

        float captBlock = (getHeightPixels() / 2.0F + 25.0F) / 2.0F;

        statusText.setY(captBlock);
        statusText.setX(getWidthPixels() / 2.0F - textWidthPx / 2.0F);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(stateHolder.getMessageBackgroundColor() != 0 ? stateHolder.getMessageBackgroundColor() : ResourcesCompat.getColor(getResources(), R.color.color_bg_status_message, null));
        background.setCornerRadius(25f);

        statusText.setBackground(background);

        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        statusText.setTypeface(null, Typeface.BOLD);
        statusText.setGravity(Gravity.CENTER);

        addContentView(statusText, params);

        if (statusText != null) statusText.bringToFront();
    }

    private void enableCaptureButton() {
        // Key plus check is 4: restores full opacity and enables the button.
        dispatch(new Object[]{this}, -1918463719, 1918463723, System.identityHashCode(this));
    }

    private void initCamera() {
        // Baseline for totalTimeMs; the provider listener later runs on the main thread.
        startTimeMs = System.currentTimeMillis();

        previewView = (PreviewView) findViewById(R.id.previewView);

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> this.onCameraProviderReady(), ContextCompat.getMainExecutor(this));
    }

    private void showFaceAccepted() {
        // Key plus check is 6, reaching processResult.
        dispatch(new Object[]{this}, -1951957289, 1951957295, System.identityHashCode(this));
    }

    private void startFinishTimer() {
        // Fires finishSession after timeoutSeconds; stopCapture and finishSession cancel it.
        finishTimer = new SessionCountdown(() -> this.finishSession());
        finishTimer.start(timeoutSeconds * 1000L);
    }

    private static Object runDetectionTask(Object[] objArr) {
        // Dispatch branch 5: stops timers and sets smartFrameOn so no more frames are processed,
        // then submits; any exception closes the screen and reports CAPTURE_FAILED.
        SelfieXActivity objCls = (SelfieXActivity) objArr[0];

        objCls.endTimeMs = System.currentTimeMillis();
        try {
            objCls.stopCapture();
            objCls.smartFrameOn = true;
            String img = objCls.base64Image;
            objCls.submitSelfie(img);
        } catch (Exception e) {
            e.getMessage();
            objCls.finish();
            CameraXBaseActivity.cameraBioManager.onError(new ErrorBio(ErrorType.CAPTURE_FAILED.getCode(), ErrorType.CAPTURE_FAILED.getDescription()));
        }
        return null;
    }

    private Unit finishActivity() {
        // Passed to onSuccess so the manager decides when the screen closes.
        this.finish();
        return null;
    }

    private void submitSelfie(String img) {
        // Example timings with start 1000, first frame 1800, first accepted face 2500, submit
        // 4000: detection 2200, total 800, button 700 ms. In manual mode processResult never runs,
        // so resumeTimeMs stays 0.
        dismissProgress();

        long detectionTimeMs = endTimeMs - firstFrameMs;

        final long totalTimeMs = firstFrameMs - startTimeMs;

        long buttonTimeMs = resumeTimeMs - firstFrameMs;

        FaceScores scoreData = new FaceScores(Integer.valueOf(lowScoreCount), headEulerAnglesX, headEulerAnglesZ, headEulerAnglesY);


        CaptureMetrics.setFaceScores(scoreData);
        CaptureMetrics.setTimings(detectionTimeMs, totalTimeMs, buttonTimeMs);

        CameraXBaseActivity.cameraBioManager.onSuccess(new SelfieResult(img), () -> finishActivity());
    }

    private Unit finishSession() {
        // finishTimer callback: reports the timeout to the manager, then closes the screen.
        cancelFinishTimer();

        CameraXBaseActivity.cameraBioManager.onTimeout();

        this.finish();

        return null;
    }

    private void initLastStatus() {
        // -1 matches getBorderColor's default, so the first differing status color triggers a
        // redraw.
        lastStatus = -1;
    }

    private void updateButtonIcons() {
        // Wrapped drawables are tinted with style colors when set; otherwise the plain resources
        // are used. This replaces the background that addCaptureButton set first.
        if (stateHolder.getButtonColor() != 0) {
            int color = stateHolder.getButtonColor();

            Drawable ovalBg = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle_white));
            DrawableCompat.setTint(ovalBg, color);

            captureButton.setBackground(ovalBg);
        } else {
            captureButton.setBackground(getResources().getDrawable(R.drawable.circle_white, getApplicationContext().getTheme()));
        }

        if (stateHolder.getButtonIconColor() != 0) {
            int color = stateHolder.getButtonIconColor();

            Drawable cameraVector = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot));
            DrawableCompat.setTint(cameraVector, color);

            captureButton.setImageDrawable(cameraVector);
        } else {
            captureButton.setImageDrawable(getResources().getDrawable(R.drawable.cam_action_stillshot, getApplicationContext().getTheme()));
        }
    }

    private void setupUi() {
        // Overlay removal (branch 3), then mask, silhouette and status text in that stacking
        // order; the capture mode is decided afterward.
        this.hidePreviewImage();

        this.applyMaskType(BioMaskView.MaskType.DEFAULT);

        this.showSilhouette(getBorderColor());

        this.insertTvStatus();

        // API 23 and below always use manual capture, so no face detector is created there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) smartFrameEnabled = false;

        if (!smartFrameEnabled) {
            this.showCaptureButton();
            return;
        }

        this.initFaceDetector();

        if (!this.autoCaptureEnabled) {
            this.addCaptureButton();
        }
    }

    private void addCaptureButton() {
        // Any earlier button and container are removed first, so repeated calls keep a single
        // button on screen.
        if (this.captureButton != null) {
            ((ViewGroup) captureButton.getParent()).removeView(captureButton);
            captureButton = null;
        }

        if (buttonContainer != null) {
            ((ViewGroup) buttonContainer.getParent()).removeView(buttonContainer);
            buttonContainer = null;
        }

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        this.buttonContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(60));

        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The bottom margin is in raw pixels, unlike the 60 dp size.
        buttonParams.bottomMargin = 40;

        this.captureButton = new ImageButton(this);

        captureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.cam_circle_selector));

        updateButtonIcons();

        this.captureButton.setPadding(15, 15, 15, 15);
        this.captureButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.captureButton.setLayoutParams(buttonParams);
        this.captureButton.setOnClickListener(this::onCaptureClick);
        this.buttonContainer.addView(this.captureButton);
        this.addContentView(this.buttonContainer, containerParams);
    }


    private void disableCaptureButton() {
        // Dims and disables the button; callers check captureButton for null first.
        captureButton.setAlpha(0.7f);
        captureButton.setEnabled(false);
    }

    private void countLowScores(Face face) {
        // Example: 0.6 and 0.5 count; 0.6 and 0.8 do not, since both eyes must be below 0.7.
        float leftEyeOpen = face.getLeftEyeOpenProbability();
        float rightEyeOpen = face.getRightEyeOpenProbability();
        if (leftEyeOpen < 0.7 && rightEyeOpen < 0.7) {
            lowScoreCount++;
        }
    }

    private void startSuccessTimer() {
        // Armed only in smart-frame mode; its firing switches to manual capture.
        if (!smartFrameEnabled) return;

        successTimer = new SessionCountdown(() -> this.resetAfterSuccess());
        successTimer.start(faceDelaySeconds * 1000L);
    }

    private Unit resetAfterSuccess() {
        resetFaceSearch();
        return null;
    }

    private void cancelRestartTimer() {
        // Cancels successTimer and clears it, so a later cancel is a no-op.
        if (successTimer != null) {
            successTimer.cancel();
            successTimer = null;
        }
    }

    private void cancelFinishTimer() {
        if (finishTimer != null) {
            finishTimer.cancel();
            finishTimer = null;
        }
    }

    private void hidePreviewImage() {
        dispatch(new Object[]{this}, 1627722209, -1627722206, System.identityHashCode(this));
    }

    private void stopCapture() {
        // Cancels the delay, timeout and manual-switch timers.
        cancelDelayTimer();
        cancelFinishTimer();
        cancelRestartTimer();
    }

    private void scheduleRestart() {
        // Auto-capture only: arms a 1.5 s restartCapture timer when isIdle sees no timer and no
        // dialog.
        if (!autoCaptureEnabled || !isIdle()) return;

        needsRestart = true;

        this.delayTimer = new SessionCountdown(() -> this.restartCapture());
        this.delayTimer.start(1500L);
    }

    private boolean isIdle() {

        if (delayTimer == null && progressDialog == null) return true;

        return false;
    }

    private void updateStatus() {
        // Runs when no face is found or the face is outside the oval: cancels any pending
        // auto-capture and shows the error color and text.
        if (smartFrameOn)
            return;

        cancelDelayTimer();

        final Integer colorResId;

        // Style value when non-zero, else -1, the same white default as getBorderColor.
        if ((Integer) CaptureStyle.dispatch(new Object[]{stateHolder}, -109556564, 109556564, System.identityHashCode(stateHolder)) != 0)
            colorResId = ((Integer) CaptureStyle.dispatch(new Object[]{stateHolder}, -109556564, 109556564, System.identityHashCode(stateHolder))).intValue();
        else
            colorResId = -1;

        if (lastStatus != colorResId) {
            lastStatus = colorResId;

            updateSilhouette();

            statusText.setText(getString(R.string.status_error));
        }

        // The button is dimmed only in smart-frame mode; in manual mode it stays usable.
        if (captureButton != null && smartFrameEnabled)
            disableCaptureButton();
    }

    private void dismissProgress() {
        // Dismisses only a showing dialog and clears the reference, which isIdle checks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void processMLImage(ImageProxy imageProxy) {
        detectFaces(imageProxy);
    }

    public void detectFaces(ImageProxy imageProxy) {
        // Before detection, a pending auto-capture or tap converts the frame to lastBitmap, and a
        // tap also encodes at once. The proxy stays open through the asynchronous call and is
        // closed by whichever listener runs.
        Image mediaImage = imageProxy.getImage();

        InputImage inputImage = null;

        if (mediaImage != null) {
            if (needsRestart || hasNewFrame) {
                if (pendingFrame != null) {
                    pendingFrame = null;
                }
                pendingFrame = imageProxy;

                if (lastBitmap != null) lastBitmap = null;

                lastBitmap = BitmapUtils.toBitmap(mediaImage, imageProxy.getImageInfo().getRotationDegrees(), mirrorImage, this);

                if (hasNewFrame) {
                    hasNewFrame = false;

                    encodeSelfie();
                }
            }

            inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
        }

        assert inputImage != null;

        faceDetector.process(inputImage).addOnSuccessListener(list -> onFacesDetected(imageProxy, list)).addOnFailureListener(e -> onDetectionFailed(imageProxy, e));
    }

    private void onFacesDetected(ImageProxy imageProxy, List faces) {
        // Closes the proxy first, so nothing below may read it.
        imageProxy.close();

        if (faces.isEmpty()) {
            updateStatus();
            return;
        }

        // Each face updates the counters and angles and is checked against the oval with
        // faceTracker.
        for (Face face : (List<Face>) faces) {
            countLowScores(face);

            recordScores(face);

            lastFaceMatched = faceTracker.isFaceInFrame(face);

            // Without a pending confirmation an in-oval face goes to processResult; otherwise
            // updateStatus shows the error state.
            if (!waitingForFace) {
                if (lastFaceMatched) {
                    showFaceAccepted();
                } else {
                    updateStatus();
                }
            } else {
                // After encoding, a face still in the oval submits; a face outside undoes the
                // capture, clears both flags, hides the preview (branch 8), removes the overlay
                // (branch 3) and shows the error state.
                if (lastFaceMatched)
                    clearOverlay();

                else {
                    waitingForFace = false;
                    captured = false;
                    resetCaptureButton();
                    hidePreviewImage();
                    updateStatus();
                }
            }
        }
    }

    private void resetCaptureButton() {
        // Key plus check is 8, setting previewImage invisible.
        dispatch(new Object[]{this}, -1161783555, 1161783563, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] args, int key, int check, int hash) {
        // The hash argument cancels out, so equal key and check pairs always reach the same branch
        // whatever instance is passed.
        int keyOnly = ~(~key | check);
        int notCheck = ~check;
        int checkOnly = ~(key | notCheck);
        Object result = null;
        // The handler number works out to key + check.
        switch (key * -523 + check * 263 + (keyOnly | checkOnly | ~(notCheck | hash)) * 262 + checkOnly * -786
                + (checkOnly | (~(notCheck | ~hash) | keyOnly)) * 262) {
            case 1:
                result = bindPreviewImage(args);
                break;
            case 2:
                result = computeScale(args);
                break;
            case 3:
                result = removeOverlayView(args);
                break;
            case 4: {
                // Branch 4 needs captureButton to exist.
                SelfieXActivity objCls = (SelfieXActivity) args[0];
                objCls.captureButton.setAlpha(1f);
                objCls.captureButton.setEnabled(true);
                break;
            }
            case 5:
                result = runDetectionTask(args);
                break;
            case 6:
                result = processResult(args);
                break;
            case 7: {
                SelfieXActivity objCls = (SelfieXActivity) args[0];
                Face face = (Face) args[1];
                // Each angle is stored with its own timestamp, read separately for each list.
                objCls.headEulerAnglesX.add(new TimedValue(Double.valueOf(face.getHeadEulerAngleX()), Long.valueOf(System.currentTimeMillis())));
                objCls.headEulerAnglesZ.add(new TimedValue(Double.valueOf(face.getHeadEulerAngleZ()), Long.valueOf(System.currentTimeMillis())));
                objCls.headEulerAnglesY.add(new TimedValue(Double.valueOf(face.getHeadEulerAngleY()), Long.valueOf(System.currentTimeMillis())));
                break;
            }
            case 8: {
                SelfieXActivity objCls = (SelfieXActivity) args[0];
                objCls.previewImage.setVisibility(View.INVISIBLE);
                break;
            }
            default: {
                SelfieXActivity objCls = (SelfieXActivity) args[0];
                objCls.addCaptureButton();
                // The new button is enabled through branch 4 and raised above the overlays.
                dispatch(new Object[]{objCls}, -1918463719, 1918463723, System.identityHashCode(objCls));
                objCls.captureButton.bringToFront();
                break;
            }
        }
        return result;
    }

    // Decodes a string from encodedChars through reflectively loaded helper methods.
    private static void decodeString(char key, int offset, int length, Object[] result) {
        // For each of length characters starting at offset, one cached method transforms the
        // character and a second combines that with the position, decodeKey and key; a third
        // advances state.index. Methods are looked up once and kept in ReflectionCache.methods.
        try {
            DecoderState state = new DecoderState();
            long[] decoded = new long[length];
            state.index = 0;
            Map methods = ReflectionCache.methods;
            while (state.index < length) {
                int index = state.index;
                char encoded = encodedChars[offset + index];

                Object mixMethod = methods.get(-227177655);
                if (mixMethod == null) {
                    Class type = (Class) ReflectionCache.loadClass(944 - TextUtils.getOffsetAfter("", 0),
                            (ViewConfiguration.getScrollBarSize() >> 8) + 59,
                            (char) (KeyEvent.keyCodeFromString("") + 48347));
                    byte seed = (byte) encodedBytes.length;
                    byte nameKey = (byte) (seed - 4);
                    Object[] name = new Object[1];
                    decodeName(seed, nameKey, nameKey, name);
                    mixMethod = type.getMethod((String) name[0], int.class);
                    methods.put(-227177655, mixMethod);
                }
                long mixed = (Long) ((Method) mixMethod).invoke(null, new Object[]{(int) encoded});

                long position = index;
                Object keyMethod = methods.get(1361024280);
                if (keyMethod == null) {
                    Class type = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L) + 3128,
                            28 - Gravity.getAbsoluteGravity(0, 0),
                            (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1));
                    Object[] name = new Object[1];
                    decodeName(0, (byte) 0, (byte) 0, name);
                    Class<Long> longType = long.class;
                    keyMethod = type.getMethod((String) name[0], longType, longType, longType, int.class);
                    methods.put(1361024280, keyMethod);
                }
                decoded[index] = (Long) ((Method) keyMethod).invoke(null, new Object[]{mixed, position, decodeKey, (int) key});

                ((Method) loadAdvanceMethod(methods, View.MeasureSpec.getSize(0) + 2535,
                        27 - KeyEvent.getDeadChar(0, 0), (char) View.resolveSizeAndState(0, 0, 0)))
                        .invoke(null, new Object[]{state, state});
            }

            // Second pass narrows each decoded long to a char.
            char[] chars = new char[length];
            state.index = 0;
            while (state.index < length) {
                int index = state.index;
                chars[index] = (char) (int) decoded[index];
                ((Method) loadAdvanceMethod(methods, (ViewConfiguration.getWindowTouchSlop() >> 8) + 2535,
                        View.combineMeasuredStates(0, 0) + 27, (char) TextUtils.getOffsetAfter("", 0)))
                        .invoke(null, new Object[]{state, state});
            }
            result[0] = new String(chars);
        } catch (Throwable error) {
            // Reflection wraps errors in InvocationTargetException; the cause is rethrown so
            // callers see the original error unchecked.
            Throwable cause = error.getCause();
            throw rethrow(cause != null ? cause : error);
        }
    }

    private static Object loadAdvanceMethod(Map methods, int classOffset, int classLength, char classKey) throws Throwable {
        // The first call's class arguments decide which method is cached; later calls return the
        // cached one.
        Object method = methods.get(1381282073);
        if (method == null) {
            Class type = (Class) ReflectionCache.loadClass(classOffset, classLength, classKey);
            Object[] name = new Object[1];
            decodeName(3, (byte) 0, (byte) 0, name);
            method = type.getMethod((String) name[0], Object.class, Object.class);
            methods.put(1381282073, method);
        }
        return method;
    }

    private static void decodeName(int seed, byte positionKey, byte lengthKey, Object[] result) {
        // Name length is 1 - 3*lengthKey and reading starts at 4 - 3*positionKey; each output byte
        // is the previous one plus the next table byte, wrapping as a byte.
        int length = 1 - lengthKey * 3;
        int position = 4 - positionKey * 3;
        byte[] source = encodedBytes;
        int value = seed + 97;
        byte[] out = new byte[length];
        int last = length - 1;
        int index = 0;
        if (source == null) {
            position++;
            value += last;
        }
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                // The high-byte constructor maps each byte to a char with high byte 0.
                result[0] = new String(out, 0);
                return;
            }
            index++;
            byte next = source[position];
            position++;
            value = next + value;
        }
    }

    static void initEncodedChars() {
        // Sets the characters and long key used by decodeString.
        encodedChars = new char[]{};
        decodeKey = 1439275987355918006L;
    }

    static void initEncodedBytes() {
        // Sets the byte table read by decodeName.
        encodedBytes = new byte[]{};
        encodedBytesKey = 140;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
