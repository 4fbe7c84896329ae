package io.unico.internal

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the collaborators used for license checks; the companion functions below hand its private
 * fields to callers outside the class.
 */
class LicenseChecker(
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val storage: LicenseStorage,
    private val api: LicenseApi,
    private val repository: LicenseRepository,
    private val nativeLib: NativeLibWrapper,
    private val validator: LicenseValidator,
    private val logger: LicenseLogger,
    private val cache: LicenseCache,
    private val gson: Gson
)
{
    /**
     * Read by findOnlineLicense right after loadLicense runs; while it is null, no online license
     * is returned.
     */
    private var licensePayload: LicensePayload? = null
    private var listener: LicenseListener? = null

    /**
     * Returns null when no payload is loaded or the payload has no configs. Whether it returns at
     * all depends on the parity of the shared counters: an odd accessTock + 1, or an even
     * accessTick + 93, ends in NullPointerException.
     */
    private fun findOnlineLicense(): LicensePayload.OnlineLicense?
    {
        val tock = accessTock + 1
        accessTick = tock % 128
        if (tock % 2 == 0) {
            loadLicense()
            val payload = this.licensePayload
            val onlineLicense: LicensePayload.OnlineLicense?
            if ((if (payload != null) 0 else 1) != 1) {
                val configs = payload!!.configs
                if (configs != null) {
                    val tick = accessTick + 85
                    accessTock = tick % 128
                    if ((if (tick % 2 == 0) 38 else 83) != 83) {
                        configs.onlineLicense
                        throw NullPointerException()
                    }
                    onlineLicense = configs.onlineLicense
                } else {
                    onlineLicense = null
                }
            } else {
                onlineLicense = null
            }
            val tick = accessTick + 93
            accessTock = tick % 128
            if (tick % 2 != 0) {
                return onlineLicense
            }
            throw NullPointerException()
        }
        loadLicense()
        throw NullPointerException()
    }

    /**
     * accessTick and accessTock are always stored modulo 128 from small non-negative sums, so they
     * stay within 0..127; every accessor below advances them.
     */
    companion object
    {
        private var byteTableKey = 0
        private var byteTable: ByteArray? = null
        private var charTable: CharArray? = null
        private var shortTable: ShortArray? = null
        private var byteTableStep = 0
        private var charTableWidth = '\u0000'
        private var byteTableOffset = 0
        private var decodeTick = 0
        private var decodeTock = 0
        private var accessTick = 0
        private var accessTock = 0

        // Neither argument is used; every call records the same value, 201.
        private fun trackCall(first: Long, second: Long)
        {
            CallTracker.record(201)
        }

        // Must run before decodeChars. While charTable is still null, decodeChars skips the table
        // translation and leaves the table null for the pair lookups.
        @JvmStatic
        internal fun initTables()
        {
            byteTableKey = -1927579062
            byteTableOffset = 674497273
            byteTableStep = 1646742642
            byteTable = byteArrayOf(
                -121, 51, 112, 100, -98, 114, -124, 119, 122, -124, 116, -118, -58, 35, -118,
                -114, -63, 34, -123, -58, 52, 125, -118, -122, -115, 117, -110, 123, -115, 79, -59, -123, 121, -118,
                -126, 41, -57, -113, 127, 117, 125, 127, 62, -48, 119, -121, 121, 71, -97, 123, -115, -100, 124, 114,
                -117, 117, -109, 113, 97, -82, 87, 84, 123, -56, 124, 119, 98, -104, 106, 83, -48, 117, -97, -98, 98,
                -111, 97, 105, 83, -93, -97, 105, 84, 102, -109, -95, 101, -102, 102, 106, -61, 124, 46, -44, -99, 106,
                102, 109, -107, 114, 67, -99, -45, 108, -110, 111, 98, 42, -44, -99, 106, 102, 109, -107, 114, 8, -7, 8,
                -8, 19, 26, -32, -7, 14, 2, 9, -15, 22, 21, -55, 12, 10, -2, 9, 52, -66, 14, 0, -4, -10, 25, -11, -7,
                78, -56, 12, -6, 78, -80, 11, 5, -4, 2, -28, 6, -10, 53, -76, 7, -15, -16, -14, 76, -76, 13, -119, 110,
                97, -103, -109, -36, 38, 97, 103, -111, 113, -110, -97, -45, 110, 63, -101, 36, -61, -52, 52, 62, 113,
                -117, -52, -54, 60, -36, 63, 50, 126, -61, 79, -71, 69, -89, 110, 68, -90, 71, -108, -70, 89, -82, 97,
                -112, 90, -68, -100, 99, -111, 108, -109, -112, 96, 67, -67, 68, -81, 108, 110, -110, 104, -109, 92,
                -89, 68, 117, -124, 97, -114, -127, -96, -96, -96, -96, -96, -96, -96, -96, -96
            )
            charTableWidth = '\u0f1c'
            charTable = charArrayOf(
                '\u3aeb', '\u3aea', '\u3ac2', '\u3ae7', '\u3ae2', '\u3ac0', '\u3aed', '\u3aef',
                '\u3af6', '\u3ae6', '\u3af1', '\u3af3', '\u3acf', '\u3ae1', '\u3aee', '\u3af7', '\u3aad', '\u3afa',
                '\u3aec', '\u3aa3', '\u3ae5', '\u3ae0', '\u3adc', '\u3af5', '\u3af0'
            )
        }

        // Decodes a string whose character pairs were substituted through the square table in charTable.
        @JvmStatic
        private fun decodeChars(length: Int, shift: Byte, encoded: String?, out: Array<Any?>)
        {
            val input = encoded?.toCharArray()
            val state = PairCipherState()
            var table = charTable
            // Reflected methods are looked up once and kept here under fixed keys; later calls
            // reuse the cached Method.
            val methods = ReflectionCache.methods
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                var position = 0
                while ((if (position < size) 1 else 0) != 0) {
                    val encodedChar = table[position]
                    val decodedChar = try {
                        val args = arrayOf<Any?>(encodedChar.code)
                        // The same key is used for the width lookup below, so whichever runs first
                        // fills the cache for the other.
                        var method = methods[-857155057]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loaded = ReflectionCache.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1643,
                                (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 47
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toShort(), (zero.toInt() or 0x21).toByte().toInt(), nameOut)
                            // The method name is itself produced by decodeBytes; selector 0x21
                            // chooses which name.
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[-857155057] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException; rethrowing the
                        // cause lets callers see the original exception.
                        throw e.cause ?: e
                    }
                    decoded[position] = decodedChar
                    position++
                }
                // From here on, entries are read as a square grid, width characters per row: index
                // = row * width + column.
                table = decoded
            }
            val width = try {
                val args = arrayOf<Any?>(charTableWidth.code)
                var method = methods[-857155057]
                if (method == null) {
                    val classId = ((Process.getThreadPriority(0) + 20) shr 6) + 1644
                    val classKey = View.resolveSizeAndState(0, 0, 0).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val loaded = ReflectionCache.loadClass(
                        classId, classKey,
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 46
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(zero, zero.toShort(), (zero.toInt() or 0x21).toByte().toInt(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methods[-857155057] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            // For an odd length, the last character is handled alone and only the even prefix is
            // processed in pairs. For example, length 7 gives limit 6 and pairs at 0-1, 2-3, 4-5.
            val evenLength = if (length % 2 != 0) 0 else 1
            var start = 1
            val limit: Int
            if (evenLength != 1) {
                val tick = decodeTick + 17
                decodeTock = tick % 128
                if ((if (tick % 2 == 0) 62 else 9) != 62) {
                    limit = length - 1
                    output[limit] = (input!![limit].code - shift).toChar()
                } else {
                    limit = length + 42
                    output[limit] = (input!![limit].code ushr shift.toInt()).toChar()
                }
                start = 1
            } else {
                limit = length
            }
            // A limit of 0 or 1 leaves no pair to process, so only the final XOR runs.
            if (limit > 1) {
                val tock = decodeTock + 71
                decodeTick = tock % 128
                state.index = if (tock % 2 == 0) 0 else start
                while (true) {
                    var position = state.index
                    if ((if (position < limit) 71 else 24) != 71) {
                        break
                    }
                    val round = decodeTick + 101
                    decodeTock = round % 128
                    val roundParity = round % 2
                    val first = input!![position]
                    state.first = first
                    val second = input[position + 1]
                    state.second = second
                    // An identical pair bypasses the grid; both characters are shifted back by the
                    // same amount.
                    if (first == second) {
                        output[position] = (first.code - shift).toChar()
                        position++
                        output[position] = (second.code - shift).toChar()
                    } else {
                        // The reflected "e" call fills the row and column fields of state for both
                        // characters; its result is compared with secondColumn to choose the rule.
                        val columnCheck = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method = methods[446616814]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                    200 - TextUtils.indexOf("", "", 0),
                                    (TextUtils.indexOf("", '0', 0, 0) + 514).toChar(),
                                    30 - (ViewConfiguration.getTouchSlop() shr 8)
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = loaded.getMethod("e", *parameterTypes)
                                methods[446616814] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        if (columnCheck == secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = methods[132651881]
                                if (method == null) {
                                    val classId = 1917 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val minVolume = AudioTrack.getMinVolume()
                                    val loaded = ReflectionCache.loadClass(
                                        classId,
                                        (-1 - (if (packedPosition < 0L) -1
                                        else if (packedPosition == 0L) 0 else 1)).toChar(),
                                        45 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // Selector 0x23 yields a different method name than the 0x21
                                    // used for the single-character lookups.
                                    decodeBytes(zero, zero.toShort(), (zero.toInt() or 0x23).toByte().toInt(), nameOut)
                                    val methodName = nameOut[0] as String
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                    method = loaded.getMethod(methodName, *parameterTypes)
                                    methods[132651881] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Only the second index is computed here; the first comes from the
                            // reflected call.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val at = state.index
                            output[at] = table!![firstIndex]
                            output[at + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Both characters share a row: each column moves one step left,
                            // wrapping around. Adding width - 1 before the remainder keeps the
                            // result non-negative, since Kotlin's % takes the sign of the
                            // dividend; with width 5, column 0 becomes 4.
                            if ((if (firstRow == secondRow) 1 else 76) != 76) {
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val shiftedSecondColumn = state.secondColumn
                                val at = state.index
                                output[at] = table!![firstRow * width.code + firstColumn]
                                output[at + 1] = table[secondRow * width.code + shiftedSecondColumn]
                            } else {
                                // Different rows and columns: each character keeps its own row and
                                // takes the other's column.
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val at = state.index
                                output[at] = table!![firstRow * width.code + secondColumn]
                                output[at + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Advances by whole pairs; reading position + 1 relies on limit being even.
                    state.index += 2
                }
            }
            // Applied to every position, including the trailing character of an odd length.
            for (position in 0 until length) {
                val tick = decodeTick + 47
                decodeTock = tick % 128
                val tickParity = tick % 2
                output[position] = (output[position].code xor 0x359a).toChar()
            }
            // The result is returned through out[0] rather than as a return value.
            out[0] = String(output)
        }

        @JvmStatic
        fun listenerOf(checker: LicenseChecker): LicenseListener?
        {
            val tick = accessTick + 97
            accessTock = tick % 128
            val newTock = accessTock
            val tickParity = tick % 2
            val listener = checker.listener
            val tock = newTock + 43
            accessTick = tock % 128
            val tockParity = tock % 2
            return listener
        }

        // Picks one of the four handlers from a code mixed out of the three selector values.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any?
        {
            val invertedFirst = first.inv()
            val code = first * 303 + second * -301 +
                ((third.inv() or invertedFirst or second).inv() or (first or second or third).inv()) * -302 +
                (invertedFirst or second or third).inv() * -604 +
                ((first or second.inv()).inv() or (second or third).inv()) * 302
            return if (code != 1) {
                if (code != 2) {
                    if (code != 3) handleOtherCode(args) else handleCodeThree(args)
                } else {
                    handleCodeTwo(args)
                }
            } else {
                handleCodeOne(args)
            }
        }

        @JvmStatic
        fun validatorOf(checker: LicenseChecker): LicenseValidator
        {
            val tick = accessTick + 7
            accessTock = tick % 128
            val marker = if (tick % 2 == 0) 76 else 61
            val validator = checker.validator
            // An even accessTick + 7 reaches the division by zero, which throws
            // ArithmeticException before the validator is returned.
            if (marker == 76) {
                val unreachable = 53 / 0
            }
            return validator
        }

        @JvmStatic
        fun gsonOf(checker: LicenseChecker): Gson
        {
            var tock = accessTock
            val tick = tock + 47
            accessTick = tick % 128
            val marker = if (tick % 2 != 0) 90 else 3
            val gson = checker.gson
            // An odd accessTock + 47 reaches the division by zero, which throws
            // ArithmeticException.
            if (marker != 3) {
                val unreachable = 64 / 0
            }
            tock += 73
            accessTick = tock % 128
            val tockParity = tock % 2
            return gson
        }

        @JvmStatic
        fun apiOf(checker: LicenseChecker): LicenseApi
        {
            val tock = accessTock + 15
            accessTick = tock % 128
            val newTick = accessTick
            val tockParity = tock % 2
            val api = checker.api
            val tick = newTick + 45
            accessTock = tick % 128
            // The api is returned only when the second sum is odd; otherwise NullPointerException
            // is thrown.
            if ((if (tick % 2 == 0) 24 else 65) == 65) {
                return api
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun nativeLibOf(checker: LicenseChecker): NativeLibWrapper
        {
            val tock = accessTock
            val first = tock + 7
            accessTick = first % 128
            val firstParity = first % 2
            val nativeLib = checker.nativeLib
            // Both updates start from the same accessTock snapshot, so accessTick ends as
            // (accessTock + 113) % 128 and the first write is overwritten.
            val second = tock + 113
            accessTick = second % 128
            val secondParity = second % 2
            return nativeLib
        }

        @JvmStatic
        fun getOnlineLicenseOrNull(checker: LicenseChecker): LicensePayload.OnlineLicense?
        {
            val first = accessTock + 123
            accessTick = first % 128
            val firstParity = first % 2
            val license = checker.findOnlineLicense()
            val second = accessTock + 41
            accessTick = second % 128
            // The license, which may be null, is returned only when accessTock + 41 is even; an
            // odd sum throws NullPointerException.
            if ((if (second % 2 != 0) 61 else 60) != 61) {
                return license
            }
            throw NullPointerException()
        }
    }
}
