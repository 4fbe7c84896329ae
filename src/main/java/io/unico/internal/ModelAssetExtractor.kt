/*
 * Manages the SDK's private files and media. It copies a bundled asset through a decrypting stream
 * into a new file, saves bitmaps as JPEG files or as entries of a zip, keeps one persistent file
 * capped by size, deletes private directories, and re-encodes videos to 15 fps with the Media3
 * Transformer. Directory names, file suffixes and reflective names are rebuilt at run time by
 * decodeString, decodeAssetString and decodeChars. Those decoders reach helper methods through
 * invokeRegistered, which caches each Method in ClassRegistry.methodCache by integer key.
 * compressVideo hands its continuation to VideoTranscodeListener, which resumes it when the export
 * ends.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.net.Uri
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.media3.common.MediaItem
import androidx.media3.effect.FrameDropEffect
import androidx.media3.transformer.DefaultMuxer
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.Transformer

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.lang.reflect.Method
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sign of [value] as -1, 0 or 1, NaN counting as -1. */
internal fun compareToZero(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

/**
 * Invokes a static method of a class provided by [ClassRegistry]; the method is looked up
 * once and cached under [key]. Reflection wrappers are unwrapped to the original cause.
 */
internal fun invokeRegistered(key: Int, lookup: () -> Method, vararg args: Any?): Any? =
    try {
        // The cache is keyed only by the integer, so every caller using the same key gets
        // whichever Method was found first. decodeString passes 2146677616 from two places with
        // different lookup lambdas, and only the first lambda to run is used.
        val cache = ClassRegistry.methodCache
        var method = cache[key]
        if (method == null) {
            // The lookup runs only on a cache miss, so a lookup that throws is retried on the next
            // call with that key.
            method = lookup()
            cache[key] = method
        }
        (method as Method).invoke(null, *args)
    } catch (e: Throwable) {
        // Method.invoke wraps exceptions from the target in InvocationTargetException, and
        // rethrowing the cause hands callers the exception the target method actually threw. A
        // throwable with no cause is rethrown unchanged.
        throw e.cause ?: e
    }

/**
 * Holds the fixed tables and constants read by the decoders. No field is reassigned after
 * initialisation, and the decoders build mapped copies instead of writing into the tables.
 */
object ModelAssetExtractor {

    /**
     * XORed with table entries and with stringOffset and stringXorKey before they are used. Each
     * XOR is followed by a narrowing to Byte, Short or Int, so only the low bits of the mask take
     * effect.
     */
    private const val STRING_MASK = -0x05c09fdfd7cbfd60L

    private val methodNameBytes: ByteArray? = byteArrayOf()
    private val stringOffset = 1845794618
    private val stringXorKey = 674497273
    private val stringSeed = 37553136
    private val stringBytes: ByteArray? = byteArrayOf()
    /**
     * decodeString reads this table only when stringBytes is null.
     */
    private val stringShorts: ShortArray? = null
    /**
     * decodeAssetString reads runs of consecutive bytes from here. extractAsset also reads indexes
     * 4, 6, 13 and 33 directly as start values and seeds.
     */
    private val assetNameBytes: ByteArray? = byteArrayOf()
    private val assetNameMask = 25
    /**
     * openDecryptingStream splits this into its high and low 32-bit halves and XORs each half with
     * the caller's seed.
     */
    private val streamKey = -3187944883580242897L
    private val streamTable = byteArrayOf()
    private val streamSeed = -760417233
    private val streamRounds = 3
    /**
     * decodeChars reads subkeys[16] and subkeys[17] from a copy of this table, so it needs at
     * least eighteen entries.
     */
    private val charKeyTable: IntArray? = intArrayOf()

    /** Copies the encrypted asset, decrypted, into a new temporary file. */
    fun extractAsset(context: Context): File {
        // The name is a random UUID plus a decoded suffix, so each call creates a new file rather
        // than reusing an earlier extraction.
        val file = newTempFile(
            context,
            UUID.randomUUID().toString() + decodeString(
                (compareToZero(AudioTrack.getMaxVolume()) - 43).toShort(),
                TextUtils.indexOf("", "") - 705233186,
                MotionEvent.axisFromString("") - 89,
                Gravity.getAbsoluteGravity(0, 0).toByte(),
                (ViewConfiguration.getScrollBarSize() shr 8) - 1177589098
            ).intern()
        )
        // outputStream() truncates the file that newTempFile may have reused, and use closes the
        // stream even when copying throws.
        file.outputStream().use { out ->
            val assets = context.assets
            val table = assetNameBytes!!
            // assetNameMask and 0x77 is 25 and 119, which is 17. decodeAssetString then uses 32 -
            // 17 = 15 as the name length.
            val assetName = decodeAssetString(table[6], 33, (assetNameMask and 0x77).toByte().toShort())
            // The asset is opened by reflection on a decoded class and method name.
            val input = try {
                // The class name starts from table[13] and uses table[33] as its read offset.
                val loaded = Class.forName(decodeAssetString(table[13], table[33].toInt(), table[13].toShort()))
                val start = table[4]
                // Setting bit 4 of table[4] gives the seed. Passing seed - 2 as lengthSeed makes
                // the method name 32 - (seed - 2) characters long.
                val seed = (start.toInt() or 0x10).toByte()
                // The method is looked up with a single String parameter and invoked on
                // context.assets with the decoded asset name.
                loaded.getMethod(decodeAssetString(start, seed.toInt(), (seed - 2).toByte().toShort()), String::class.java)
                    .invoke(assets, assetName) as InputStream
            } catch (e: Throwable) {
                // Unwrapping here matches invokeRegistered, so a missing asset surfaces as the
                // exception the asset call itself raised.
                throw e.cause ?: e
            }
            // Both arguments are computed from platform calls on empty or zero inputs, which
            // return fixed results, so every call uses the same seed and mode.
            openDecryptingStream(
                input,
                1392943248 - TextUtils.lastIndexOf("", '0', 0, 0),
                (13 - ExpandableListView.getPackedPositionChild(0L)).toShort()
            ).copyTo(out)
        }
        return file
    }

    /**
     * Yields null when the path is missing or not a directory. Otherwise it yields the result of
     * deleteRecursively, which is false when any entry could not be removed. Exceptions thrown
     * along the way become a failed Result.
     */
    fun deleteAssetDirectory(context: Context): Result<Boolean?> =
        runCatching {
            context.getDir(
                decodeString(
                    (ExpandableListView.getPackedPositionType(0L) - 93).toShort(),
                    KeyEvent.getModifierMetaStateMask().toByte() - 705233120,
                    -90 - Color.alpha(0),
                    (ViewConfiguration.getScrollBarSize() shr 8).toByte(),
                    (ViewConfiguration.getFadingEdgeLength() shr 16) - 1177589119
                ).intern(), Context.MODE_PRIVATE
            ).takeIf { it.exists() && it.isDirectory }?.deleteRecursively()
        }

    /** Decodes a string stored in [stringBytes] (or [stringShorts] when that is missing). */
    private fun decodeString(shift: Short, seed: Int, lengthSeed: Int, xorByte: Byte, offset: Int): String {
        // The result is built in the order it is read from the table: a helper produces the first
        // character, and each later character adds a delta to the previous one.
        val state = StringDecodeState()
        val builder = StringBuilder()
        // The helper maps lengthSeed and stringXorKey to the string length. A result of -1 means
        // the length is stored in the table itself.
        var length = invokeRegistered(2146677616, {
            (ClassRegistry.findClass(
                View.MeasureSpec.makeMeasureSpec(0, 0) + 3113,
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                39 - (Process.myTid() shr 22)
            ) as Class<*>).getMethod(
                decodeMethodName(0, 1, 0),
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
        }, lengthSeed, stringXorKey) as Int
        // shiftFlag is 1 when the length came from the table, and it is later added to the start
        // position.
        val shiftFlag = if (length == -1) 1 else 0
        if (shiftFlag != 0) {
            var table: ByteArray? = stringBytes
            if (table != null) {
                val mapped = ByteArray(table.size)
                for (index in table.indices) {
                    // Each table byte is passed through the helper under key 1173643880 into a
                    // fresh array, so stringBytes itself is never modified.
                    mapped[index] = invokeRegistered(1173643880, {
                        (ClassRegistry.findClass(
                            1692 - compareToZero(AudioTrack.getMaxVolume()),
                            (Color.rgb(0, 0, 0) + 16833998).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 39
                        ) as Class<*>).getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                    }, table[index].toInt()) as Byte
                }
                table = mapped
            }
            // The stored length is read from stringBytes at the index the helper returns for
            // offset, or from stringShorts at offset plus the unmasked stringOffset.
            length = if (table != null) {
                val index = invokeRegistered(2146677616, {
                    (ClassRegistry.findClass(
                        3114 - SystemClock.elapsedRealtime().compareTo(0L),
                        View.MeasureSpec.getSize(0).toChar(),
                        39 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    ) as Class<*>).getMethod(
                        decodeMethodName(0, 1, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                }, offset, stringOffset) as Int
                ((stringBytes!![index].toLong() xor STRING_MASK).toByte() +
                    (stringXorKey.toLong() xor STRING_MASK).toInt()).toByte().toInt()
            } else {
                ((stringShorts!![offset + (stringOffset.toLong() xor STRING_MASK).toInt()].toLong() xor STRING_MASK)
                    .toShort() + (stringXorKey.toLong() xor STRING_MASK).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length skips decoding and returns an empty string.
        if (length > 0) {
            // Reading starts at the highest slot of the string and moves downward, so the
            // characters are stored in reverse order.
            state.position = offset + length - 2 + (stringOffset.toLong() xor STRING_MASK).toInt() + shiftFlag
            // The helper under key 1804863759 fills state.current with the first character and
            // receives builder. Its return value is the builder that gets that character appended.
            val target = invokeRegistered(1804863759, {
                (ClassRegistry.findClass(
                    3152 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    (33060 - TextUtils.indexOf("", '0', 0)).toChar(),
                    TextUtils.indexOf("", '0', 0) + 43
                ) as Class<*>).getMethod(
                    "",
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
            }, state, seed, stringSeed, builder) as StringBuilder
            target.append(state.current)
            state.previous = state.current
            var table: ByteArray? = stringBytes
            if (table != null) {
                val mapped = ByteArray(table.size)
                for (index in table.indices) {
                    // Only the null check on this masked copy is used below; the loop reads
                    // stringBytes directly and masks each entry again.
                    mapped[index] = (table[index].toLong() xor STRING_MASK).toByte()
                }
                table = mapped
            }
            val useBytes = table != null
            state.index = 1
            // Each later character equals the previous character plus the masked value narrowed
            // after adding shift, then XORed with xorByte. For example, previous 'a' (97) and a
            // narrowed value of 3 with xorByte 0 give 'd' (100).
            while (state.index < length) {
                if (useBytes) {
                    // The post-decrement moves position one slot down for the next character.
                    val value = (stringBytes!![state.position--].toLong() xor STRING_MASK).toByte()
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorByte.toInt())).toChar()
                } else {
                    val value = (stringShorts!![state.position--].toLong() xor STRING_MASK).toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorByte.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.index++
            }
        }
        return builder.toString()
    }

    /** Decodes a reflective method name from [methodNameBytes]. */
    private fun decodeMethodName(start: Byte, seed: Short, lengthSeed: Byte): String {
        // Each byte after the first is the previous byte minus the next table entry. Every call in
        // this object passes lengthSeed 0, which gives a one-byte name, so the loop stops before
        // it reads the table.
        var index = 4 - start * 2
        val table = methodNameBytes
        var value = 66 - seed
        val length = lengthSeed * 2 + 1
        val out = ByteArray(length)
        var position = 0
        if (table == null) {
            value = index + -value
            index++
        }
        while (true) {
            out[position] = value.toByte()
            position++
            if (position == length) break
            value += -table!![index]
            index++
        }
        return String(out, Charsets.ISO_8859_1)
    }

    /** Decodes the asset and reflection names from [assetNameBytes]. */
    private fun decodeAssetString(start: Byte, seed: Int, lengthSeed: Short): String {
        val table = assetNameBytes
        // The first byte is start + 97. Each next byte adds table[index] - 1 after index has
        // advanced. For the asset name (seed 33, length 15), index starts at 37, and table[38]
        // through table[51] are read.
        var index = seed + 4
        val length = 32 - lengthSeed
        var value = start + 97
        val out = ByteArray(length)
        val last = length - 1
        var position = -1
        if (table == null) {
            value = index + last - 1
        }
        while (true) {
            position++
            out[position] = value.toByte()
            index++
            if (position == last) break
            value = value + table!![index] - 1
        }
        return String(out, Charsets.ISO_8859_1)
    }

    /** Block decoder for strings kept as pairs of 32-bit words in [data]. */
    private fun decodeChars(data: IntArray, length: Int): String {
        // Decodes data as 64-bit blocks made of two ints each. Every block runs through 16 rounds
        // keyed by subkeys 0 to 15, followed by a final XOR with subkeys 16 and 17. Each block
        // writes four chars into out.
        val state = BlockDecoder()
        val block = CharArray(4)
        val out = CharArray(data.size * 2)
        var keys: IntArray? = charKeyTable
        if (keys != null) {
            val mapped = IntArray(keys.size)
            for (index in keys.indices) {
                // Each key is passed through the helper under key -1489075421 into a new array,
                // leaving charKeyTable unchanged.
                mapped[index] = invokeRegistered(-1489075421, {
                    (ClassRegistry.findClass(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 267,
                        ((ViewConfiguration.getTouchSlop() shr 8) + 4923).toChar(),
                        38 - SystemClock.elapsedRealtime().compareTo(0L)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                }, keys[index]) as Int
            }
            keys = mapped
        }
        // count is the size of the mapped key table and sets how many subkeys are copied.
        val count = keys!!.size
        val subkeys = IntArray(count)
        var source: IntArray? = charKeyTable
        if (source != null) {
            val mapped = IntArray(source.size)
            for (index in source.indices) {
                mapped[index] = invokeRegistered(-1489075421, {
                    (ClassRegistry.findClass(
                        267 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (4923 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 37
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                }, source[index]) as Int
            }
            source = mapped
        }
        // subkeys is a private copy, so the in-place reordering done by swapSubkeys never touches
        // charKeyTable.
        System.arraycopy(source, 0, subkeys, 0, count)
        state.index = 0
        while (state.index < data.size) {
            val position = state.index
            val high = data[position]
            block[0] = (high shr 16).toChar()
            block[1] = high.toChar()
            block[2] = (data[position + 1] shr 16).toChar()
            block[3] = data[position + 1].toChar()
            // Splitting each int into 16-bit chars and joining them again reproduces
            // data[position] and data[position + 1] as the left and right halves.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            BlockDecoder.swapSubkeys(subkeys)
            // Each round XORs left with that round's subkey and passes the result through
            // roundFunction. The helper combines the mixed value with the state to give the next
            // right half, while the old right half becomes the new left.
            for (round in 0 until 16) {
                state.left = state.left xor subkeys[round]
                val mixed = BlockDecoder.roundFunction(state.left)
                val next = invokeRegistered(-1456527497, {
                    (ClassRegistry.findClass(
                        Color.argb(0, 0, 0, 0) + 230,
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        37 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    ) as Class<*>).getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                }, state, mixed, state, state) as Int
                state.left = state.right
                state.right = next
            }
            val left = state.left
            val right = state.right
            // After the last round the halves leave crossed. The old left XOR subkeys[16] becomes
            // the right half, and the old right XOR subkeys[17] becomes the left half.
            val newRight = left xor subkeys[16]
            state.right = newRight
            val newLeft = right xor subkeys[17]
            state.left = newLeft
            // ushr keeps the high 16 bits free of sign extension when they become a char.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            BlockDecoder.swapSubkeys(subkeys)
            val outIndex = state.index
            out[outIndex * 2] = block[0]
            out[outIndex * 2 + 1] = block[1]
            out[outIndex * 2 + 2] = block[2]
            out[outIndex * 2 + 3] = block[3]
            // The block counter in state is not changed in this loop; the helper called here is
            // the only step that updates state before the loop condition is checked again.
            invokeRegistered(-1712713066, {
                (ClassRegistry.findClass(
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 303,
                    Color.alpha(0).toChar(),
                    TextUtils.indexOf("", '0', 0, 0) + 35
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            }, state, state)
        }
        // Only the first length chars are returned, which drops padding in the last block.
        return String(out, 0, length)
    }

    /** Creates (if needed) a file in the private directory that is deleted when the VM exits. */
    @JvmStatic
    fun newTempFile(context: Context, fileName: String): File {
        // getDir returns the named directory under the app's private storage.
        val directory = context.getDir(
            decodeString(
                (TextUtils.indexOf("", '0', 0, 0) - 40).toShort(),
                -705233120 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                ExpandableListView.getPackedPositionType(0L) - 90,
                TextUtils.indexOf("", "", 0, 0).toByte(),
                -1177589147 - KeyEvent.getModifierMetaStateMask().toByte()
            ).intern(), Context.MODE_PRIVATE
        )
        if (!directory.exists()) {
            directory.mkdir()
        }
        val file = File(directory, fileName)
        // An existing file is reused as it is, without truncation.
        if (!file.exists()) {
            file.createNewFile()
        }
        // Deletion happens only when the VM exits normally, and each call registers the path
        // again.
        file.deleteOnExit()
        return file
    }

    /** Stores [bitmap] as a JPEG and returns its path, or null when nothing was written. */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        val directory = context.getDir(
            decodeString(
                (-93 - TextUtils.indexOf("", "", 0, 0)).toShort(),
                -705233120 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                -90 - View.resolveSize(0, 0),
                compareToZero(AudioTrack.getMinVolume()).toByte(),
                -1177589119 - View.resolveSizeAndState(0, 0, 0)
            ).intern(), Context.MODE_PRIVATE
        )
        // The random UUID prefix gives each saved bitmap its own file.
        val file = File(
            directory,
            UUID.randomUUID().toString() + decodeString(
                (-98 - KeyEvent.keyCodeFromString("")).toShort(),
                -705233186 - TextUtils.indexOf("", "", 0, 0),
                compareToZero(TypedValue.complexToFraction(0, 0f, 0f)) - 90,
                (-1 - TextUtils.indexOf("", '0', 0)).toByte(),
                -1177589111 - KeyEvent.normalizeMetaState(0)
            ).intern()
        )
        // The boolean returned by compress is ignored. The length check below is what decides
        // success.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // An empty file is left in place but reported as null.
        return if (file.length() > 0) file.absolutePath else null
    }

    /** Returns the persistent file, recreating it once it grows past the size limit. */
    @JvmStatic
    fun getPersistentFile(): File {
        // Unlike the other helpers, this one reads its context from OzLivenessSDK.requireContext
        // and passes MODE_APPEND to getDir.
        val directory = OzLivenessSDK.requireContext.getDir(
            decodeString(
                (11 - (Process.myPid() shr 22)).toShort(),
                -705233124 - TextUtils.getTrimmedLength(""),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 90,
                (ViewConfiguration.getTouchSlop() shr 8).toByte(),
                Color.green(0) - 1177589138
            ).intern(), Context.MODE_APPEND
        )
        if (!directory.exists()) {
            directory.mkdir()
        }
        // The name is fixed, so every call returns the same file, and writers append to it across
        // runs.
        val file = File(
            directory,
            decodeString(
                (-51 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toShort(),
                -705233133 - TextUtils.lastIndexOf("", '0'),
                -90 - View.getDefaultSize(0, 0),
                (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
                -1177589133 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
            ).intern()
        )
        // Past 20,000,000,000 bytes the file is deleted, and the next step recreates it empty.
        if (file.length() > 20_000_000_000L) {
            file.delete()
        }
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    /**
     * Same contract as deleteAssetDirectory, but for a different decoded directory name.
     */
    fun deleteTempDirectory(context: Context): Result<Boolean?> =
        runCatching {
            context.getDir(
                decodeString(
                    (ExpandableListView.getPackedPositionType(0L) - 41).toShort(),
                    View.resolveSize(0, 0) - 705233121,
                    -90 - Color.green(0),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toByte(),
                    -1177589146 - (KeyEvent.getMaxKeyCode() shr 16)
                ).intern(), Context.MODE_PRIVATE
            ).takeIf { it.exists() && it.isDirectory }?.deleteRecursively()
        }

    /** Writes every bitmap as a JPEG entry into a new zip file; returns null on any failure. */
    fun zipBitmaps(context: Context, zippedFiles: List<Bitmap>): File? {
        // Any Exception, including an I/O failure halfway through, yields null. A partly written
        // zip file may be left behind.
        return try {
            val directory = context.getDir(
                decodeString(
                    (112 - AndroidCharacter.getMirror('0').code).toShort(),
                    TextUtils.getTrimmedLength("") - 705233123,
                    (KeyEvent.getMaxKeyCode() shr 16) - 90,
                    Drawable.resolveOpacity(0, 0).toByte(),
                    -1177589107 - compareToZero(TypedValue.complexToFraction(0, 0f, 0f))
                ).intern(), Context.MODE_PRIVATE
            )
            val fileName = UUID.randomUUID().toString() + decodeString(
                (83 - (ViewConfiguration.getTapTimeout() shr 16)).toShort(),
                (ViewConfiguration.getEdgeSlop() shr 16) - 705233186,
                -90 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                Color.blue(0).toByte(),
                MotionEvent.axisFromString("") - 1177589101
            ).intern()
            val file = File(directory, fileName)
            // Closing the ZipOutputStream through use writes the zip's central directory. Without
            // it the file would not be a readable archive.
            ZipOutputStream(BufferedOutputStream(file.outputStream())).use { zipOut ->
                val buffer = ByteArray(8192)
                // An empty list produces a valid zip with no entries.
                for (bitmap in zippedFiles) {
                    // Each bitmap is compressed to JPEG at quality 100 in memory before any of it
                    // is written to the zip.
                    ByteArrayOutputStream().use { compressedData ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, compressedData)
                        // A random UUID prefix keeps entry names distinct within one archive.
                        val entryName = UUID.randomUUID().toString() + decodeString(
                            (TextUtils.indexOf("", "", 0) - 98).toShort(),
                            -705233187 - TextUtils.lastIndexOf("", '0', 0),
                            -90 - View.combineMeasuredStates(0, 0),
                            (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toByte(),
                            (Process.myPid() shr 22) - 1177589111
                        ).intern()
                        // putNextEntry closes the previous entry, so no explicit closeEntry is
                        // needed between bitmaps.
                        zipOut.putNextEntry(ZipEntry(entryName))
                        BufferedInputStream(ByteArrayInputStream(compressedData.toByteArray())).use { input ->
                            var read = input.read(buffer)
                            while (read != -1) {
                                zipOut.write(buffer, 0, read)
                                read = input.read(buffer)
                            }
                        }
                    }
                }
            }
            file
        } catch (e: Exception) {
            null
        }
    }

    private fun openDecryptingStream(stream: InputStream, seed: Int, mode: Short): InputStream {
        val key = streamKey
        // The first key word is the high half of streamKey XOR seed, and the second is seed XOR
        // the low half.
        val keys = intArrayOf((key ushr 32).toInt() xor seed, seed xor key.toInt())
        return java.io.BufferedInputStream(BlockDecryptingInputStream(stream, keys, streamSeed, streamTable, mode.toInt(), streamRounds))
    }

    /**
     * Re-encodes the video of [media] at 15 fps next to the original file.
     * Resumes with the compressed video, or with [media] itself when the export fails or is empty.
     */
    @JvmStatic
    suspend fun compressVideo(media: OzAbstractMedia): OzAbstractMedia =
        withContext(Dispatchers.Main) {
            // The Transformer is built and started on the main thread, so listener callbacks
            // arrive on that thread's looper. The coroutine stays suspended until
            // VideoTranscodeListener resumes the continuation.
            suspendCoroutine<OzAbstractMedia> { continuation ->
                val parent = media.mediaFile.parent
                val prefix = decodeChars(intArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 12).intern()
                // The output goes into the same directory as the source, with a decoded prefix
                // added to the original file name.
                val compressed = File(parent, prefix + media.mediaFile.name)
                compressed.deleteOnExit()
                val uri = Uri.fromFile(media.mediaFile)
                val mediaItem = MediaItem.fromUri(uri)
                val editedMediaItem = EditedMediaItem.Builder(mediaItem)
                    .setEffects(Effects(ArrayList(), listOf(FrameDropEffect.createDefaultFrameDropEffect(15.0f))))
                    .build()
                val context = OzLivenessSDK.requireContext
                // DefaultMuxer.Factory(3000L) allows up to 3000 ms between samples of different
                // tracks before the muxer fails.
                Transformer.Builder(context)
                    .setMuxerFactory(DefaultMuxer.Factory(3000L))
                    .addListener(VideoTranscodeListener(media, compressed, continuation))
                    .build()
                    .start(editedMediaItem, compressed.absolutePath)
            }
        }
}
