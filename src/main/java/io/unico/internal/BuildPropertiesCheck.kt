package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class BuildPropertiesCheck : DeviceCheck {

    override fun check(): Boolean {
        val brand: String = Build.BRAND
        val device: String = Build.DEVICE
        val fingerprint: String = Build.FINGERPRINT
        val hardware: String = Build.HARDWARE
        val model: String = Build.MODEL
        val manufacturer: String = Build.MANUFACTURER
        val product: String = Build.PRODUCT
        val board: String = Build.BOARD
        val detected = false

        val brandOut = arrayOfNulls<Any>(1)
        decodeBlock("", TextUtils.lastIndexOf("", '0', 0, 0) + 8, brandOut)
        if (brand.startsWith((brandOut[0] as String).intern())) {
            val deviceOut = arrayOfNulls<Any>(1)
            decodeBlock("", (ViewConfiguration.getScrollBarSize() shr 8) + 7, deviceOut)
            if (device.startsWith((deviceOut[0] as String).intern())) {
                return true
            }
        }

        val fingerprintOut = arrayOfNulls<Any>(1)
        decodeBlock("", 6 - Process.getGidForName(""), fingerprintOut)
        if (!fingerprint.startsWith((fingerprintOut[0] as String).intern())) {
            val seed = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            val shift = (ViewConfiguration.getEdgeSlop() shr 16) + 589282688
            val fingerprintOut2 = arrayOfNulls<Any>(1)
            decodeStream(seed, "", "", shift, "", fingerprintOut2)
            if (!fingerprint.contains((fingerprintOut2[0] as String).intern())) {
                val boardOut = arrayOfNulls<Any>(1)
                decodeBlock("", (ViewConfiguration.getPressedStateDuration() shr 16) + 3, boardOut)
                if (!board.equals((boardOut[0] as String).intern(), true)) {
                    val brandOut2 = arrayOfNulls<Any>(1)
                    decodeBlock("", 3 - TextUtils.indexOf("", ""), brandOut2)
                    if (!brand.equals((brandOut2[0] as String).intern(), true)) {
                        var hardwareMatch = false
                        for (name in hardwareNames) {
                            val tick = checkTock + 19
                            checkTick = tick % 128
                            if (tick % 2 != 0) {
                                if (!hardware.equals(name, true)) {
                                    continue
                                }
                            } else {
                                if (!hardware.equals(name, true)) {
                                    continue
                                }
                            }
                            hardwareMatch = true
                            break
                        }
                        if (!hardwareMatch) {
                            var modelMatch = false
                            for (name in modelNames) {
                                if (model.equals(name, true)) {
                                    // A model match only counts when the counter is even.
                                    val tick = checkTock + 101
                                    checkTick = tick % 128
                                    if (tick % 2 == 0) {
                                        modelMatch = true
                                    }
                                    break
                                }
                            }
                            if (!modelMatch) {
                                val tock = checkTick + 5
                                checkTock = tock % 128
                                var manufacturerMatch = false
                                if (!manufacturerNames.isEmpty()) {
                                    val iterator = manufacturerNames.iterator()
                                    val tick = checkTock + 23
                                    checkTick = tick % 128
                                    while (iterator.hasNext()) {
                                        val name = iterator.next()
                                        if (manufacturer.equals(name, true)) {
                                            manufacturerMatch = true
                                            break
                                        }
                                    }
                                }
                                if (!manufacturerMatch) {
                                    var productMatch = false
                                    for (name in productNames) {
                                        if (product.equals(name, true)) {
                                            productMatch = true
                                            break
                                        }
                                    }
                                    if (!productMatch) {
                                        return detected
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0
        private var blockKey0: Char = '\u0000'
        private var blockKey3: Char = '\u0000'
        private var blockKey1: Char = '\u0000'
        private var streamKeyLong: Long = 0
        private var streamKeyChar: Char = '\u0000'
        private var streamKeyInt: Int = 0
        private var blockKey2: Char = '\u0000'
        private var decodeTick = 0
        private var decodeTock = 0
        private var checkTick = 0
        private var checkTock = 0
        private val hardwareNames: List<String>
        private val modelNames: List<String>
        private val productNames: List<String>
        private val manufacturerNames: List<String>

        init {
            initNameTable()
            decodeTick = 0
            decodeTock = 1
            checkTick = 0
            checkTock = 1
            initKeys()

            val hardwareOut0 = arrayOfNulls<Any>(1)
            decodeStream(Color.red(0).toChar(), "", "", View.MeasureSpec.makeMeasureSpec(0, 0), "", hardwareOut0)
            val hardware0 = (hardwareOut0[0] as String).intern()
            val hardwareOut1 = arrayOfNulls<Any>(1)
            decodeBlock("", KeyEvent.getModifierMetaStateMask().toByte() + 7, hardwareOut1)
            val hardware1 = (hardwareOut1[0] as String).intern()
            val hardwareOut2 = arrayOfNulls<Any>(1)
            decodeBlock("", 5 - TextUtils.lastIndexOf("", '0'), hardwareOut2)
            val hardware2 = (hardwareOut2[0] as String).intern()
            val hardwareOut3 = arrayOfNulls<Any>(1)
            decodeBlock("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3, hardwareOut3)
            val hardware3 = (hardwareOut3[0] as String).intern()
            hardwareNames = listOf(hardware0, hardware1, hardware2, hardware3)

            val modelSeed = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
            val threadTime = SystemClock.currentThreadTimeMillis()
            val modelShift = threadTime.compareTo(-1L) - 1
            val modelOut0 = arrayOfNulls<Any>(1)
            decodeStream(modelSeed, "", "", modelShift, "", modelOut0)
            val model0 = (modelOut0[0] as String).intern()
            val modelOut1 = arrayOfNulls<Any>(1)
            decodeBlock("", TextUtils.getOffsetBefore("", 0) + 19, modelOut1)
            val model1 = (modelOut1[0] as String).intern()
            val realtimeNanos = SystemClock.elapsedRealtimeNanos()
            val modelOut2 = arrayOfNulls<Any>(1)
            decodeBlock("", 9 - realtimeNanos.compareTo(0L), modelOut2)
            val model2 = (modelOut2[0] as String).intern()
            val modelOut3 = arrayOfNulls<Any>(1)
            decodeBlock("", TextUtils.indexOf("", '0') + 26, modelOut3)
            val model3 = (modelOut3[0] as String).intern()
            val modelOut4 = arrayOfNulls<Any>(1)
            decodeBlock("", KeyEvent.normalizeMetaState(0) + 7, modelOut4)
            val model4 = (modelOut4[0] as String).intern()
            modelNames = listOf(model0, model1, model2, model3, model4)

            val productOut0 = arrayOfNulls<Any>(1)
            decodeBlock("", (Process.myPid() shr 22) + 10, productOut0)
            val product0 = (productOut0[0] as String).intern()
            val productSeed1 = (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
            val minVolume = AudioTrack.getMinVolume()
            val productShift1 = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
            val productOut1 = arrayOfNulls<Any>(1)
            decodeStream(productSeed1, "", "", productShift1, "", productOut1)
            val product1 = (productOut1[0] as String).intern()
            val productOut2 = arrayOfNulls<Any>(1)
            decodeBlock("", 2 - Process.getGidForName(""), productOut2)
            val product2 = (productOut2[0] as String).intern()
            val uptime = SystemClock.uptimeMillis()
            val productOut3 = arrayOfNulls<Any>(1)
            decodeBlock("", 8 - uptime.compareTo(0L), productOut3)
            val product3 = (productOut3[0] as String).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            val productSeed4 = (38996 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
            val productShift4 = View.MeasureSpec.getMode(0)
            val productOut4 = arrayOfNulls<Any>(1)
            decodeStream(productSeed4, "", "", productShift4, "", productOut4)
            val product4 = (productOut4[0] as String).intern()
            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val productOut5 = arrayOfNulls<Any>(1)
            decodeBlock("", keyTimeout.compareTo(0L) + 6, productOut5)
            val product5 = (productOut5[0] as String).intern()
            val realtime = SystemClock.elapsedRealtime()
            val productOut6 = arrayOfNulls<Any>(1)
            decodeBlock("", 9 - realtime.compareTo(0L), productOut6)
            val product6 = (productOut6[0] as String).intern()
            val productOut7 = arrayOfNulls<Any>(1)
            decodeBlock("", 9 - (ViewConfiguration.getTapTimeout() shr 16), productOut7)
            val product7 = (productOut7[0] as String).intern()
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val productOut8 = arrayOfNulls<Any>(1)
            decodeBlock("", 3 - packedPosition.compareTo(0L), productOut8)
            val product8 = (productOut8[0] as String).intern()
            productNames = listOf(product0, product1, product2, product3, product4, product5, product6, product7, product8)

            val manufacturerOut0 = arrayOfNulls<Any>(1)
            decodeBlock("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 10, manufacturerOut0)
            val manufacturer0 = (manufacturerOut0[0] as String).intern()
            val manufacturerSeed1 = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
            val manufacturerShift1 = TextUtils.indexOf("", "")
            val manufacturerOut1 = arrayOfNulls<Any>(1)
            decodeStream(manufacturerSeed1, "", "", manufacturerShift1, "", manufacturerOut1)
            val manufacturer1 = (manufacturerOut1[0] as String).intern()
            manufacturerNames = listOf(manufacturer0, manufacturer1)

            val tock = checkTick + 35
            checkTock = tock % 128
        }

        // Decodes two characters per step in 16 rounds; the round functions are looked up reflectively.
        private fun decodeBlock(encoded: String?, length: Int, out: Array<Any?>) {
            val input: CharArray?
            if (encoded != null) {
                val tick = decodeTick + 1
                decodeTock = tick % 128
                input = encoded.toCharArray()
                val tock = decodeTock + 71
                decodeTick = tock % 128
            } else {
                input = null
            }
            val cursor = BlockCursor()
            val chars = input!!
            val result = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < chars.size) {
                var position = cursor.position
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                var sum = 58224
                val tick = decodeTock + 73
                decodeTick = tick % 128
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val mixedRight = (left.code + sum) xor
                        ((left.code shl 4) + (blockKey0.code.toLong() xor 0xc731cd8068439425UL.toLong()).toInt().toChar().code)
                    val shiftedRight = left.code ushr 5
                    val keyRight = blockKey1
                    val nextRight: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyRight.code
                        args[2] = shiftedRight
                        args[1] = mixedRight
                        args[0] = right.code
                        var method = ReflectionCache.methods[960161967]
                        if (method == null) {
                            val type = ReflectionCache.resolveClass(
                                1766 - (Process.myTid() shr 22),
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                Color.alpha(0) + 43
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toShort(), zero, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            ReflectionCache.methods[960161967] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[1] = nextRight
                    val leftChar = block[0]
                    val mixedLeft = (nextRight.code + sum) xor
                        ((nextRight.code shl 4) + (blockKey2.code.toLong() xor 0xc731cd8068439425UL.toLong()).toInt().toChar().code)
                    val shiftedLeft = nextRight.code ushr 5
                    val keyLeft = blockKey3
                    val nextLeft: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyLeft.code
                        args[2] = shiftedLeft
                        args[1] = mixedLeft
                        args[0] = leftChar.code
                        var method = ReflectionCache.methods[960161967]
                        if (method == null) {
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cpuTime = Process.getElapsedCpuTime()
                            val realtime = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.resolveClass(
                                1767 - keyTimeout.compareTo(0L),
                                (1 - cpuTime.compareTo(0L)).toChar(),
                                44 - realtime.compareTo(0L)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toShort(), zero, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            ReflectionCache.methods[960161967] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = nextLeft
                    sum -= 40503
                    val tock = decodeTock + 67
                    decodeTick = tock % 128
                }
                val current = cursor.position
                result[current] = block[0]
                result[current + 1] = block[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = ReflectionCache.methods[-159481297]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.resolveClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2333,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero.toShort(), (zero + 1).toByte(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-159481297] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result, 0, length)
        }

        // Decodes character by character with a mutable 4-char key and a substitution table.
        private fun decodeStream(
            seed: Char,
            tableSource: String?,
            keySource: String?,
            shift: Int,
            encoded: String?,
            out: Array<Any?>
        ) {
            var tick = decodeTick
            val first = tick + 41
            decodeTock = first % 128
            val data: CharArray?
            if (encoded != null) {
                tick += 51
                decodeTock = tick % 128
                data = encoded.toCharArray()
            } else {
                data = null
            }
            val keyChars = keySource?.toCharArray()
            val tableChars = tableSource?.toCharArray()
            val state = StreamState()
            val keyLength = keyChars!!.size
            val key = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val table = CharArray(tableLength)
            System.arraycopy(keyChars, 0, key, 0, keyLength)
            System.arraycopy(tableChars, 0, table, 0, tableLength)
            key[0] = (key[0].code xor seed.code).toChar()
            table[2] = (table[2].code + shift.toChar().code).toChar()
            val dataLength = data!!.size
            val decoded = CharArray(dataLength)
            state.index = 0
            while (state.index < dataLength) {
                val tock = decodeTock + 103
                decodeTick = tock % 128
                val tableIndex: Int = try {
                    val args = arrayOf<Any?>(state)
                    var method = ReflectionCache.methods[1492673220]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 32,
                            (12030 - (Process.myTid() shr 22)).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34
                        ) as Class<*>).getMethod("", Any::class.java)
                        ReflectionCache.methods[1492673220] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyIndex: Int = try {
                    val args = arrayOf<Any?>(state)
                    var method = ReflectionCache.methods[620730065]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            1880 - Gravity.getAbsoluteGravity(0, 0),
                            (AndroidCharacter.getMirror('0').code - 48).toChar(),
                            KeyEvent.keyCodeFromString("") + 37
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero.toShort(), (zero.toInt() or 6).toByte(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java)
                        ReflectionCache.methods[620730065] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyProduct = key[state.index % 4].code * 32718
                val tableChar = table[tableIndex]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = tableChar.code
                    args[1] = keyProduct
                    args[0] = state
                    var method = ReflectionCache.methods[-1136335441]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            107 - ExpandableListView.getPackedPositionGroup(0L),
                            Color.green(0).toChar(),
                            53 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod("", Any::class.java, intType, intType)
                        ReflectionCache.methods[-1136335441] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedKey = key[keyIndex].code * 32718
                val tableChar2 = table[tableIndex]
                val nextChar: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = tableChar2.code
                    args[0] = mixedKey
                    var method = ReflectionCache.methods[1781493585]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            338 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (KeyEvent.keyCodeFromString("") + 29362).toChar(),
                            TextUtils.indexOf("", "", 0) + 41
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod("", intType, intType)
                        ReflectionCache.methods[1781493585] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                table[keyIndex] = nextChar
                val current = state.current
                key[keyIndex] = current
                val index = state.index
                decoded[index] = ((current.code xor data[index].code).toLong()
                    xor (streamKeyLong xor 0xbdddef6c2e9b5d72UL.toLong())
                    xor (streamKeyInt.toLong() xor 0xbdddef6c2e9b5d72UL.toLong()).toInt().toLong()
                    xor (streamKeyChar.code.toLong() xor 0xbdddef6c2e9b5d72UL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = index + 1
            }
            out[0] = String(decoded)
        }

        // Builds a short method name from the byte table.
        private fun decodeName(length: Int, offset: Short, base: Byte, out: Array<Any?>) {
            var tableIndex = 4 - offset * 2
            val start = base * 2 + 97
            val size = length * 3 + 1
            val table = nameTable
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            var value: Int
            if (table == null) {
                position = -1
                value = last + tableIndex
                tableIndex++
            } else {
                value = start
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                val step = table!![tableIndex]
                tableIndex++
                value += step
            }
        }

        private fun initKeys() {
            blockKey1 = '\u6c0e'
            blockKey0 = '\u363c'
            blockKey2 = '\u952d'
            blockKey3 = '\u3dd1'
            streamKeyChar = '\ud588'
            streamKeyLong = -4765389582770676366L
            streamKeyInt = 781933938
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 232
        }

        @JvmStatic
        fun fireRuntimeHook(first: Long, second: Long) {
            RuntimeHooks.fire(204)
        }
    }
}
