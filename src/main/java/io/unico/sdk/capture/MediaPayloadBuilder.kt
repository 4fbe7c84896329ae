/*
 * Builds a media upload payload from a list of captured media, keeping only video entries and
 * Base64-encoding their files from disk. build walks the list in order, encodes the first item's
 * best-shot image when it is a video, and stores each video under a key made from a decoded prefix
 * plus its 1-based position. Key and field names are produced at run time by decode, which maps
 * encoded input through a character table and a key returned by reflectively resolved methods;
 * decodeName supplies those method names. All classes share mutable counters in the companion
 * object, reduced modulo 128, that build, encodeFile and decode update as they run.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.io.readBytes
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.io.File
import java.lang.reflect.Method

/**
 * Holds the media to package and a callback that build calls once for each item that is not a
 * video.
 */
class MediaPayloadBuilder(
    private val medias: List<OzAbstractMedia>,
    private val onUnsupportedMedia: () -> Unit
) {

    /**
     * Returns the best-shot Base64 string, empty when none was encoded, together with the
     * per-video map, in input order.
     */
    fun build(): MediaPayload {
        // LinkedHashMap keeps entries in the order the videos appear in the input list.
        val payload = LinkedHashMap<String, Map<String, String>>()
        var bestShot = ""

        medias.forEachIndexed { index, media ->
            val step: Int
            // Only videos are added to the payload; any other media type goes to the else branch.
            if (media is OzAbstractMedia.OzVideo) {
                // The best shot is taken only from the item at index 0, so a best shot on any
                // later video is ignored.
                if (index == 0) {
                    val tick = buildTick + 99
                    buildTock = tick % 128
                    if (tick % 2 == 0) {
                        media.bestShotPath
                        throw NullPointerException()
                    }
                    // A null bestShotPath leaves bestShot as the empty string.
                    media.bestShotPath?.let { bestShot = encodeFile(it) }
                }

                val keyOut = arrayOfNulls<Any>(1)
                decode(null, null, 126 - ImageFormat.getBitsPerPixel(0), "", keyOut)
                // The index is made 1-based for the key, so the third item in the list gets suffix
                // 3, even when earlier items were skipped.
                val entryKey = (keyOut[0] as String).intern() + (index + 1)

                val entry = LinkedHashMap<String, String>()
                val fieldOut = arrayOfNulls<Any>(1)
                decode(null, null, 127 - (KeyEvent.getMaxKeyCode() shr 16), "", fieldOut)
                // The whole video file is read into memory before encoding, so memory use grows
                // with file size.
                entry[(fieldOut[0] as String).intern()] = encodeFile(media.videoPath)

                // Each video gets its own one-field map; keys are unique because the index differs
                // for each item.
                payload[entryKey] = entry
                step = buildTock + 33
            } else {
                // Unsupported items still advance the counter below, so the shared state changes
                // for every element.
                onUnsupportedMedia.invoke()
                step = buildTock + 29
            }
            // The step value is reduced modulo 128 before it is stored, keeping buildTick between
            // 0 and 127.
            buildTick = step % 128
        }

        return MediaPayload(bestShot, payload)
    }

    companion object {
        /**
         * Byte table read by decodeName; a null table makes decodeName take its alternate start
         * values.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        /**
         * When true, decode takes its byte-input branch; initAlphabet sets this.
         */
        private var decodeBytes = false
        private var alphabetKey = 0
        private var decodeChars = false
        private var alphabet: CharArray? = null
        /**
         * decodeTick and decodeTock are updated by decode as it runs, each kept below 128.
         */
        private var decodeTick = 0
        private var decodeTock = 0
        private var buildTick = 0
        private var buildTock = 0

        /**
         * Set once in the companion initializer from decode and interned, so equal values share
         * one instance.
         */
        @Deprecated("")
        @JvmField
        var mediaKey: String

        /**
         * Order matters: the name table and alphabet must be set before decode runs, because
         * decode reads both.
         */
        init {
            initNameTable()
            decodeTick = 0
            decodeTock = 1
            buildTick = 0
            buildTock = 1
            initAlphabet()
            // The process id shifted right by 22 is added to 127, so for process ids below 4194304
            // the offset is exactly 127.
            val offset = (android.os.Process.myPid() shr 22) + 127
            val out = arrayOfNulls<Any>(1)
            decode(null, null, offset, "", out)
            mediaKey = (out[0] as String).intern()
            // With buildTock set to 1 just above, tick is 116, buildTick becomes 116, and the even
            // value skips the throw.
            val tick = buildTock + 115
            buildTick = tick % 128
            if (tick % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Reads the file at path fully and returns its Base64 text; an unreadable path propagates
         * the I/O exception from readBytes.
         */
        private fun encodeFile(path: String): String {
            val encoded: String = Base64Encoder.encode(File(path).readBytes())
            // Each call advances buildTock, so encodeFile also changes the state that build reads
            // next.
            val tick = buildTick + 55
            buildTock = tick % 128
            if (tick % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return encoded
        }

        /**
         * Resets the decode switches and key; with both switches true, decode always uses its
         * byte-input branch.
         */
        @JvmStatic
        fun initAlphabet() {
            decodeChars = true
            decodeBytes = true
            alphabet = charArrayOf()
            alphabetKey = 1717532540
        }

        /**
         * Gives decodeName a non-null table, so the null-table adjustment there is not taken.
         */
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 119
        }

        // Reflective failures surface as their underlying cause when one exists.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Rethrowing the cause removes the InvocationTargetException wrapper that
                // Method.invoke adds around exceptions from the target.
                throw e.cause ?: e
            }

        // Rebuilds a string from one of the three encoded inputs using the shared alphabet.
        private fun decode(ints: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            // The counter is advanced on entry, before any input is read.
            val entryTick = decodeTock + 61
            decodeTick = entryTick % 128
            val byteInput = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
            val charInput: CharArray?
            if (chars == null) {
                charInput = null
            } else {
                val tick = decodeTick + 33
                decodeTock = tick % 128
                charInput = chars.toCharArray()
            }
            // The cursor holds length and index for the loops below; the reflective calls receive
            // it as both arguments.
            val cursor = DecodeCursor()
            var table = alphabet

            // When a table exists, each of its characters is passed through a reflectively found
            // static method that takes an Int, building a new table.
            if (table != null) {
                val tick = decodeTock + 105
                decodeTick = tick % 128
                val source: CharArray = table
                val mapped = CharArray(source.size)
                for (k in source.indices) {
                    val symbol = source[k]
                    mapped[k] = unwrapping {
                        // Resolved methods are cached under a fixed id, so lookup and decodeName
                        // run only on the first call.
                        var method = ReflectionCache.methods[-813560874]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 2233,
                                28 - ExpandableListView.getPackedPositionGroup(0L),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-813560874] = method
                        }
                        (method as Method).invoke(null, symbol.code) as Char
                    }
                }
                table = mapped
            }

            val currentKey = alphabetKey
            // The stored key is also passed through a reflective static method; its Int result is
            // subtracted from every output character.
            val key = unwrapping {
                var method = ReflectionCache.methods[45616011]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1477,
                        ImageFormat.getBitsPerPixel(0) + 35,
                        (View.MeasureSpec.getSize(0) + 63797).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[45616011] = method
                }
                (method as Method).invoke(null, currentKey) as Int
            }

            // Byte input is read from its end, so output position 0 comes from the last byte; each
            // byte plus offset selects a table character.
            if (decodeBytes) {
                cursor.length = byteInput!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                // The loop body never increments cursor.index itself; the reflective call on the
                // cursor must advance it or the loop never ends.
                while (cursor.index < cursor.length) {
                    val idx = cursor.index
                    result[idx] = (table!![byteInput[cursor.length - 1 - idx] + offset].code - key).toChar()
                    unwrapping {
                        var method = ReflectionCache.methods[1223217429]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 2262,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 39,
                                KeyEvent.getDeadChar(0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 2, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                out[0] = String(result)
                return
            }

            // Int input is used only when decodeChars is false; here offset is subtracted rather
            // than added, and the loop advances idx itself.
            if (!decodeChars) {
                cursor.length = ints!!.size
                val result = CharArray(cursor.length)
                var idx = 0
                while (true) {
                    cursor.index = idx
                    idx = cursor.index
                    if (idx >= cursor.length) {
                        break
                    }
                    val tick = decodeTock + 107
                    decodeTick = tick % 128
                    result[idx] = (table!![ints[cursor.length - 1 - idx] - offset].code - key).toChar()
                    idx++
                }
                out[0] = String(result)
                return
            }

            // The char branch runs when decodeChars is true and decodeBytes is false.
            val tick = decodeTick + 43
            decodeTock = tick % 128
            cursor.length = charInput!!.size
            val result = CharArray(cursor.length)
            // An even tick starts at position 1, leaving result[0] as the zero character in the
            // returned string.
            cursor.index = if (tick % 2 == 0) 1 else 0
            while (cursor.index < cursor.length) {
                val idx = cursor.index
                result[idx] = (table!![charInput[cursor.length - 1 - idx].code - offset].code - key).toChar()
                unwrapping {
                    var method = ReflectionCache.methods[1223217429]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val first = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2261
                        val second = 38 - TextUtils.indexOf("", '0', 0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            first,
                            second,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1223217429] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            // The decoded string is passed back through out[0] and is never returned directly.
            out[0] = String(result)
        }

        // Builds a method name byte by byte from the name table.
        private fun decodeName(sizeSeed: Short, offsetSeed: Byte, valueSeed: Int, out: Array<Any?>) {
            // With sizeSeed 0 the array has one byte, so the loop stores value once and returns
            // before reading the table.
            var value = valueSeed * 2 + 114
            // Larger sizeSeed values make size zero or negative, and ByteArray then throws on a
            // negative size.
            val size = 1 - sizeSeed * 4
            var pos = offsetSeed * 4 + 4
            val table = nameTable
            val result = ByteArray(size)
            var idx = -1
            val last = size - 1
            // A null table shifts the read position and reflects value around last; the later
            // table!! still fails once the loop reads a second byte.
            if (table == null) {
                pos++
                value = last - value
            }
            while (true) {
                idx++
                result[idx] = value.toByte()
                if (idx == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the previous value minus the next table entry, so later
                // bytes depend on all earlier ones.
                val step = table!![pos]
                pos++
                value -= step
            }
        }
    }
}
