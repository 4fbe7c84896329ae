/*
 * Builds a capture screen object out of services held in a service locator and returns it as a
 * LifecycleOwner. load first registers modules through loadSdkInjections, then resolves each
 * required service and builds local helpers such as the customizer, environment checker, navigator
 * and result dispatcher. Any resolve that yields null raises CaptureException carrying the type's
 * qualified name plus a decoded suffix. The sixteen collected arguments go to a constructor found
 * by reflection and cached in OnboardingClassResolver.cache. The companion holds static counters,
 * a table and a key shared by the string-decoding helpers, which find their own helper methods by
 * reflection and cache them in ReflectionLoader.cache under fixed integer keys.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.activities.SelfieXActivity
import com.facetec.sdk.FaceTecCustomization

import io.unico.sdk.capture.CaptureException

import io.unico.sdk.capture.ActivityIntent
import io.unico.sdk.capture.ActivityNavigator
import io.unico.sdk.capture.ActivityNavigatorImpl
import io.unico.sdk.capture.ApiModule
import io.unico.sdk.capture.AppInfoProvider
import io.unico.sdk.capture.CameraModule
import io.unico.sdk.capture.CameraOpenerService
import io.unico.sdk.capture.CaptureSettings
import io.unico.sdk.capture.CaptureState
import io.unico.sdk.capture.ConfigDataSource
import io.unico.sdk.capture.ConfigRepository
import io.unico.sdk.capture.ConfigRepositoryImpl
import io.unico.sdk.capture.CustomizationApplier
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.DeviceInfoProvider
import io.unico.sdk.capture.DeviceModule
import io.unico.sdk.capture.DeviceStorage
import io.unico.sdk.capture.DocumentCameraOpener
import io.unico.sdk.capture.EnvironmentChecker
import io.unico.sdk.capture.EnvironmentCheckerImpl
import io.unico.sdk.capture.EventLogger
import io.unico.sdk.capture.FaceFrameView
import io.unico.sdk.capture.FrameAnalyzer
import io.unico.sdk.capture.FrameAnalyzerImpl
import io.unico.sdk.capture.HttpClientProvider
import io.unico.sdk.capture.ImageEncoder
import io.unico.sdk.capture.ImageModule
import io.unico.sdk.capture.InjectionModule
import io.unico.sdk.capture.IntentLauncher
import io.unico.sdk.capture.JsonSerializer
import io.unico.sdk.capture.KeyedDecodeCursor
import io.unico.sdk.capture.LifecycleModule
import io.unico.sdk.capture.LocaleModule
import io.unico.sdk.capture.LocaleProvider
import io.unico.sdk.capture.LoggingModule
import io.unico.sdk.capture.PackageChecker
import io.unico.sdk.capture.PackageInfoSource
import io.unico.sdk.capture.PermissionChecker
import io.unico.sdk.capture.ReflectionLoader
import io.unico.sdk.capture.FaceTecCustomizer
import io.unico.sdk.capture.ResourceProvider
import io.unico.sdk.capture.ResultDispatcher
import io.unico.sdk.capture.SensorModule
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.SessionManager
import io.unico.sdk.capture.SessionStore
import io.unico.sdk.capture.SettingsModule
import io.unico.sdk.capture.StorageModule
import io.unico.sdk.capture.ThemeModule
import io.unico.sdk.capture.TimeProvider
import io.unico.sdk.capture.TrackingModule
import io.unico.sdk.capture.WorkDispatcher
import io.unico.sdk.capture.WorkRunner
import io.unico.sdk.capture.WorkRunnerImpl
import io.unico.sdk.capture.OnboardingClassResolver

import java.lang.reflect.Constructor
import java.lang.reflect.Method

/**
 * Holds the context and listener that load passes as the first two constructor arguments; each
 * load call registers modules again and builds a new instance, keeping nothing on this object.
 */
class UnicoCheckLoader(
    private val context: Context,
    private val listener: AcessoBioListener
) {
    /**
     * Returns the reflectively built object; resolution failures throw CaptureException before the
     * try block, and failures inside the constructor call are unwrapped to their cause.
     */
    fun load(): LifecycleOwner {
        // Suffix appended to the name of a dependency that could not be resolved
        val obfuscationKey = run {
            // decodeTableString returns nothing, so a one-element array receives the decoded
            // string and is read back right after the call.
            val out = arrayOfNulls<Any>(1)
            // text and codes are null and bytesText is non-null, so with useByteInput at its
            // initial true the byte input path produces the result.
            decodeTableString(null, null, View.getDefaultSize(0, 0) + 127, "", out)
            (out[0] as String).intern()
        }
        // Registers the services resolved below, such as EventLogger, ConfigDataSource,
        // WorkDispatcher and CameraOpenerService, so it has to run before any resolve call.
        loadSdkInjections(context)

        // resolve returns an untyped value; the nullable cast lets a missing registration reach
        // the elvis branch instead of failing the cast.
        val settings = ServiceLocator.resolve(CaptureSettings::class) as CaptureSettings?
            ?: throw CaptureException(CaptureSettings::class.qualifiedName + obfuscationKey)

        // Three separate customization objects are created and handed with the resources to
        // FaceTecCustomizer, which the constructor receives as its CustomizationApplier parameter.
        val sdkCustomization = FaceTecCustomization()
        val backgroundCustomization = FaceTecCustomization()
        val overlayCustomization = FaceTecCustomization()
        val resources = ResourceProvider(context)
        val layout = FaceTecCustomizer(sdkCustomization, backgroundCustomization, overlayCustomization, resources)

        // EventLogger is resolved here for the constructor and again further down for the package
        // information source, as two separate resolve calls.
        val eventLogger = ServiceLocator.resolve(EventLogger::class) as EventLogger?
            ?: throw CaptureException(EventLogger::class.qualifiedName + obfuscationKey)

        // Passed to the constructor in the slot whose declared type is DocumentCameraOpener.
        val cameraOpener = ServiceLocator.resolve(CameraOpenerService::class) as CameraOpenerService?
            ?: throw CaptureException(CameraOpenerService::class.qualifiedName + obfuscationKey)

        // WorkDispatcher is resolved twice in this method: once for the work runner and again for
        // the result dispatcher.
        val dispatcher = ServiceLocator.resolve(WorkDispatcher::class) as WorkDispatcher?
            ?: throw CaptureException(WorkDispatcher::class.qualifiedName + obfuscationKey)
        // Although named theme, this is a WorkRunnerImpl over the dispatcher and fills the
        // WorkRunner constructor parameter.
        val theme = WorkRunnerImpl(dispatcher)

        val configDataSource = ServiceLocator.resolve(ConfigDataSource::class) as ConfigDataSource?
            ?: throw CaptureException(ConfigDataSource::class.qualifiedName + obfuscationKey)
        // The repository wraps the data source resolved just above; a second data source is
        // resolved later for the environment checker.
        val configRepository = ConfigRepositoryImpl(configDataSource)

        val packageEventLogger = ServiceLocator.resolve(EventLogger::class) as EventLogger?
            ?: throw CaptureException(EventLogger::class.qualifiedName + obfuscationKey)
        // The information source reads from this app's own package manager and package name and
        // logs through its own resolved EventLogger.
        val packageInfoSource = PackageInfoSource(
            packageEventLogger,
            context.packageManager,
            context.packageName
        )
        // PackageChecker works over that information source and becomes the first input of the
        // environment checker.
        val packageChecker = PackageChecker(packageInfoSource)

        val checkerDataSource = ServiceLocator.resolve(ConfigDataSource::class) as ConfigDataSource?
            ?: throw CaptureException(ConfigDataSource::class.qualifiedName + obfuscationKey)

        val checkerCameraOpener = ServiceLocator.resolve(CameraOpenerService::class) as CameraOpenerService?
            ?: throw CaptureException(CameraOpenerService::class.qualifiedName + obfuscationKey)
        // Combines the package checker, a data source and a camera opener into the object passed
        // as the EnvironmentChecker parameter.
        val state = EnvironmentCheckerImpl(packageChecker, checkerDataSource, checkerCameraOpener)

        // The navigator is built in a chain: a new activity object and an empty Intent form an
        // ActivityIntent, which feeds an IntentLauncher, which feeds ActivityNavigatorImpl.
        val activity = SelfieXActivity()
        val intent = Intent()
        val activityIntent = ActivityIntent(activity, intent)
        val intentLauncher = IntentLauncher(activityIntent)
        val navigator = ActivityNavigatorImpl(intentLauncher)

        val resultWorkDispatcher = ServiceLocator.resolve(WorkDispatcher::class) as WorkDispatcher?
            ?: throw CaptureException(WorkDispatcher::class.qualifiedName + obfuscationKey)
        // ResultDispatcher gets its own resolved WorkDispatcher rather than the one wrapped by the
        // work runner.
        val resultDispatcher = ResultDispatcher(resultWorkDispatcher)

        val sessionManager = ServiceLocator.resolve(SessionManager::class) as SessionManager?
            ?: throw CaptureException(SessionManager::class.qualifiedName + obfuscationKey)

        val permissionChecker = ServiceLocator.resolve(PermissionChecker::class) as PermissionChecker?
            ?: throw CaptureException(PermissionChecker::class.qualifiedName + obfuscationKey)

        // The frame analyzer and capture state are created directly here and are never taken from
        // the service locator.
        val frameAnalyzer = FrameAnalyzerImpl()
        val captureState = CaptureState()

        val localeProvider = ServiceLocator.resolve(LocaleProvider::class) as LocaleProvider?
            ?: throw CaptureException(LocaleProvider::class.qualifiedName + obfuscationKey)

        try {
            // newInstance matches arguments by position, so this order has to follow the parameter
            // types listed in getDeclaredConstructor exactly; a reordering would fail with an
            // argument mismatch at call time.
            val args = arrayOf<Any?>(
                context,
                listener,
                settings,
                layout,
                eventLogger,
                cameraOpener,
                theme,
                configRepository,
                state,
                navigator,
                resultDispatcher,
                sessionManager,
                permissionChecker,
                frameAnalyzer,
                captureState,
                localeProvider
            )
            // The constructor is cached under a fixed key, so only the first load call pays for
            // class loading and constructor lookup.
            val cache = OnboardingClassResolver.cache
            var constructor = cache[1761771651]
            if (constructor == null) {
                // The target class comes from OnboardingClassResolver.loadClass with three values
                // computed from platform calls made with zero or empty arguments.
                constructor = (OnboardingClassResolver.loadClass(
                    View.MeasureSpec.getMode(0).toChar(),
                    31 - View.resolveSizeAndState(0, 0, 0),
                    KeyEvent.getDeadChar(0, 0) + 747
                ) as Class<*>).getDeclaredConstructor(
                    Context::class.java, AcessoBioListener::class.java, CaptureSettings::class.java,
                    CustomizationApplier::class.java, EventLogger::class.java, DocumentCameraOpener::class.java,
                    WorkRunner::class.java, ConfigRepository::class.java, EnvironmentChecker::class.java,
                    ActivityNavigator::class.java, ResultDispatcher::class.java, SessionManager::class.java,
                    PermissionChecker::class.java, FrameAnalyzer::class.java, CaptureState::class.java,
                    LocaleProvider::class.java
                )
                // Storing the constructor makes every later load skip the lookup branch above.
                cache[1761771651] = constructor
            }
            // The argument array is spread into newInstance and the result cast to LifecycleOwner;
            // a wrong type fails the cast and reaches the catch below.
            return (constructor as Constructor<*>).newInstance(*args) as LifecycleOwner
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown inside the constructor in
            // InvocationTargetException, so rethrowing the cause surfaces the original; throwables
            // with no cause, such as a failed cast, are rethrown unchanged.
            throw e.cause ?: e
        }
    }

    /**
     * Every field here is static and shared by all loaders; the counters are rewritten on calls
     * without any synchronization.
     */
    companion object {
        /**
         * Supplies the byte deltas that decodeMethodName adds up; its size also sets the arguments
         * for one method-name lookup.
         */
        private val methodNameBytes: ByteArray? = byteArrayOf()
        private val methodNameSeed = 12
        /**
         * Each counter update computes another counter plus a constant and stores the remainder
         * mod 128, keeping values in 0 to 127.
         */
        private var decodeRounds = 0
        private var decodeParity = 1
        private var injectionRounds = 0
        private var injectionParity = 1
        /**
         * XORed with a fixed constant before KeyedDecodeCursor.prepare, and passed unchanged to
         * the per-character reflective call in decodeKeyedString.
         */
        private var decodeKey = -7904970527836541115L
        /**
         * Together with useByteInput this picks the input path in decodeTableString: bytes when
         * useByteInput is true, otherwise codes when this is false, otherwise chars.
         */
        private var useTextInput = true
        private var useByteInput = true
        /**
         * Substitution table that each decodeTableString call remaps entry by entry through a
         * reflective method before indexing it; a null table skips the remapping.
         */
        private var decodeTable: CharArray? = charArrayOf()
        /**
         * Passed to a reflective method whose Int result is subtracted from every output character
         * of decodeTableString.
         */
        private var decodeSeed = 1717532583

        /**
         * Hands one list of modules to ServiceLocator.loadModules; the first entry is an inline
         * InjectionModule that registers factories for the basic services.
         */
        private fun loadSdkInjections(context: Context) {
            ServiceLocator.loadModules(
                listOf(
                    InjectionModule {
                        // The lambda captures the caller's context, so resolving Context returns
                        // that same object.
                        ServiceLocator.register(Context::class) { context }
                        ServiceLocator.register(EventLogger::class) { EventLogger() }
                        ServiceLocator.register(HttpClientProvider::class) { HttpClientProvider() }
                        ServiceLocator.register(JsonSerializer::class) { JsonSerializer() }
                        ServiceLocator.register(ConfigDataSource::class) { ConfigDataSource() }
                        // The repository factory resolves ConfigDataSource only when the
                        // repository itself is created, relying on the registration made just
                        // above.
                        ServiceLocator.register(ConfigRepositoryImpl::class) {
                            ConfigRepositoryImpl(ServiceLocator.resolve(ConfigDataSource::class) as ConfigDataSource)
                        }
                        ServiceLocator.register(WorkDispatcher::class) { WorkDispatcher() }
                        ServiceLocator.register(ImageEncoder::class) { ImageEncoder() }
                        ServiceLocator.register(CameraOpenerService::class) { CameraOpenerService() }
                        ServiceLocator.register(DeviceInfoProvider::class) { DeviceInfoProvider() }
                        // SessionStore is the only type in this block registered through
                        // registerSingleton; the rest use register.
                        ServiceLocator.registerSingleton(SessionStore::class) { SessionStore() }
                        ServiceLocator.register(AppInfoProvider::class) { AppInfoProvider() }
                        // This counter update runs whenever the module block itself is executed.
                        val round = injectionRounds + 51
                        injectionParity = round % 128
                    },
                    FaceFrameView(),
                    SettingsModule.create(),
                    LifecycleModule,
                    StorageModule.create(),
                    DeviceModule,
                    ThemeModule.create(),
                    CameraModule(),
                    ImageModule.create(),
                    SensorModule.create(),
                    LocaleModule,
                    ApiModule(
                        run {
                            // Both ApiModule arguments are decoded strings: the first through the
                            // substitution table, the second through the keyed decoder.
                            val out = arrayOfNulls<Any>(1)
                            decodeTableString(null, null, View.MeasureSpec.getSize(0) + 127, "", out)
                            (out[0] as String).intern()
                        },
                        run {
                            val out = arrayOfNulls<Any>(1)
                            // The shift is one minus the tap timeout shifted right by 16 bits.
                            decodeKeyedString("", 1 - (ViewConfiguration.getTapTimeout() shr 16), out)
                            (out[0] as String).intern()
                        }
                    ),
                    TrackingModule(),
                    SessionManager(context).createModule(DeviceStorage(context), TimeProvider()),
                    LoggingModule()
                )
            )
            // Updated after loadModules returns, using injectionParity as set inside the module
            // block when that block has already run.
            val round = injectionParity + 69
            injectionRounds = round % 128
        }

        // Decodes a string through the substitution table, reading the input from bytes, codes or chars
        private fun decodeTableString(text: String?, codes: IntArray?, shift: Int, bytesText: String?, out: Array<Any?>) {
            // ISO_8859_1 turns each char of bytesText into exactly one byte, so the byte array has
            // the same length as the text.
            var bytes: ByteArray? = null
            if (bytesText != null) {
                val round = decodeRounds + 57
                decodeParity = round % 128
                // An even round throws NullPointerException after converting, so the byte path
                // only proceeds on odd rounds; with decodeRounds at 0 the round is 57, which is
                // odd, and conversion continues.
                if (round % 2 == 0) {
                    bytesText.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                bytes = bytesText.toByteArray(Charsets.ISO_8859_1)
            }
            var chars: CharArray? = null
            // chars is filled only for non-null text and is needed later only on the char path.
            if (text != null) {
                val round = decodeRounds + 73
                decodeParity = round % 128
                chars = text.toCharArray()
            }
            // The cursor holds the current index and the input length shared with the reflective
            // step call in the loops below.
            val cursor = DecodeCursor()
            var table = decodeTable
            if (table != null) {
                // Each table entry is passed by its code to a reflective method and replaced by
                // the Char it returns; the remapped copy is used for this call only.
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    val c = table[i]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionLoader.cache
                        // Looked up once by a name from decodeMethodName taking one int parameter,
                        // then invoked statically with a null receiver.
                        var method = cache[-813560874]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionLoader.loadClass(
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 2233,
                                KeyEvent.getDeadChar(0, 0) + 28,
                                KeyEvent.keyCodeFromString("").toChar()
                            ) as Class<*>
                            // The size of methodNameBytes, as a byte, gives the seed, and that
                            // size minus four gives the length for the name build.
                            val size = methodNameBytes!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, size.toInt(), (size - 4).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-813560874] = method
                        }
                        // invoke returns the boxed result, which the cast unboxes to a Char.
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps reflection's InvocationTargetException so callers see the
                        // original exception.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                table = mapped
            }
            val seed: Int
            try {
                // decodeSeed goes through a reflective int-to-int method; its result is subtracted
                // from every output character.
                val args = arrayOf<Any?>(decodeSeed)
                val cache = ReflectionLoader.cache
                var method = cache[45616011]
                if (method == null) {
                    // The class coordinates come from platform calls whose zero or empty inputs
                    // fix each value.
                    val first = 1477 - (ViewConfiguration.getScrollBarSize() shr 8)
                    val second = TextUtils.indexOf("", "", 0) + 34
                    val length = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionLoader.loadClass(
                        first,
                        second,
                        ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 63797).toChar()
                    ) as Class<*>
                    val offset: Byte = 0
                    val count = (offset + 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // offset is 0 and count is 5, so the seed is 5 and the length count minus
                    // five, 0.
                    decodeMethodName(offset.toShort(), count.toInt(), (count - 5).toByte().toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                seed = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Byte input path; it returns from inside the loop and never falls through to the code
            // and char paths.
            if (useByteInput) {
                val round = decodeRounds + 93
                decodeParity = round % 128
                val result: CharArray
                // Both branches size the result to the byte count; only the counter update differs
                // with the round.
                if (round % 2 == 0) {
                    cursor.length = bytes!!.size
                    result = CharArray(cursor.length)
                } else {
                    cursor.length = bytes!!.size
                    result = CharArray(cursor.length)
                }
                cursor.index = 0
                // The loop body never changes cursor.index itself; each pass depends on the
                // reflective call that receives the cursor to move forward before the index check.
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    // After decrementing, length - index mirrors the position, so input is read
                    // back to front: with 3 bytes, index 0 reads bytes[2] and index 2 reads
                    // bytes[0]; each output char is the table entry at byte plus shift, minus
                    // seed.
                    length--
                    result[index] = (table!![bytes[length - index] + shift].code - seed).toChar()
                    try {
                        // The same cursor is passed as both arguments to the two-Object step
                        // method.
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionLoader.cache
                        var method = cache[1223217429]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionLoader.loadClass(
                                2261 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 39,
                                View.getDefaultSize(0, 0).toChar()
                            ) as Class<*>
                            val offset: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(offset.toShort(), (offset.toInt() or 6).toByte().toInt(), offset.toShort(), name)
                            // The step method is found by name with two Object parameters and
                            // cached under the same key the char path uses.
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Code path, taken only when useByteInput is false and useTextInput is false; codes
            // must be non-null here.
            if (!useTextInput) {
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                var index = 0
                while (true) {
                    // Unlike the other paths, the index advances locally and is written to the
                    // cursor each pass, so no reflective step call is made.
                    cursor.index = index
                    index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        break
                    }
                    // Reads codes in reverse like the byte path, but subtracts shift from the code
                    // before indexing the table instead of adding it.
                    length--
                    result[index] = (table!![codes[length - index] - shift].code - seed).toChar()
                    index++
                }
                out[0] = String(result)
                return
            }
            // Char path, reached when both flags route here; text must have been non-null so chars
            // is filled.
            cursor.length = chars!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                // Same reverse read as the byte path, indexing the table with the char code minus
                // shift and then subtracting seed.
                length--
                result[index] = (table!![chars[length - index].code - shift].code - seed).toChar()
                // Advancing relies on the same cached step method as the byte path, found under
                // the same key.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionLoader.cache
                    var method = cache[1223217429]
                    if (method == null) {
                        val owner = ReflectionLoader.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2261,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 39,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val offset: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(offset.toShort(), (offset.toInt() or 6).toByte().toInt(), offset.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a string whose characters are mixed with the decode key; the first four chars are a header
        private fun decodeKeyedString(text: String?, shift: Int, out: Array<Any?>) {
            // The counter update happens only when text is non-null.
            var chars: CharArray? = null
            if (text != null) {
                chars = text.toCharArray()
                val round = decodeParity + 15
                decodeRounds = round % 128
            }
            val cursor = KeyedDecodeCursor()
            // prepare receives the key XOR a constant, the chars and the shift and returns the
            // working array whose first four chars serve as the header.
            val decoded = KeyedDecodeCursor.prepare(decodeKey xor 0x6816e5e238159b44L, chars, shift)
            // Decoding starts after the four header chars, which are excluded from the returned
            // string.
            cursor.index = 4
            while (true) {
                val index = cursor.index
                if (index >= decoded.size) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val round = decodeParity + 53
                decodeRounds = round % 128
                // position counts from the end of the header, so index 9 gives position 5.
                val position = index - 4
                cursor.offset = position
                // Each char is XORed with a header char chosen by index mod 4; index 9 pairs with
                // header char 1.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val positionLong = position.toLong()
                val key = decodeKey
                val value: Char
                try {
                    // The mixed value, position and key are passed as three longs to a reflective
                    // method whose Char result replaces the char in place.
                    val args = arrayOf<Any?>(mixed, positionLong, key)
                    val cache = ReflectionLoader.cache
                    var method = cache[1615051288]
                    if (method == null) {
                        val first = 479 - Gravity.getAbsoluteGravity(0, 0)
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionLoader.loadClass(
                            first,
                            54 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                            (View.MeasureSpec.getSize(0) + 23105).toChar()
                        ) as Class<*>
                        val offset: Byte = 0
                        val count: Byte = offset
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(offset.toShort(), count.toInt(), count.toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        // Looked up with three primitive long parameters to match the three boxed
                        // Long arguments.
                        method = owner.getMethod(name[0] as String, longType, longType, longType)
                        cache[1615051288] = method
                    }
                    value = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = value
                // The loop never increments cursor.index itself; progress depends on this
                // reflective call receiving the cursor.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionLoader.cache
                    var method = cache[1760779253]
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 153,
                            ExpandableListView.getPackedPositionGroup(0L) + 43,
                            (59471 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from the running sum of the name bytes
        private fun decodeMethodName(offset: Short, seed: Int, length: Short, out: Array<Any?>) {
            // Reading starts at twice the offset plus four, so offset 0 starts at index 4 of the
            // source bytes.
            var position = offset * 2 + 4
            val source = methodNameBytes
            // The first byte is twice the seed plus 106; seed 3 gives 112.
            var value = seed * 2 + 106
            // The output always has an odd length of twice length plus one; length 0 gives one
            // byte and the loop returns right after writing it.
            val size = length * 2 + 1
            val result = ByteArray(size)
            val last = size - 1
            var index: Int
            // With a null source the start value is raised by last and the read position moved one
            // ahead.
            if (source == null) {
                position++
                value += last
                index = 0
            } else {
                index = 0
            }
            // Each pass writes the running value, then adds the next source byte as a delta: seed
            // 3 and length 1 give bytes 112, then 112 plus source[4], then that plus source[5].
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to one char, so the name has exactly size
                    // characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val step = source!![position]
                position++
                value += step
            }
        }
    }
}
