/*
 * Receives the end of the Media3 export started by ModelAssetExtractor.compressVideo and resumes
 * that suspended call once. An error resumes it with the original media. Completion resumes it
 * with a new OzVideo for the compressed file when that file exists and is not empty, and with the
 * original otherwise. Before resuming on completion it logs both file sizes, using a tag and
 * message parts rebuilt by the companion's decodeString. That decoder maps character pairs through
 * a table with a row width taken from tableKey, then XORs every character with 0x359a.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer

import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag

import java.io.File

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Listener for the export started by [ModelAssetExtractor.compressVideo].
 */
class VideoTranscodeListener internal constructor(
    private val original: OzAbstractMedia,
    private val compressed: File,
    private val onTaskFinish: Continuation<OzAbstractMedia>
) : Transformer.Listener {
    /**
     * The Transformer calls either onError or onCompleted for one export, and each of them resumes
     * the continuation exactly once.
     */
    override fun onError(
        composition: Composition,
        exportResult: ExportResult,
        exportException: ExportException
    ) {
        super.onError(composition, exportResult, exportException)
        // Only the stack trace is logged. The caller sees no error, because it gets back the
        // unmodified media.
        SdkLogger.logError(exportException.stackTraceToString())
        onTaskFinish.resume(original)
    }

    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        super.onCompleted(composition, exportResult)
        val logTag = decodeString(
            13 - (ViewConfiguration.getEdgeSlop() shr 16),
            "",
            (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 58).toByte()
        ).intern()
        val messageHead = decodeString(
            36 - View.MeasureSpec.getSize(0),
            "",
            (76 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
        ).intern()
        // The length is read after the export so the log can compare the original and compressed
        // sizes.
        val originalLength = original.mediaFile.length()
        val messageMiddle = decodeString(
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 5,
            "",
            (38 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()
        ).intern()
        // The message is the head text, the original size in bytes, the middle text and the
        // compressed size in bytes.
        SdkLogger.log(logTag, messageHead + originalLength + messageMiddle + compressed.length())
        // A missing or zero-length output counts as a failed compression and falls back to the
        // original.
        if (compressed.exists() && compressed.length() != 0L) {
            onTaskFinish.resumeWith(
                Result.success(
                    OzAbstractMedia.OzVideo(
                        original.tag ?: OzMediaTag.Blank,
                        compressed.absolutePath,
                        original.additionalTags
                    )
                )
            )
        } else {
            // Resuming with Result.success(original) is the same as resume(original) in onError.
            onTaskFinish.resumeWith(Result.success(original))
        }
    }

    /**
     * The companion holds the tables used by the log-string decoders.
     */
    private companion object {
        private val methodNameBytes: ByteArray? = byteArrayOf()
        /**
         * Each entry is mapped through the helper under key -857155057 into a new array, so this
         * table stays unchanged.
         */
        private val charTable: CharArray? = charArrayOf()
        /**
         * Passed through the same helper to get key, which is both the row width and the modulus
         * for column arithmetic.
         */
        private const val tableKey = '\u0f1f'

        /** Decodes a pair-substitution string of [length] characters from [text]. */
        private fun decodeString(length: Int, text: String, shift: Byte): String {
            // Characters are read from text, so text must hold at least length characters.
            val chars = text.toCharArray()
            val state = PairCipherState()
            var table: CharArray? = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    mapped[index] = invokeRegistered(-857155057, {
                        (ClassRegistry.findClass(
                            1644 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 46
                        ) as Class<*>).getMethod(decodeMethodName(0, -1, 0), Int::class.javaPrimitiveType)
                    }, table[index].code) as Char
                }
                table = mapped
            }
            // This call shares cache key -857155057 with the table mapping above, so both use
            // whichever Method that key resolved to first.
            val key = (invokeRegistered(-857155057, {
                (ClassRegistry.findClass(
                    1644 - Gravity.getAbsoluteGravity(0, 0),
                    Color.green(0).toChar(),
                    View.MeasureSpec.getMode(0) + 47
                ) as Class<*>).getMethod(decodeMethodName(0, -1, 0), Int::class.javaPrimitiveType)
            }, tableKey.code) as Char).code
            val out = CharArray(length)
            val pairLength: Int
            // An odd length leaves the last character unpaired, and it is decoded by subtracting
            // shift alone. For example, length 5 gives pairLength 4 and out[4] = chars[4] - shift.
            if (length % 2 != 0) {
                pairLength = length - 1
                out[pairLength] = (chars[pairLength].code - shift).toChar()
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    val position = state.index
                    state.first = chars[position]
                    state.second = chars[position + 1]
                    // Two identical characters skip the table and both have shift subtracted.
                    if (state.first == state.second) {
                        out[position] = (state.first.code - shift).toChar()
                        out[position + 1] = (state.second.code - shift).toChar()
                    } else {
                        // The helper under key 446616814 stores the rows and columns of both
                        // characters in state. It returns the first character's column, which is
                        // compared with secondColumn.
                        val column = invokeRegistered(446616814, {
                            (ClassRegistry.findClass(
                                200 - (ViewConfiguration.getTouchSlop() shr 8),
                                (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 514).toChar(),
                                29 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                        }, state, state, key, state, state, key, state, state, key, state, state, key, state) as Int
                        val secondColumn = state.secondColumn
                        if (column == secondColumn) {
                            // Same column: the helper gives the first output's table index, and
                            // the second uses secondRow * key + secondColumn as stored in state.
                            val firstIndex = invokeRegistered(132651881, {
                                (ClassRegistry.findClass(
                                    compareToZero(TypedValue.complexToFloat(0)) + 1917,
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                    45 - TextUtils.getTrimmedLength("")
                                ) as Class<*>).getMethod(
                                    decodeMethodName(0, -1, 1),
                                    Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                            }, state, state, key, key, state, state, key, key, state, key, state) as Int
                            val secondIndex = state.secondRow * key + state.secondColumn
                            out[state.index] = table!![firstIndex]
                            out[state.index + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: each column moves one step left and wraps around. With
                                // key 5, column 0 becomes (0 + 4) % 5 = 4.
                                state.firstColumn = (state.firstColumn + key - 1) % key
                                state.secondColumn = (secondColumn + key - 1) % key
                                out[state.index] = table!![firstRow * key + state.firstColumn]
                                out[state.index + 1] = table[secondRow * key + state.secondColumn]
                            } else {
                                // Different row and column: each character takes the other's
                                // column. With key 5, positions (1, 2) and (3, 4) map to table
                                // indexes 1*5+4 = 9 and 3*5+2 = 17.
                                val secondIndex = secondRow * key + state.firstColumn
                                out[state.index] = table!![firstRow * key + secondColumn]
                                out[state.index + 1] = table[secondIndex]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // The final XOR applies to every character, including an unpaired last one and
            // identical pairs.
            for (index in 0 until length) {
                out[index] = (out[index].code xor 0x359a).toChar()
            }
            return String(out)
        }

        /** Decodes a reflective method name from [methodNameBytes]. */
        private fun decodeMethodName(lengthSeed: Byte, start: Int, value: Short): String {
            val table = methodNameBytes
            var index = start + 4
            // Every call in this class passes lengthSeed 0, which gives a one-byte name, so the
            // loop breaks before it reads the table. A longer name would start reading at
            // table[start + 5], adding each entry to the previous byte.
            val length = 1 - lengthSeed * 4
            var current = value * 2 + 98
            val out = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                current = last + current
            }
            while (true) {
                out[position] = current.toByte()
                index++
                if (position == last) break
                position++
                current += table!![index]
            }
            return String(out, Charsets.ISO_8859_1)
        }
    }
}
