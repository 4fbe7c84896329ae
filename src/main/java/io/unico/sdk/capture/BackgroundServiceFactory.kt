/*
 * Supplies a DataRepository on demand: invoke delegates to findDecoder, which takes a DataSource
 * and a Gson from ServiceLocator and wraps them in a DataRepositoryImpl. When either dependency is
 * missing, findDecoder builds a message suffix with decodeChars and throws a CaptureException that
 * starts with the missing class's qualified name. decodeChars walks charTable and passes each char
 * through static methods that it loads via ClassLoaderHelper, names with decodeLiteral and caches
 * in ClassLoaderHelper.methodCache under fixed integer keys. The companion init must run initBytes
 * and initCharTable before any decoding, because both decoders dereference encodedBytes and
 * charTable with !!.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * As a zero-argument Lambda it can be passed wherever a () -> DataRepository factory is expected;
 * the shared instance is INSTANCE.
 */
internal class BackgroundServiceFactory : Lambda<DataRepository>(0), Function0<DataRepository> {

    /**
     * Moves the stateA counter before and after the call and returns findDecoder's result
     * unchanged; any CaptureException from findDecoder propagates to the caller.
     */
    override fun invoke(): DataRepository {
        stateA = (stateB + 99) % 128
        val repository = findDecoder()
        stateA = (stateB + 33) % 128
        return repository
    }

    /**
     * DataSource is checked before Gson, so a missing DataSource is the one reported even when
     * Gson is also absent.
     */
    fun findDecoder(): DataRepository {
        val companion = DataRepositoryImpl.Companion
        val _dataSource = ServiceLocator.findInstance(DataSource::class)
        if (_dataSource != null) {
            // The cast checks only the raw type, so a DataSource with any type argument that is
            // registered in ServiceLocator is accepted.
            val dataSource = _dataSource as DataSource<*>
            val _gson = ServiceLocator.findInstance(Gson::class)
            if (_gson != null) {
                val gson = _gson as Gson
                return DataRepositoryImpl(dataSource, gson)
            } else {
                // qualifiedName is nullable, and Kotlin's String?.plus turns a null name into the
                // text null in the message.
                val name = Gson::class.qualifiedName
                val key = (TextUtils.indexOf("", "") + 16231).toChar()
                val threadTime = SystemClock.currentThreadTimeMillis()
                // The thread time is reduced to its sign before adding, so a time of 0 gives a
                // length of 27 and any positive time gives 28.
                val length = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 27
                val offset = 70 - TextUtils.lastIndexOf("", '0', 0)
                val out = arrayOfNulls<Any>(1)
                // length is how many chars are read from charTable, starting at offset.
                decodeChars(key, length, offset, out)
                // The exception message is the class name followed by the interned decoded suffix.
                throw CaptureException(name + (out[0] as String).intern())
            }
        } else {
            val name = DataSource::class.qualifiedName
            val key = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 16231).toChar()
            // TextUtils.indexOf on an empty string returns -1, so length here is 28.
            val length = 27 - TextUtils.indexOf("", '0')
            val offset = Color.red(0) + 71
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, length, offset, out)
            throw CaptureException(name + (out[0] as String).intern())
        }
    }

    companion object {

        /**
         * Source bytes for decodeLiteral's method names; it is read with !!, so initBytes must
         * have run first.
         */
        private var encodedBytes: ByteArray? = null
        private var bytesSalt = 0

        /**
         * slotA and slotB are counters that decodeChars keeps in 0..127 with % 128.
         */
        private var slotA = 0

        private var slotB = 1

        /**
         * Updated by invoke and by the companion init, also modulo 128.
         */
        private var stateA = 0

        private var stateB = 1

        /**
         * Encoded chars read by decodeChars at offset + index.
         */
        private var charTable: CharArray? = null
        /**
         * Passed as the third argument of the per-char mixing method.
         */
        private var stateKey: Long = 0L

        /**
         * Created in the companion init only after both tables are set.
         */
        @JvmField
        val INSTANCE: BackgroundServiceFactory

        // Decodes an obfuscated string through helper methods resolved by reflection.
        private fun decodeChars(
            key: Char,
            length: Int,
            offset: Int,
            os: Array<Any?>,
        ) {
            // The loop body never increments state.index itself; the third reflected call, which
            // receives state, is what the loop relies on to move forward.
            val state = CharCipherState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                slotB = (slotA + 113) % 128
                // offset + length must stay within charTable's size, or the read throws
                // ArrayIndexOutOfBoundsException.
                val encoded = charTable!![offset + index]
                val decoded = try {
                    val cache = ClassLoaderHelper.methodCache
                    // The lookup is lazy: the first use loads the class, decodes the method name
                    // and stores the Method under this key, and later chars reuse it.
                    var method = cache[-227177655]
                    if (method == null) {
                        val first = (ViewConfiguration.getTapTimeout() shr 16) + 944
                        val second = KeyEvent.getModifierMetaStateMask().toByte() + 60
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ClassLoaderHelper.loadClass(
                            first,
                            second,
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 48347).toChar(),
                        ) as Class<*>
                        val size = encodedBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The name is decoded with a salt equal to the size of encodedBytes
                        // truncated to a byte.
                        decodeLiteral(0, size.toShort(), (size - 4).toByte().toShort(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps callee exceptions in InvocationTargetException, so
                    // rethrowing the cause surfaces the callee's own exception.
                    throw e.cause ?: e
                }
                val position = state.index.toLong()
                val cipherKey = stateKey
                val mixed = try {
                    val cache = ClassLoaderHelper.methodCache
                    var method = cache[1361024280]
                    if (method == null) {
                        val cls = ClassLoaderHelper.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 3128,
                            TextUtils.lastIndexOf("", '0') + 29,
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[1361024280] = method
                    }
                    (method as Method).invoke(null, decoded, position, cipherKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = mixed
                try {
                    val cache = ClassLoaderHelper.methodCache
                    // This cache key is shared with the advance call in the second loop, so
                    // whichever loop resolves it first supplies the Method for both.
                    var method = cache[1381282073]
                    if (method == null) {
                        val first = 2535 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val cls = ClassLoaderHelper.loadClass(
                            first,
                            28 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(0, 3, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                slotA = (slotB + 9) % 128
            }
            // The second pass narrows each Long to Int and then to Char, keeping its low 16 bits.
            val charArray = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                charArray[index] = values[index].toInt().toChar()
                try {
                    val cache = ClassLoaderHelper.methodCache
                    var method = cache[1381282073]
                    if (method == null) {
                        val first = (KeyEvent.getMaxKeyCode() shr 16) + 2535
                        val second = (KeyEvent.getMaxKeyCode() shr 16) + 27
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ClassLoaderHelper.loadClass(
                            first,
                            second,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(0, 3, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result comes back through os[0] instead of a return value.
            os[0] = String(charArray)
        }

        /**
         * Builds an ISO-8859-1 string of 1 - 3*earliestIndex bytes: the first byte is salt + 97,
         * and each later byte adds the next encodedBytes entry, starting at index number*2+4, to a
         * running sum truncated to a byte. For example, earliestIndex 0 gives length 1, so salt 3
         * yields the single byte 100 and encodedBytes is never read.
         */
        private fun decodeLiteral(
            number: Int,
            salt: Short,
            earliestIndex: Short,
            os: Array<Any?>,
        ) {
            var index = number * 2 + 4
            var value = salt + 97
            val length = 1 - earliestIndex * 3
            val source = encodedBytes
            val bytes = ByteArray(length)
            // A null source only works when length is 1, because every later byte dereferences
            // source with !!.
            if (source == null) {
                value += index
                index++
            }
            var position = 0
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    os[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += source!![index]
                index++
                position = next
            }
        }

        private fun initBytes() {
            encodedBytes = byteArrayOf()
            bytesSalt = 53
        }

        private fun initCharTable() {
            charTable = charArrayOf()
            stateKey = -3968914270513891519L
        }

        /**
         * The order matters: the tables exist before INSTANCE is created, so any decoding reached
         * through the instance sees them.
         */
        init {
            initBytes()
            initCharTable()
            INSTANCE = BackgroundServiceFactory()
            stateB = (stateA + 79) % 128
        }
    }
}
