/*
 * Supplies a CaptureServiceHolder on demand: invoke delegates to resolveService, which looks up a
 * CaptureService in DependencyRegistry and wraps it, or throws CaptureException when none is
 * registered. The exception message is the service's qualified type name followed by text that
 * buildEncoder produces from the private tables set up during object initialisation. buildEncoder
 * resolves helper methods reflectively through RuntimeLinker, caches them in
 * RuntimeLinker.methodCache under fixed int keys, and keeps per-pair progress in a
 * PairCipherState. invokeSuspend builds the names passed to getMethod from nameBytes.
 */
package com.privora.acessobio_android.onboarding

import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import io.unico.sdk.capture.CaptureService
import io.unico.sdk.capture.CaptureServiceHolder
import io.unico.sdk.capture.DependencyRegistry
import io.unico.sdk.capture.PairCipherState
import io.unico.sdk.capture.RuntimeLinker

import java.lang.reflect.Method

/**
 * As a Function0, the object can be passed wherever a no-argument factory of CaptureServiceHolder
 * is expected; calling it resolves the service afresh each time.
 */
internal object StrategyLookup : Function0<CaptureServiceHolder> {
    /**
     * Read by invokeSuspend when a generated name is longer than one byte; set once by
     * initNameBytes.
     */
    private var nameBytes: ByteArray? = null

    private var nameSeed: Int = 0

    private var cipherKey: Char = '\u0000'

    /**
     * Substitution table indexed as row * key + column by buildEncoder; each call works on a
     * translated copy and leaves this field unchanged.
     */
    private var cipherTable: CharArray? = null

    /**
     * The counter fields are only ever assigned values reduced modulo 128, so they stay in 0..127.
     */
    private var decodeCounterA: Int = 0

    private var decodeCounterB: Int = 1

    private var invokeCounterA: Int = 0

    private var invokeCounterB: Int = 1

    /**
     * The two table initialisers must run before buildEncoder or invokeSuspend read the fields
     * they fill.
     */
    init {
        initNameBytes()
        initCipherTable()
        val counter = invokeCounterB + 17
        invokeCounterA = counter % 128
        if (counter % 2 != 0) {
            40 / 0
        }
    }

    override fun invoke(): CaptureServiceHolder {
        val counter = invokeCounterB + 43
        invokeCounterA = counter % 128
        val holder = resolveService()
        if (counter % 2 != 0) {
            1 / 0
        }
        return holder
    }

    /**
     * A registered service always wins; the exception path is reached only when the registry
     * lookup returns null.
     */
    fun resolveService(): CaptureServiceHolder {
        val captureService = DependencyRegistry.find(CaptureService::class)
        if (captureService != null) {
            return CaptureServiceHolder(captureService as CaptureService)
        }
        val typeName = CaptureService::class.qualifiedName
        val length = 28 - KeyEvent.getDeadChar(0, 0)
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume (-1, 0 or 1) is added to 83, so a positive maximum gives
        // a shift of 84; buildEncoder subtracts this shift from characters that bypass the table.
        val shift = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 83).toByte()
        // The decoded suffix is interned, so equal messages share one String instance.
        throw CaptureException(typeName + buildEncoder(delayMinutes = length, maximum = shift, encoded = "").intern())
    }

    @JvmStatic
    private fun initNameBytes() {
        // Empty until reassigned, so invokeSuspend may only be asked for one-byte names, which
        // never index it.
        nameBytes = byteArrayOf()
        nameSeed = 224
    }

    @JvmStatic
    private fun initCipherTable() {
        cipherTable = charArrayOf()
        cipherKey = '\ub536'
    }

    // Decodes character pairs through a substitution table, then applies an XOR mask.
    @JvmStatic
    private fun buildEncoder(delayMinutes: Int, maximum: Byte, encoded: String): String {
        val source = encoded.toCharArray()
        val state = PairCipherState()
        var table = cipherTable
        if (table != null) {
            val size = table.size
            val translated = CharArray(size)
            for (position in 0 until size) {
                val counter = decodeCounterB + 59
                decodeCounterA = counter % 128
                val tableChar = table[position]
                val translatedChar = try {
                    // Both the table translation and the key translation use cache key
                    // -1127445508, so whichever resolves first stores the Method and the other
                    // reuses it.
                    val methods = RuntimeLinker.methodCache
                    var method = methods[-1127445508]
                    if (method == null) {
                        method = (RuntimeLinker.loadClass(
                            3225 - (ViewConfiguration.getTapTimeout() shr 16),
                            36 - (ViewConfiguration.getTouchSlop() shr 8),
                            (28787 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        methods[-1127445508] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the invoked method in
                    // InvocationTargetException; rethrowing the cause surfaces the original error
                    // to callers.
                    throw e.cause ?: e
                }
                translated[position] = translatedChar
            }
            // Later lookups use the translated copy; because table is a local variable, the next
            // call starts again from cipherTable.
            table = translated
        }

        // key is the side length of the square table, used both as the modulus for column shifts
        // and as the row stride in row * key + column.
        val key = try {
            val methods = RuntimeLinker.methodCache
            var method = methods[-1127445508]
            if (method == null) {
                method = (RuntimeLinker.loadClass(
                    3224 - TextUtils.lastIndexOf("", '0', 0, 0),
                    36 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    (28787 - View.combineMeasuredStates(0, 0)).toChar(),
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                methods[-1127445508] = method
            }
            ((method as Method).invoke(null, cipherKey.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val decoded = CharArray(delayMinutes)
        val pairedLength: Int
        // Characters are handled in pairs; with an odd length such as 5, pairedLength becomes 4
        // and the fifth character is shifted directly instead of going through the table.
        if (delayMinutes % 2 == 0) {
            pairedLength = delayMinutes
        } else {
            val counter = decodeCounterA + 59
            decodeCounterB = counter % 128
            pairedLength = delayMinutes - 1
            decoded[pairedLength] = (source[pairedLength].code - maximum).toChar()
        }

        // A pairedLength of 0 skips the pair loop entirely, leaving only the lone trailing
        // character, if there is one, and the XOR pass.
        if (pairedLength > 1) {
            state.index = 0
            while (true) {
                var index = state.index
                if (index >= pairedLength) {
                    break
                }
                val first = source[index]
                state.firstChar = first
                val second = source[index + 1]
                state.secondChar = second
                // Identical characters in a pair cannot be located as two distinct table cells, so
                // each one is shifted by maximum instead.
                if (first == second) {
                    decoded[index] = (first.code - maximum).toChar()
                    // This increment changes only the local copy; state.index still advances by
                    // exactly 2 at the bottom of the loop.
                    index++
                    decoded[index] = (second.code - maximum).toChar()
                } else {
                    val methods = RuntimeLinker.methodCache
                    // The reflective helper receives the shared state and key, fills in the row
                    // and column fields of both characters, and returns the first character's
                    // column.
                    val column = try {
                        val arguments = arrayOf<Any?>(
                            state, state, key, state, state, key, state, state, key, state, state, key, state,
                        )
                        var method = methods[-1691492177]
                        if (method == null) {
                            val classId = Gravity.getAbsoluteGravity(0, 0) + 1784
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = RuntimeLinker.loadClass(
                                classId,
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 45,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            ) as Class<*>
                            val name = invokeSuspend(0, 0, 1)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(
                                name,
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java,
                            )
                            methods[-1691492177] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // Both characters share a column; a second helper returns the first
                    // character's table position, and the second position is computed here from
                    // the row and column the state holds.
                    if (column == secondColumn) {
                        val firstPosition = try {
                            val arguments = arrayOf<Any?>(
                                state, state, key, key, state, state, key, key, state, key, state,
                            )
                            var method = methods[2137547764]
                            if (method == null) {
                                val classId = ExpandableListView.getPackedPositionGroup(0L) + 3070
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val actionTimeoutAgain = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = RuntimeLinker.loadClass(
                                    classId,
                                    (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 28,
                                    ((if (actionTimeoutAgain < 0L) -1 else if (actionTimeoutAgain == 0L) 0 else 1)
                                        + 40839).toChar(),
                                ) as Class<*>
                                val name = invokeSuspend(0, 0, 0)
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    name,
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                    Any::class.java, intType, intType, Any::class.java, intType, Any::class.java,
                                )
                                methods[2137547764] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondPosition = state.secondRow * key + state.secondColumn
                        val target = state.index
                        decoded[target] = table!![firstPosition]
                        decoded[target + 1] = table[secondPosition]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // When both characters share a row, each column moves one step left with
                        // wraparound; with key 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (firstRow == secondRow) {
                            val firstColumn = (state.firstColumn + key - 1) % key
                            state.firstColumn = firstColumn
                            val shiftedSecondColumn = (secondColumn + key - 1) % key
                            state.secondColumn = shiftedSecondColumn
                            val target = state.index
                            decoded[target] = table!![firstRow * key + firstColumn]
                            decoded[target + 1] = table[secondRow * key + shiftedSecondColumn]
                        } else {
                            // When row and column both differ, the two characters swap columns
                            // while keeping their own rows, taking the opposite corners of their
                            // rectangle.
                            val secondPosition = secondRow * key + state.firstColumn
                            val target = state.index
                            decoded[target] = table!![firstRow * key + secondColumn]
                            decoded[target + 1] = table[secondPosition]
                            val counter = decodeCounterA + 59
                            decodeCounterB = counter % 128
                        }
                    }
                }
                // Advancing here rather than inside each branch keeps every case moving exactly
                // one pair forward.
                state.index += 2
            }
        }

        var position = 0
        while (position < delayMinutes) {
            val counter = decodeCounterB + 19
            val nextCounter = counter % 128
            decodeCounterA = nextCounter
            // The XOR mask runs over every output character, including an odd trailing one, after
            // all table work is done.
            decoded[position] = (decoded[position].code xor 0x359a).toChar()
            position++
            val followingCounter = nextCounter + 89
            decodeCounterB = followingCounter % 128
        }
        return String(decoded)
    }

    // Builds a method name from running byte offsets in the name table.
    @JvmStatic
    private fun invokeSuspend(delayMinutes: Int, maximum: Int, lastIndex: Byte): String {
        // offset is where reading of nameBytes starts; with maximum 0 the first step is read at
        // index 4.
        var offset = maximum * 2 + 4
        val source = nameBytes
        // Each output byte after the first is the previous byte plus the next step from nameBytes,
        // so one step is read per additional character.
        var value = lastIndex + 112
        // Output length is delayMinutes * 4 + 1; the calls made here pass 0, giving a one-byte
        // name that is just lastIndex + 112.
        val size = delayMinutes * 4 + 1
        val output = ByteArray(size)
        val last = size - 1
        var position = 0
        // With no name table, the starting value is raised by the initial offset before the loop
        // begins.
        if (source == null) {
            value += offset
            offset++
        }
        while (true) {
            output[position] = value.toByte()
            if (position == last) {
                // This String constructor uses each byte as the low eight bits of a char, with the
                // high byte set to 0.
                return java.lang.String(output, 0).toString()
            }
            position++
            val step = source!![offset]
            offset++
            value = step + value
        }
    }
}
