/*
 * Supplies a CaptureRepository through Function0: invoke calls create, which resolves a
 * CaptureDataSource and a CaptureLocalDataSource from DependencyContainer and combines them in a
 * CaptureRepositoryImpl. If either lookup returns null, create decodes a message suffix and throws
 * CaptureException prefixed with the missing type's simple name. decodeString works in two passes.
 * The first turns table characters into longs with two reflected methods, mixing in getState and
 * the key. The second narrows those longs to chars. The reflected methods are cached in
 * ReflectionCache.methods under fixed keys and named by decodeBytes, which reads renderD3D and so
 * requires init to have run seedKey first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object ForceLayoutProvider: Function0<Any?> {
    /**
     * Source characters for decodeString, read starting at the given offset.
     */
    private var charTable: CharArray = charArrayOf()
    /**
     * Passed as the third argument to the reflected mixing method for every character.
     */
    private var getState: Long = 0L
    /**
     * counterA is reset to 0 in init and is never assigned anywhere else in this object, so every
     * parity check built on it has a fixed result.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var counterC: Int = 0
    private var counterD: Int = 1
    /**
     * renderD3D is the byte table behind method names, and its size also feeds decodeBytes.
     * DangerousA is masked with 5 to pick decodeBytes arguments.
     */
    private var renderD3D: ByteArray? = null
    private var DangerousA: Int = 0

    /**
     * seedKey must run before loadKeys and before any decode, because decodeBytes reads renderD3D
     * and DangerousA.
     */
    init {
        seedKey()
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        loadKeys()
        // Worked trace: counterD is 1, so i is 112 and counterC becomes 112. Since 112 is even,
        // init completes without throwing.
        val i: Int = counterD + 111
        counterC = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Builds the repository from the registered remote and local sources.
    fun create(): CaptureRepository {
        // The remote source is checked first. If both are missing, only the CaptureDataSource
        // error is reported.
        val remote = DependencyContainer.resolve(CaptureDataSource::class)
        return if (remote != null) {
            val remoteSource = remote as CaptureDataSource
            val local = DependencyContainer.resolve(CaptureLocalDataSource::class)
            if (local != null) {
                val localSource = local as CaptureLocalDataSource
                CaptureRepositoryImpl(remoteSource, localSource)
            } else {
                val name = CaptureLocalDataSource::class.simpleName
                // Every term here is 0 for the empty and zero inputs given, so the call gets key
                // char 12367, length 28 and offset 95.
                val key = (TextUtils.getOffsetBefore("", 0) + 12367).toChar()
                val length = Color.argb(0, 0, 0, 0) + 28
                val offset = ExpandableListView.getPackedPositionGroup(0L) + 95
                val objArr = arrayOfNulls<Any>(1)
                decodeString(key, length, offset, objArr)
                throw CaptureException("$name${(objArr[0] as String).intern()}")
            }
        } else {
            val name2 = CaptureDataSource::class.simpleName
            // Color.green(0), Gravity.getAbsoluteGravity(0, 0) and PointF.length(0, 0) all give 0,
            // so this branch passes the same key 12367, length 28 and offset 95 as the other one.
            val key = (12367 - Color.green(0)).toChar()
            val length = 28 - Gravity.getAbsoluteGravity(0, 0)
            val pointLength = PointF.length(0.0f, 0.0f)
            val offset = 95 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
            val objArr2 = arrayOfNulls<Any>(1)
            decodeString(key, length, offset, objArr2)
            throw CaptureException("$name2${(objArr2[0] as String).intern()}")
        }
    }

    /**
     * counterC stays at 112 after init and is never changed here, so i is always 211. That value
     * is odd, so create's result is returned directly, and counterD is set to 83 on every call.
     */
    override fun invoke(): CaptureRepository {
        val i: Int = counterC + 99
        counterD = i % 128
        return if (i % 2 != 0) {
            create()
        } else {
            val repository = create()
            34 / 0
            repository
        }
    }

    // Decodes an obfuscated text fragment and stores it in objArr[0].
    private fun decodeString(key: Char, length: Int, offset: Int, objArr: Array<Any?>) {
        // IndexHolder carries the loop position. Each first-pass iteration advances it only
        // through the reflected call at the end.
        val counter = IndexHolder()
        val values = LongArray(length)
        counter.index = 0
        // The first pass fills one long per output character. The second pass turns them into
        // chars afterward, so the array must not be read before the first pass finishes.
        while (counter.index < length) {
            val index = counter.index
            // counterA is always 0, so i2 is 15, which is odd. The else branch (offset + index)
            // therefore runs on every iteration.
            val i2 = counterA + 15
            counterB = i2 % 128
            // The even branch reads the table backward from offset. It performs the same two
            // reflected steps and the same advance as the other branch.
            if (i2 % 2 == 0) {
                val c1 = charTable[offset - index]
                // A reflected int-to-long method converts the table character's code. It is cached
                // under -227177655, a key shared with the other branch.
                val charValue: Long = try {
                    val args = arrayOf<Any?>(c1.code)
                    var method = ReflectionCache.methods[-227177655]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            View.combineMeasuredStates(0, 0) + 944,
                            TextUtils.getCapsMode("", 0, 0) + 59,
                            (TextUtils.lastIndexOf("", '0', 0) + 48348).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toInt(), b1.toShort(), names)
                        method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-227177655] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = counter.index.toLong()
                // Each value combines the converted character, its position, getState and the key
                // code in a single reflected call.
                val mixed: Long = try {
                    val args = arrayOf<Any?>(charValue, position, getState, key.code)
                    var method = ReflectionCache.methods[1361024280]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 3129,
                            TextUtils.getOffsetBefore("", 0) + 28,
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>
                        // This name depends on the table length: with size n, decodeBytes gets i =
                        // n - 4, which yields a size of 1 - 3(n - 4). That is positive only when n
                        // is 4 or less.
                        val b = renderD3D!!.size.toByte()
                        val b1 = (b - 4).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toInt(), b1.toShort(), names)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(names[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[1361024280] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The result is stored before the index advances, so index still names the current
                // slot.
                values[index] = mixed
                try {
                    val args = arrayOf<Any?>(counter, counter)
                    var method = ReflectionCache.methods[1381282073]
                    if (method == null) {
                        val i3 = View.MeasureSpec.getSize(0) + 2535
                        val i4 = Color.rgb(0, 0, 0) + 16777243
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(
                            i3, i4,
                            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        // 203 and 5 is 1, so b is 1 and b1 is 0. That makes the name size in
                        // decodeBytes exactly 1.
                        val b = (DangerousA and 5).toByte()
                        val b1 = (b - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toInt(), b1.toShort(), names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1381282073] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // The table is read forward from offset. With offset 95 and length 28, this needs
                // charTable entries 95 through 122.
                val c1 = charTable[offset + index]
                val charValue: Long = try {
                    val args = arrayOf<Any?>(c1.code)
                    var method = ReflectionCache.methods[-227177655]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            944 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            59 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 48347).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toInt(), b1.toShort(), names)
                        method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-227177655] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = counter.index.toLong()
                val mixed: Long = try {
                    val args = arrayOf<Any?>(charValue, position, getState, key.code)
                    var method = ReflectionCache.methods[1361024280]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cls = ReflectionCache.loadClass(
                            3129 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 28,
                            Color.alpha(0).toChar()
                        ) as Class<*>
                        val b = renderD3D!!.size.toByte()
                        val b1 = (b - 4).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toInt(), b1.toShort(), names)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(names[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[1361024280] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = mixed
                try {
                    val args = arrayOf<Any?>(counter, counter)
                    var method = ReflectionCache.methods[1381282073]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Color.rgb(0, 0, 0) + 16779751,
                            27 - Color.green(0),
                            View.MeasureSpec.getMode(0).toChar()
                        ) as Class<*>
                        val b = (DangerousA and 5).toByte()
                        val b1 = (b - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toInt(), b1.toShort(), names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1381282073] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The second pass reuses the same IndexHolder, so its index is reset to 0 first.
        val chars = CharArray(length)
        counter.index = 0
        while (counter.index < length) {
            val index = counter.index
            val i2 = counterA + 57
            counterB = i2 % 128
            // Narrowing to Int and then Char keeps only the low 16 bits of each mixed value.
            chars[index] = values[index].toInt().toChar()
            // This loop, too, advances only through the reflected call on the holder.
            try {
                val args = arrayOf<Any?>(counter, counter)
                var method = ReflectionCache.methods[1381282073]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2535 - Color.green(0),
                        (Process.myPid() shr 22) + 27,
                        (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    ) as Class<*>
                    val b = (DangerousA and 5).toByte()
                    val b1 = (b - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeBytes(b.toShort(), b1.toInt(), b1.toShort(), names)
                    method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[1381282073] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The result is returned through objArr[0], matching how create reads it.
        objArr[0] = String(chars)
    }

    // Decodes a method name from the byte table and stores it in objArr[0].
    private fun decodeBytes(s: Short, i: Int, s1: Short, objArr: Array<Any?>) {
        // Unlike the other provider's decodeBytes, this one adds each table byte to the running
        // value instead of subtracting it.
        val table = renderD3D
        val size = 1 - i * 3
        var value = 101 - s
        var position = 4 - s1 * 2
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no table, the start value is shifted by last and reading begins one position later.
        if (table == null) {
            value += last
            index = -1
            position++
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                objArr[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // The walk through the table moves forward from the start position and reads one entry
            // per output byte after the first.
            value = table!![position] + value
            position++
        }
    }

    /**
     * Must run before any decodeBytes call, because those calls read renderD3D's size and
     * DangerousA.
     */
    private fun seedKey() {
        renderD3D = byteArrayOf()
        DangerousA = 203
    }

    /**
     * Sets the source table and the mixing state that decodeString reads on every character.
     */
    private fun loadKeys() {
        charTable = charArrayOf()
        getState = -2478472627806502656L
    }
}
