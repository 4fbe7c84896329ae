/*
 * Holds 54 optional strings given once at construction and gives them value semantics: equality, a
 * matching hash and a text form. Each field can be read through exactly one no-argument accessor,
 * but most accessors return a field with a different name, so callers must follow the mapping and
 * not the names. equals and hashCode walk the fields in constructor order, which keeps the two
 * consistent. toString places the field values between label strings. The companion's decode
 * routine rebuilds those labels from a packed character table on every call, finding its helper
 * methods by reflection and caching them in DecoderClassResolver.closeOptionsMenu.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * Every parameter defaults to null, so callers can pass any subset by name. All 54 values are
 * copied into private vals and never reassigned, so equals and hashCode give the same answer for
 * the whole life of an instance.
 */
class clearViewTranslationCallback(
    iAcessoBioSelfie: kotlin.String? = null,
    dispatchDisplayHint: kotlin.String? = null,
    setX: kotlin.String? = null,
    getDrawableState: kotlin.String? = null,
    setY: kotlin.String? = null,
    setMaxEms: kotlin.String? = null,
    setZ: kotlin.String? = null,
    indexOfChild: kotlin.String? = null,
    deleteDatabase: kotlin.String? = null,
    getObbDir: kotlin.String? = null,
    setViewTranslationCallback: kotlin.String? = null,
    getNestedScrollAxes: kotlin.String? = null,
    setLayoutDirection: kotlin.String? = null,
    shouldUpRecreateTask: kotlin.String? = null,
    PreviewView: kotlin.String? = null,
    layoutChildLeft: kotlin.String? = null,
    isLayoutRequested: kotlin.String? = null,
    printStackTrace: kotlin.String? = null,
    setAdapter: kotlin.String? = null,
    setChildrenDrawingCacheEnabled: kotlin.String? = null,
    closeOptionsMenu: kotlin.String? = null,
    documentHasImages: kotlin.String? = null,
    getVerticalScrollbarTrackDrawable: kotlin.String? = null,
    getKeyListener: kotlin.String? = null,
    isDuplicateParentStateEnabled: kotlin.String? = null,
    isTitleTruncated: kotlin.String? = null,
    setError: kotlin.String? = null,
    setSelectedChildViewEnabled: kotlin.String? = null,
    getLastCustomNonConfigurationInstance: kotlin.String? = null,
    getTotalPaddingBottom: kotlin.String? = null,
    setTitleMarginEnd: kotlin.String? = null,
    getTitleMarginEnd: kotlin.String? = null,
    isScrollbarFadingEnabled: kotlin.String? = null,
    getTextSelectHandleLeft: kotlin.String? = null,
    initPaints: kotlin.String? = null,
    setSmartFrame: kotlin.String? = null,
    getFocusables: kotlin.String? = null,
    onSupportNavigateUp: kotlin.String? = null,
    requireViewById: kotlin.String? = null,
    performContextClick: kotlin.String? = null,
    setEmptyView: kotlin.String? = null,
    DeviceInfoResult: kotlin.String? = null,
    clearHistory: kotlin.String? = null,
    getBackgroundPaint: kotlin.String? = null,
    getColorSilhouetteSuccess: kotlin.String? = null,
    addStatesFromChildren: kotlin.String? = null,
    onOptionsMenuClosed: kotlin.String? = null,
    isImportantForContentCapture: kotlin.String? = null,
    checkLayoutParams: kotlin.String? = null,
    isOverflowMenuShowing: kotlin.String? = null,
    setBackgroundTintMode: kotlin.String? = null,
    setMinEms: kotlin.String? = null,
    getFavicon: kotlin.String? = null,
    resumeWith: kotlin.String? = null
) {
    // The first field in equals, hashCode and toString. Its reader is dispatchDisplayHint(); the
    // accessor that shares this field's name returns getDrawableState instead.
    private val iAcessoBioSelfie = iAcessoBioSelfie

    // Read back through setY(); the accessor named dispatchDisplayHint() returns a different
    // field.
    private val dispatchDisplayHint = dispatchDisplayHint

    // One of the fields whose accessor shares its name: setX() returns this value directly.
    private val setX = setX

    private val getDrawableState = getDrawableState

    private val setY = setY

    private val setMaxEms = setMaxEms

    // setZ and getObbDir form a swapped pair: getObbDir() returns this field and setZ() returns
    // getObbDir.
    private val setZ = setZ

    private val indexOfChild = indexOfChild

    private val deleteDatabase = deleteDatabase

    private val getObbDir = getObbDir

    private val setViewTranslationCallback = setViewTranslationCallback

    private val getNestedScrollAxes = getNestedScrollAxes

    private val setLayoutDirection = setLayoutDirection

    private val shouldUpRecreateTask = shouldUpRecreateTask

    // Returned by setViewTranslationCallback(), while PreviewView() returns getNestedScrollAxes.
    // Keep both sides of the mapping in mind when renaming.
    private val PreviewView = PreviewView

    private val layoutChildLeft = layoutChildLeft

    private val isLayoutRequested = isLayoutRequested

    private val printStackTrace = printStackTrace

    private val setAdapter = setAdapter

    private val setChildrenDrawingCacheEnabled = setChildrenDrawingCacheEnabled

    private val closeOptionsMenu = closeOptionsMenu

    private val documentHasImages = documentHasImages

    private val getVerticalScrollbarTrackDrawable = getVerticalScrollbarTrackDrawable

    private val getKeyListener = getKeyListener

    private val isDuplicateParentStateEnabled = isDuplicateParentStateEnabled

    private val isTitleTruncated = isTitleTruncated

    private val setError = setError

    private val setSelectedChildViewEnabled = setSelectedChildViewEnabled

    private val getLastCustomNonConfigurationInstance = getLastCustomNonConfigurationInstance

    private val getTotalPaddingBottom = getTotalPaddingBottom

    private val setTitleMarginEnd = setTitleMarginEnd

    private val getTitleMarginEnd = getTitleMarginEnd

    private val isScrollbarFadingEnabled = isScrollbarFadingEnabled

    private val getTextSelectHandleLeft = getTextSelectHandleLeft

    private val initPaints = initPaints

    private val setSmartFrame = setSmartFrame

    private val getFocusables = getFocusables

    private val onSupportNavigateUp = onSupportNavigateUp

    private val requireViewById = requireViewById

    private val performContextClick = performContextClick

    private val setEmptyView = setEmptyView

    // Returned by getBackgroundPaint(). DeviceInfoResult(), setEmptyView() and
    // getBackgroundPaint() form a three-way rotation over these three fields.
    private val DeviceInfoResult = DeviceInfoResult

    private val clearHistory = clearHistory

    private val getBackgroundPaint = getBackgroundPaint

    private val getColorSilhouetteSuccess = getColorSilhouetteSuccess

    private val addStatesFromChildren = addStatesFromChildren

    private val onOptionsMenuClosed = onOptionsMenuClosed

    private val isImportantForContentCapture = isImportantForContentCapture

    private val checkLayoutParams = checkLayoutParams

    private val isOverflowMenuShowing = isOverflowMenuShowing

    private val setBackgroundTintMode = setBackgroundTintMode

    private val setMinEms = setMinEms

    private val getFavicon = getFavicon

    // The last field in every ordered walk. It has no accessor of its own name; only
    // fitSystemWindows() returns it.
    private val resumeWith = resumeWith

    // Accessors; their names do not match the fields they return.
    fun DeviceInfoResult(): kotlin.String? = setEmptyView

    // Returns getNestedScrollAxes. getNestedScrollAxes() returns shouldUpRecreateTask,
    // shouldUpRecreateTask() returns setViewTranslationCallback, and setViewTranslationCallback()
    // returns PreviewView, which closes a four-step cycle.
    fun PreviewView(): kotlin.String? = getNestedScrollAxes

    fun addStatesFromChildren(): kotlin.String? = checkLayoutParams

    // Part of a five-step cycle. Here checkLayoutParams() returns onOptionsMenuClosed, and
    // onOptionsMenuClosed() returns isOverflowMenuShowing. isOverflowMenuShowing() returns
    // isImportantForContentCapture, isImportantForContentCapture() returns addStatesFromChildren,
    // and addStatesFromChildren() returns checkLayoutParams.
    fun checkLayoutParams(): kotlin.String? = onOptionsMenuClosed

    // Inside the class a bare name resolves to the private property, not to this function. So this
    // returns the field and does not recurse, and the same holds for every accessor that shares
    // its field's name.
    fun clearHistory(): kotlin.String? = clearHistory

    fun closeOptionsMenu(): kotlin.String? = closeOptionsMenu

    fun deleteDatabase(): kotlin.String? = deleteDatabase

    // Part of a four-step cycle: documentHasImages() returns isDuplicateParentStateEnabled,
    // isDuplicateParentStateEnabled() returns getKeyListener, getKeyListener() returns
    // getVerticalScrollbarTrackDrawable, and getVerticalScrollbarTrackDrawable() returns
    // documentHasImages.
    fun documentHasImages(): kotlin.String? = isDuplicateParentStateEnabled

    // The only accessor that has no field of the same name; it is the sole reader of resumeWith.
    fun fitSystemWindows(): kotlin.String? = resumeWith

    // Returns the DeviceInfoResult field, completing the three-way rotation with
    // DeviceInfoResult() and setEmptyView().
    fun getBackgroundPaint(): kotlin.String? = DeviceInfoResult

    fun getColorSilhouetteSuccess(): kotlin.String? = getColorSilhouetteSuccess

    // Returns setY. setY() returns dispatchDisplayHint, dispatchDisplayHint() returns the first
    // field, and the accessor named after the first parameter returns getDrawableState, which
    // closes a four-step cycle.
    fun getDrawableState(): kotlin.String? = setY

    fun getFavicon(): kotlin.String? = setBackgroundTintMode

    fun getFocusables(): kotlin.String? = requireViewById

    fun getKeyListener(): kotlin.String? = getVerticalScrollbarTrackDrawable

    fun getLastCustomNonConfigurationInstance(): kotlin.String? = setSelectedChildViewEnabled

    fun getNestedScrollAxes(): kotlin.String? = shouldUpRecreateTask

    // Swapped with setZ(): this returns the setZ field.
    fun getObbDir(): kotlin.String? = setZ

    // Swapped with isScrollbarFadingEnabled(): each of the two returns the other's field.
    fun getTextSelectHandleLeft(): kotlin.String? = isScrollbarFadingEnabled

    // Part of a three-step cycle: getTitleMarginEnd() returns initPaints, initPaints() returns
    // setTitleMarginEnd, and setTitleMarginEnd() returns getTitleMarginEnd.
    fun getTitleMarginEnd(): kotlin.String? = initPaints

    fun getTotalPaddingBottom(): kotlin.String? = getTotalPaddingBottom

    fun getVerticalScrollbarTrackDrawable(): kotlin.String? = documentHasImages

    fun iAcessoBioSelfie(): kotlin.String? = getDrawableState

    fun indexOfChild(): kotlin.String? = indexOfChild

    fun initPaints(): kotlin.String? = setTitleMarginEnd

    fun isDuplicateParentStateEnabled(): kotlin.String? = getKeyListener

    fun isImportantForContentCapture(): kotlin.String? = addStatesFromChildren

    // Part of a five-step cycle. Here isLayoutRequested() returns setAdapter, and setAdapter()
    // returns setChildrenDrawingCacheEnabled. setChildrenDrawingCacheEnabled() returns
    // printStackTrace, printStackTrace() returns layoutChildLeft, and layoutChildLeft() returns
    // isLayoutRequested.
    fun isLayoutRequested(): kotlin.String? = setAdapter

    fun isOverflowMenuShowing(): kotlin.String? = isImportantForContentCapture

    fun isScrollbarFadingEnabled(): kotlin.String? = getTextSelectHandleLeft

    fun isTitleTruncated(): kotlin.String? = isTitleTruncated

    fun layoutChildLeft(): kotlin.String? = isLayoutRequested

    fun onOptionsMenuClosed(): kotlin.String? = isOverflowMenuShowing

    // Part of a three-step cycle: onSupportNavigateUp() returns getFocusables, getFocusables()
    // returns requireViewById, and requireViewById() returns onSupportNavigateUp.
    fun onSupportNavigateUp(): kotlin.String? = getFocusables

    fun performContextClick(): kotlin.String? = performContextClick

    fun printStackTrace(): kotlin.String? = layoutChildLeft

    fun requireViewById(): kotlin.String? = onSupportNavigateUp

    fun setAdapter(): kotlin.String? = setChildrenDrawingCacheEnabled

    // Swapped with getFavicon(): this returns the getFavicon field and getFavicon() returns
    // setBackgroundTintMode.
    fun setBackgroundTintMode(): kotlin.String? = getFavicon

    fun setChildrenDrawingCacheEnabled(): kotlin.String? = printStackTrace

    fun setEmptyView(): kotlin.String? = getBackgroundPaint

    // Part of a three-step cycle: setError() returns getLastCustomNonConfigurationInstance,
    // getLastCustomNonConfigurationInstance() returns setSelectedChildViewEnabled, and
    // setSelectedChildViewEnabled() returns setError.
    fun setError(): kotlin.String? = getLastCustomNonConfigurationInstance

    fun setLayoutDirection(): kotlin.String? = setLayoutDirection

    fun setMaxEms(): kotlin.String? = setMaxEms

    fun setMinEms(): kotlin.String? = setMinEms

    fun setSelectedChildViewEnabled(): kotlin.String? = setError

    fun setSmartFrame(): kotlin.String? = setSmartFrame

    fun setTitleMarginEnd(): kotlin.String? = getTitleMarginEnd

    fun setViewTranslationCallback(): kotlin.String? = PreviewView

    fun setX(): kotlin.String? = setX

    fun setY(): kotlin.String? = dispatchDisplayHint

    fun setZ(): kotlin.String? = getObbDir

    fun shouldUpRecreateTask(): kotlin.String? = setViewTranslationCallback

    // Returns the first constructor field, closing the cycle that starts at getDrawableState().
    fun dispatchDisplayHint(): kotlin.String? = iAcessoBioSelfie

    // Compares all 54 fields directly and not through the accessors, so the name mismatches above
    // do not affect it. For String? values == is null-safe: two nulls are equal, and null never
    // equals a string. The chain stops at the first field that differs.
    override operator fun equals(other: kotlin.Any?): Boolean {
        // if this and other are the same object, they are equal
        if (this === other) return true

        // if other is null or not a clearViewTranslationCallback, this and other can't be equal
        if (other == null || other !is clearViewTranslationCallback) return false

        // otherwise, check if all of the fields have the same values:
        return iAcessoBioSelfie == other.iAcessoBioSelfie &&
            dispatchDisplayHint == other.dispatchDisplayHint &&
            setX == other.setX &&
            getDrawableState == other.getDrawableState &&
            setY == other.setY &&
            setMaxEms == other.setMaxEms &&
            setZ == other.setZ &&
            indexOfChild == other.indexOfChild &&
            deleteDatabase == other.deleteDatabase &&
            getObbDir == other.getObbDir &&
            setViewTranslationCallback == other.setViewTranslationCallback &&
            getNestedScrollAxes == other.getNestedScrollAxes &&
            setLayoutDirection == other.setLayoutDirection &&
            shouldUpRecreateTask == other.shouldUpRecreateTask &&
            PreviewView == other.PreviewView &&
            layoutChildLeft == other.layoutChildLeft &&
            isLayoutRequested == other.isLayoutRequested &&
            printStackTrace == other.printStackTrace &&
            setAdapter == other.setAdapter &&
            setChildrenDrawingCacheEnabled == other.setChildrenDrawingCacheEnabled &&
            closeOptionsMenu == other.closeOptionsMenu &&
            documentHasImages == other.documentHasImages &&
            getVerticalScrollbarTrackDrawable == other.getVerticalScrollbarTrackDrawable &&
            getKeyListener == other.getKeyListener &&
            isDuplicateParentStateEnabled == other.isDuplicateParentStateEnabled &&
            isTitleTruncated == other.isTitleTruncated &&
            setError == other.setError &&
            setSelectedChildViewEnabled == other.setSelectedChildViewEnabled &&
            getLastCustomNonConfigurationInstance == other.getLastCustomNonConfigurationInstance &&
            getTotalPaddingBottom == other.getTotalPaddingBottom &&
            setTitleMarginEnd == other.setTitleMarginEnd &&
            getTitleMarginEnd == other.getTitleMarginEnd &&
            isScrollbarFadingEnabled == other.isScrollbarFadingEnabled &&
            getTextSelectHandleLeft == other.getTextSelectHandleLeft &&
            initPaints == other.initPaints &&
            setSmartFrame == other.setSmartFrame &&
            getFocusables == other.getFocusables &&
            onSupportNavigateUp == other.onSupportNavigateUp &&
            requireViewById == other.requireViewById &&
            performContextClick == other.performContextClick &&
            setEmptyView == other.setEmptyView &&
            DeviceInfoResult == other.DeviceInfoResult &&
            clearHistory == other.clearHistory &&
            getBackgroundPaint == other.getBackgroundPaint &&
            getColorSilhouetteSuccess == other.getColorSilhouetteSuccess &&
            addStatesFromChildren == other.addStatesFromChildren &&
            onOptionsMenuClosed == other.onOptionsMenuClosed &&
            isImportantForContentCapture == other.isImportantForContentCapture &&
            checkLayoutParams == other.checkLayoutParams &&
            isOverflowMenuShowing == other.isOverflowMenuShowing &&
            setBackgroundTintMode == other.setBackgroundTintMode &&
            setMinEms == other.setMinEms &&
            getFavicon == other.getFavicon &&
            resumeWith == other.resumeWith
    }

    // Folds the fields in the same order as equals, multiplying by 31 at each step, with a null
    // field adding 0, so instances equal under equals always hash alike. Int arithmetic wraps
    // silently on overflow. Example: all fields null gives 0. Only resumeWith = "a" (hash 97)
    // gives 97, while only getFavicon = "a" gives 97 * 31 = 3007, because each earlier field is
    // multiplied by 31 once more.
    override fun hashCode(): Int {
        // Seeded with the first field's hash alone rather than with a constant.
        var result = iAcessoBioSelfie?.hashCode() ?: 0
        result = result * 31 + (dispatchDisplayHint?.hashCode() ?: 0)
        result = result * 31 + (setX?.hashCode() ?: 0)
        result = result * 31 + (getDrawableState?.hashCode() ?: 0)
        result = result * 31 + (setY?.hashCode() ?: 0)
        result = result * 31 + (setMaxEms?.hashCode() ?: 0)
        result = result * 31 + (setZ?.hashCode() ?: 0)
        result = result * 31 + (indexOfChild?.hashCode() ?: 0)
        result = result * 31 + (deleteDatabase?.hashCode() ?: 0)
        result = result * 31 + (getObbDir?.hashCode() ?: 0)
        result = result * 31 + (setViewTranslationCallback?.hashCode() ?: 0)
        result = result * 31 + (getNestedScrollAxes?.hashCode() ?: 0)
        result = result * 31 + (setLayoutDirection?.hashCode() ?: 0)
        result = result * 31 + (shouldUpRecreateTask?.hashCode() ?: 0)
        result = result * 31 + (PreviewView?.hashCode() ?: 0)
        result = result * 31 + (layoutChildLeft?.hashCode() ?: 0)
        result = result * 31 + (isLayoutRequested?.hashCode() ?: 0)
        result = result * 31 + (printStackTrace?.hashCode() ?: 0)
        result = result * 31 + (setAdapter?.hashCode() ?: 0)
        result = result * 31 + (setChildrenDrawingCacheEnabled?.hashCode() ?: 0)
        result = result * 31 + (closeOptionsMenu?.hashCode() ?: 0)
        result = result * 31 + (documentHasImages?.hashCode() ?: 0)
        result = result * 31 + (getVerticalScrollbarTrackDrawable?.hashCode() ?: 0)
        result = result * 31 + (getKeyListener?.hashCode() ?: 0)
        result = result * 31 + (isDuplicateParentStateEnabled?.hashCode() ?: 0)
        result = result * 31 + (isTitleTruncated?.hashCode() ?: 0)
        result = result * 31 + (setError?.hashCode() ?: 0)
        result = result * 31 + (setSelectedChildViewEnabled?.hashCode() ?: 0)
        result = result * 31 + (getLastCustomNonConfigurationInstance?.hashCode() ?: 0)
        result = result * 31 + (getTotalPaddingBottom?.hashCode() ?: 0)
        result = result * 31 + (setTitleMarginEnd?.hashCode() ?: 0)
        result = result * 31 + (getTitleMarginEnd?.hashCode() ?: 0)
        result = result * 31 + (isScrollbarFadingEnabled?.hashCode() ?: 0)
        result = result * 31 + (getTextSelectHandleLeft?.hashCode() ?: 0)
        result = result * 31 + (initPaints?.hashCode() ?: 0)
        result = result * 31 + (setSmartFrame?.hashCode() ?: 0)
        result = result * 31 + (getFocusables?.hashCode() ?: 0)
        result = result * 31 + (onSupportNavigateUp?.hashCode() ?: 0)
        result = result * 31 + (requireViewById?.hashCode() ?: 0)
        result = result * 31 + (performContextClick?.hashCode() ?: 0)
        result = result * 31 + (setEmptyView?.hashCode() ?: 0)
        result = result * 31 + (DeviceInfoResult?.hashCode() ?: 0)
        result = result * 31 + (clearHistory?.hashCode() ?: 0)
        result = result * 31 + (getBackgroundPaint?.hashCode() ?: 0)
        result = result * 31 + (getColorSilhouetteSuccess?.hashCode() ?: 0)
        result = result * 31 + (addStatesFromChildren?.hashCode() ?: 0)
        result = result * 31 + (onOptionsMenuClosed?.hashCode() ?: 0)
        result = result * 31 + (isImportantForContentCapture?.hashCode() ?: 0)
        result = result * 31 + (checkLayoutParams?.hashCode() ?: 0)
        result = result * 31 + (isOverflowMenuShowing?.hashCode() ?: 0)
        result = result * 31 + (setBackgroundTintMode?.hashCode() ?: 0)
        result = result * 31 + (setMinEms?.hashCode() ?: 0)
        result = result * 31 + (getFavicon?.hashCode() ?: 0)
        // The last field is added after the final multiplication and is never multiplied itself.
        result = result * 31 + (resumeWith?.hashCode() ?: 0)
        return result
    }

    // Builds a string of label1, the first field, label2, the second field, and so on through all
    // 54 fields, then a closing parenthesis. The labels are decoded again on every call, so this
    // method costs far more than equals or hashCode.
    override fun toString(): kotlin.String {
        // Each label comes from decode(key, length, offset). The first argument becomes the Char
        // key for the mixing helper, the second the number of characters, and the third the start
        // index into encodedChars. All three are evaluated from platform calls on every
        // invocation, so changing any of those expressions changes which slice is read and how.
        // intern() returns the pooled canonical copy of the result.
        val label1 = decode((1 - signOf(ViewConfiguration.getZoomControlsTimeout())).toChar(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 42, TextUtils.indexOf("", '0', 0) + 1).intern()
        val label2 = decode(View.getDefaultSize(0, 0).toChar(), 27 - signOf(AudioTrack.getMinVolume()), signOf(SystemClock.uptimeMillis()) + 41).intern()
        val label3 = decode((signOf(ViewConfiguration.getZoomControlsTimeout()) + 26234).toChar(), 12 - signOf(SystemClock.elapsedRealtime()), (KeyEvent.getMaxKeyCode() shr 16) + 69).intern()
        val label4 = decode((Color.red(0) + 13302).toChar(), 16 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)), 79 - MotionEvent.axisFromString("")).intern()
        val label5 = decode(View.combineMeasuredStates(0, 0).toChar(), 17 - KeyEvent.normalizeMetaState(0), signOf(SystemClock.uptimeMillis()) + 95).intern()
        val label6 = decode((56009 - signOf(SystemClock.uptimeMillis())).toChar(), 17 - (ViewConfiguration.getLongPressTimeout() shr 16), TextUtils.getTrimmedLength("") + 113).intern()
        val label7 = decode((1 - signOf(SystemClock.elapsedRealtime())).toChar(), 18 - KeyEvent.keyCodeFromString(""), signOf(Process.getElapsedCpuTime()) + 129).intern()
        val label8 = decode(((ViewConfiguration.getWindowTouchSlop() shr 8) + 5483).toChar(), Color.rgb(0, 0, 0) + 16777236, ExpandableListView.getPackedPositionGroup(0L) + 148).intern()
        val label9 = decode((Process.myPid() shr 22).toChar(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 20, (ViewConfiguration.getScrollDefaultDelay() shr 16) + 168).intern()
        val label10 = decode((signOf(Process.getElapsedCpuTime()) - 1).toChar(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 16, (ViewConfiguration.getTouchSlop() shr 8) + 188).intern()
        val label11 = decode((ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(), 16 - Color.argb(0, 0, 0, 0), 204 - ((Process.getThreadPriority(0) + 20) shr 6)).intern()
        val label12 = decode(ExpandableListView.getPackedPositionGroup(0L).toChar(), TextUtils.indexOf("", "") + 25, MotionEvent.axisFromString("") + 221).intern()
        val label13 = decode((signOf(ViewConfiguration.getZoomControlsTimeout()) - 1).toChar(), 32 - TextUtils.getCapsMode("", 0, 0), signOf(ExpandableListView.getPackedPositionForChild(0, 0)) + 246).intern()
        val label14 = decode((13715 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 30, 277 - (ViewConfiguration.getTouchSlop() shr 8)).intern()
        val label15 = decode((KeyEvent.getDeadChar(0, 0) + 31426).toChar(), TextUtils.indexOf("", '0', 0, 0) + 32, 307 - View.MeasureSpec.getMode(0)).intern()
        val label16 = decode((ExpandableListView.getPackedPositionChild(0L) + 1).toChar(), signOf(PointF.length(0.0f, 0.0f)) + 33, ((Process.getThreadPriority(0) + 20) shr 6) + 338).intern()
        val label17 = decode((129 - TextUtils.getOffsetAfter("", 0)).toChar(), (KeyEvent.getMaxKeyCode() shr 16) + 21, signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 371).intern()
        val label18 = decode(ExpandableListView.getPackedPositionGroup(0L).toChar(), ExpandableListView.getPackedPositionGroup(0L) + 23, signOf(ExpandableListView.getPackedPositionForGroup(0)) + 392).intern()
        val label19 = decode((63752 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(), TextUtils.indexOf("", "") + 38, 414 - TextUtils.lastIndexOf("", '0')).intern()
        val label20 = decode((Process.getGidForName("") + 12435).toChar(), 24 - Process.getGidForName(""), 453 - ((Process.getThreadPriority(0) + 20) shr 6)).intern()
        val label21 = decode((signOf(SystemClock.elapsedRealtimeNanos()) + 53654).toChar(), KeyEvent.getModifierMetaStateMask().toByte() + 22, TextUtils.indexOf("", '0', 0) + 479).intern()
        val label22 = decode(Color.blue(0).toChar(), signOf(ViewConfiguration.getZoomControlsTimeout()) + 23, 499 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern()
        val label23 = decode((ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(), TextUtils.indexOf("", "", 0) + 26, 523 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).intern()
        val label24 = decode((KeyEvent.normalizeMetaState(0) + 34703).toChar(), 30 - (ViewConfiguration.getKeyRepeatDelay() shr 16), 549 - (ViewConfiguration.getTouchSlop() shr 8)).intern()
        val label25 = decode((TextUtils.indexOf("", "") + 49592).toChar(), 26 - Color.green(0), ImageFormat.getBitsPerPixel(0) + 580).intern()
        val label26 = decode((577 - ExpandableListView.getPackedPositionType(0L)).toChar(), 29 - signOf(SystemClock.elapsedRealtime()), 605 - TextUtils.getOffsetAfter("", 0)).intern()
        val label27 = decode(TextUtils.getCapsMode("", 0, 0).toChar(), 32 - ExpandableListView.getPackedPositionChild(0L), 632 - TextUtils.lastIndexOf("", '0')).intern()
        val label28 = decode(View.MeasureSpec.getSize(0).toChar(), TextUtils.lastIndexOf("", '0', 0, 0) + 34, 666 - signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0))).intern()
        val label29 = decode((27593 - Color.red(0)).toChar(), 28 - signOf(Process.getElapsedCpuTime()), 698 - ExpandableListView.getPackedPositionChild(0L)).intern()
        val label30 = decode((MotionEvent.axisFromString("") + 1).toChar(), View.MeasureSpec.getMode(0) + 27, (ViewConfiguration.getTapTimeout() shr 16) + 726).intern()
        val label31 = decode((ViewConfiguration.getJumpTapTimeout() shr 16).toChar(), 28 - (ViewConfiguration.getTapTimeout() shr 16), 753 - TextUtils.getCapsMode("", 0, 0)).intern()
        val label32 = decode(signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)).toChar(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 28, 781 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern()
        val label33 = decode((ViewConfiguration.getFadingEdgeLength() shr 16).toChar(), ExpandableListView.getPackedPositionGroup(0L) + 26, 809 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern()
        val label34 = decode((TextUtils.lastIndexOf("", '0', 0) + 8712).toChar(), 39 - ((Process.getThreadPriority(0) + 20) shr 6), 835 - signOf(TypedValue.complexToFloat(0))).intern()
        val label35 = decode((ViewConfiguration.getPressedStateDuration() shr 16).toChar(), 24 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)), View.getDefaultSize(0, 0) + 874).intern()
        val label36 = decode(TextUtils.getTrimmedLength("").toChar(), (Process.myPid() shr 22) + 24, 898 - View.resolveSize(0, 0)).intern()
        val label37 = decode(signOf(AudioTrack.getMinVolume()).toChar(), 24 - ExpandableListView.getPackedPositionType(0L), (Process.myPid() shr 22) + 922).intern()
        val label38 = decode((TextUtils.indexOf("", '0', 0) + 42657).toChar(), 78 - AndroidCharacter.getMirror('0').code, 945 - TextUtils.lastIndexOf("", '0', 0)).intern()
        val label39 = decode(signOf(AudioTrack.getMinVolume()).toChar(), 30 - (ViewConfiguration.getPressedStateDuration() shr 16), (Process.myPid() shr 22) + 976).intern()
        val label40 = decode(((ViewConfiguration.getPressedStateDuration() shr 16) + 22025).toChar(), View.MeasureSpec.makeMeasureSpec(0, 0) + 32, signOf(ViewConfiguration.getScrollFriction()) + 1005).intern()
        val label41 = decode((20290 - TextUtils.indexOf("", "")).toChar(), 35 - TextUtils.indexOf("", '0', 0, 0), 1039 - signOf(SystemClock.elapsedRealtimeNanos())).intern()
        val label42 = decode(View.MeasureSpec.getSize(0).toChar(), (ViewConfiguration.getScrollBarSize() shr 8) + 30, Color.blue(0) + 1074).intern()
        val label43 = decode((1 - signOf(SystemClock.elapsedRealtimeNanos())).toChar(), KeyEvent.getModifierMetaStateMask().toByte() + 24, 1105 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).intern()
        val label44 = decode(Drawable.resolveOpacity(0, 0).toChar(), Color.blue(0) + 28, 1127 - (ViewConfiguration.getScrollBarSize() shr 8)).intern()
        val label45 = decode(((Process.myTid() shr 22) + 35694).toChar(), 24 - TextUtils.indexOf("", '0'), 1155 - (ViewConfiguration.getTapTimeout() shr 16)).intern()
        val label46 = decode((TextUtils.indexOf("", '0') + 1).toChar(), -16777185 - Color.rgb(0, 0, 0), KeyEvent.keyCodeFromString("") + 1180).intern()
        val label47 = decode((57000 - KeyEvent.getDeadChar(0, 0)).toChar(), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 14, TextUtils.lastIndexOf("", '0', 0) + 1212).intern()
        val label48 = decode((Process.myPid() shr 22).toChar(), KeyEvent.keyCodeFromString("") + 24, 1224 - TextUtils.indexOf("", '0')).intern()
        val label49 = decode(signOf(TypedValue.complexToFloat(0)).toChar(), TextUtils.getOffsetAfter("", 0) + 36, 1250 - signOf(Process.getElapsedCpuTime())).intern()
        val label50 = decode(KeyEvent.keyCodeFromString("").toChar(), 28 - signOf(Process.getElapsedCpuTime()), ExpandableListView.getPackedPositionGroup(0L) + 1285).intern()
        val label51 = decode((KeyEvent.getMaxKeyCode() shr 16).toChar(), (KeyEvent.getMaxKeyCode() shr 16) + 27, View.getDefaultSize(0, 0) + 1312).intern()
        val label52 = decode((TextUtils.lastIndexOf("", '0') + 1).toChar(), 27 - (ViewConfiguration.getScrollDefaultDelay() shr 16), ((Process.getThreadPriority(0) + 20) shr 6) + 1339).intern()
        val label53 = decode((-1 - ImageFormat.getBitsPerPixel(0)).toChar(), 22 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), 1366 - KeyEvent.normalizeMetaState(0)).intern()
        // The last label before the final field. For every label, offset plus length must stay
        // within the 1411 characters of encodedChars; otherwise indexing in decode throws, and the
        // exception is rethrown unchanged because it has no cause.
        val label54 = decode((ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(), 23 - TextUtils.indexOf("", "", 0, 0), 1388 - (Process.myPid() shr 22)).intern()
        // String concatenation renders a null field as "null", so an instance with all fields
        // absent still produces every label.
        return label1 + iAcessoBioSelfie + label2 + dispatchDisplayHint + label3 + setX + label4 + getDrawableState +
            label5 + setY + label6 + setMaxEms + label7 + setZ + label8 + indexOfChild + label9 + deleteDatabase +
            label10 + getObbDir + label11 + setViewTranslationCallback + label12 + getNestedScrollAxes + label13 +
            setLayoutDirection + label14 + shouldUpRecreateTask + label15 + PreviewView + label16 + layoutChildLeft +
            label17 + isLayoutRequested + label18 + printStackTrace + label19 + setAdapter + label20 +
            setChildrenDrawingCacheEnabled + label21 + closeOptionsMenu + label22 + documentHasImages + label23 +
            getVerticalScrollbarTrackDrawable + label24 + getKeyListener + label25 + isDuplicateParentStateEnabled +
            label26 + isTitleTruncated + label27 + setError + label28 + setSelectedChildViewEnabled + label29 +
            getLastCustomNonConfigurationInstance + label30 + getTotalPaddingBottom + label31 + setTitleMarginEnd +
            label32 + getTitleMarginEnd + label33 + isScrollbarFadingEnabled + label34 + getTextSelectHandleLeft +
            label35 + initPaints + label36 + setSmartFrame + label37 + getFocusables + label38 + onSupportNavigateUp +
            label39 + requireViewById + label40 + performContextClick + label41 + setEmptyView + label42 +
            DeviceInfoResult + label43 + clearHistory + label44 + getBackgroundPaint + label45 +
            getColorSilhouetteSuccess + label46 + addStatesFromChildren + label47 + onOptionsMenuClosed + label48 +
            isImportantForContentCapture + label49 + checkLayoutParams + label50 + isOverflowMenuShowing + label51 +
            setBackgroundTintMode + label52 + setMinEms + label53 + getFavicon + label54 + resumeWith + ")"
    }

    // Shared by all instances. It holds the character table, the key and the helpers that only
    // toString uses.
    private companion object {
        /**
         * Source bytes that decodeName walks to build reflective method names; decode also uses
         * its size to form the arguments for one lookup.
         */
        private val methodNameBytes: ByteArray = byteArrayOf()

        // Encoded character data for the toString labels
        private val encodedChars: CharArray = CharArray(1411).also {
            // A ByteBuffer starts big-endian, so asCharBuffer joins each pair of bytes into one
            // char, high byte first. The ISO-8859-1 encoding gives one byte per character of the
            // literal, so filling 1411 chars needs 2822 bytes.
            ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(it, 0, 1411)
        }

        /**
         * Passed unchanged as the third argument to the mixing helper for every character of every
         * label.
         */
        private const val DECODE_KEY = -6268508452048459083L

        /**
         * Gives -1, 0 or 1 through compareTo, so the label argument expressions add at most one
         * unit whatever the magnitude of the input.
         */
        private fun signOf(value: Long): Int = value.compareTo(0L)

        /**
         * NaN fails both comparisons and gives -1; -0.0f compares equal to 0.0f and gives 0.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Same mapping as the Float version: NaN gives -1 and -0.0 gives 0.
         */
        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset], using helper methods
         * looked up reflectively and cached in DecoderClassResolver.closeOptionsMenu.
         */
        private fun decode(key: Char, length: Int, offset: Int): kotlin.String {
            // Any Throwable inside, including the wrapper that Method.invoke throws when a helper
            // fails, reaches the catch below. There it is replaced by its cause whenever it has
            // one.
            try {
                // state.dispatchDisplayHint serves as the loop index. Neither loop body changes it
                // directly, and the only call that receives state is the advance helper, so
                // whether the loops end depends on that call.
                val state = KeyedSliceCursor()
                // Holds one Long per output character between the two passes; a negative length
                // throws here before anything is read.
                val values = LongArray(length)
                state.dispatchDisplayHint = 0
                while (state.dispatchDisplayHint < length) {
                    val index = state.dispatchDisplayHint
                    // Reads relative to offset, so offset + length - 1 must be a valid index into
                    // encodedChars.
                    val encoded = encodedChars[offset + index]
                    // A table shared across calls and keyed by fixed ints. Each helper Method is
                    // resolved on the first miss and reused afterwards, so only the first decode
                    // pays the reflection lookup cost.
                    val methods = DecoderClassResolver.closeOptionsMenu
                    var charMethod = methods[-227177655]
                    if (charMethod == null) {
                        // On a miss, the helper class comes from DecoderClassResolver.setX and is
                        // cast to Class. Its public method is then found by the name from
                        // decodeName and by one int parameter.
                        val helper = DecoderClassResolver.setX(944 - TextUtils.indexOf("", ""),
                                TextUtils.lastIndexOf("", '0') + 60,
                                (TextUtils.indexOf("", "", 0) + 48347).toChar()) as Class<*>
                        // The name arguments come from the size of methodNameBytes. Both size and
                        // start are narrowed to Byte, which keeps only the low eight bits.
                        val size = methodNameBytes.size.toByte()
                        val start = (size - 4).toByte()
                        charMethod = helper.getMethod(decodeName(size.toShort(), start, start.toShort()),
                                Int::class.javaPrimitiveType)
                        methods[-227177655] = charMethod
                    }
                    // A static call, hence the null receiver, on the encoded character's code. The
                    // boxed result is cast to Long, so a helper returning any other type fails
                    // with ClassCastException.
                    val mixed = (charMethod as Method).invoke(null, encoded.code) as Long

                    // The second helper is looked up under its own key and takes three longs and
                    // an int.
                    var mixMethod = methods[1361024280]
                    if (mixMethod == null) {
                        val helper = DecoderClassResolver.setX((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3128,
                                Color.argb(0, 0, 0, 0) + 28,
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar()) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = helper.getMethod(decodeName(0, 0, 0), longType, longType, longType,
                                Int::class.javaPrimitiveType)
                        methods[1361024280] = mixMethod
                    }
                    // Its inputs are the first helper's result, the current position, DECODE_KEY
                    // and the key char's code. The result is stored by position for the second
                    // pass.
                    values[index] = (mixMethod as Method).invoke(null, mixed,
                            state.dispatchDisplayHint.toLong(), DECODE_KEY, key.code) as Long

                    // The advance helper takes two Object parameters, and state is passed for
                    // both. It runs after the value is stored, so the index read at the top of the
                    // next turn is the advanced one.
                    var advanceMethod = methods[1381282073]
                    if (advanceMethod == null) {
                        val helper = DecoderClassResolver.setX(2535 - (ViewConfiguration.getEdgeSlop() shr 16),
                                signOf(SystemClock.elapsedRealtimeNanos()) + 26,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()) as Class<*>
                        advanceMethod = helper.getMethod(decodeName(3, 0, 0), Any::class.java, Any::class.java)
                        methods[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }

                // The second pass resets the index to 0 so that it visits the same positions in
                // the same order as the first.
                val chars = CharArray(length)
                state.dispatchDisplayHint = 0
                while (state.dispatchDisplayHint < length) {
                    val index = state.dispatchDisplayHint
                    // Long.toInt keeps the low 32 bits and Int.toChar the low 16, so only the
                    // lowest 16 bits of each value decide the character.
                    chars[index] = values[index].toInt().toChar()
                    val methods = DecoderClassResolver.closeOptionsMenu
                    // Same key as in the first pass, so after any earlier call with length above 0
                    // this lookup hits the cache. The miss branch resolves the helper with its own
                    // argument expressions.
                    var advanceMethod = methods[1381282073]
                    if (advanceMethod == null) {
                        val helper = DecoderClassResolver.setX(signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 2535,
                                27 - Gravity.getAbsoluteGravity(0, 0),
                                TextUtils.getOffsetBefore("", 0).toChar()) as Class<*>
                        advanceMethod = helper.getMethod(decodeName(3, 0, 0), Any::class.java, Any::class.java)
                        methods[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
                // With length 0 both loops are skipped and the result is an empty string.
                return String(chars)
            } catch (e: Throwable) {
                // Unwrap exceptions thrown by the reflective helpers
                throw e.cause ?: e
            }
        }

        /** Builds a helper method name from [methodNameBytes]. */
        private fun decodeName(seed: Short, sizeSeed: Byte, offsetSeed: Short): kotlin.String {
            // Produces size = 1 - 3 * sizeSeed bytes. It starts from seed + 97 and, after each
            // write, subtracts the next table byte, beginning at index 4 - 3 * offsetSeed.
            // Example: decodeName(3, 0, 0) has size 1, so it writes the single byte 100 and
            // returns before reading the table. With sizeSeed = -1 there are four bytes and three
            // table reads.
            val bytes = methodNameBytes
            var value = seed + 97
            var position = 4 - offsetSeed * 3
            // A sizeSeed of 1 or more makes size negative, and the ByteArray allocation throws.
            val size = 1 - sizeSeed * 3
            val out = ByteArray(size)
            var index = -1
            val last = size - 1
            if (bytes == null) {
                value = -value + last
                index = -1
                position++
            }
            // Each turn writes first and checks afterwards, so exactly size bytes are written and
            // size - 1 table entries are read.
            while (true) {
                index++
                out[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes a char with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                // The entries read run from the starting position up to position + size - 2, and
                // all of them must lie inside methodNameBytes.
                value = -bytes[position] + value
                position++
            }
        }
    }
}
