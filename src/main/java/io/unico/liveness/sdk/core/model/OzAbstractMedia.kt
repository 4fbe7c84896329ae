/*
 * Models captured media as a sealed, Parcelable hierarchy of three kinds: a video with an optional
 * best shot and preferred media file, a document photo, and an archive of shots. The base class
 * maps each kind to the file that represents it, gives each instance a lazily built name, and
 * checks an optional hash against that file in validate. Each subclass writes its fields to a
 * Parcel in a fixed order that its CREATOR reads back in the same order, and compares and hashes
 * field by field. The text used by toString, the name prefixes and the hash argument is decoded at
 * run time by private companion helpers. These helpers resolve methods by reflection through the
 * shared ReflectionCache and return their result in element 0 of a one-element array.
 */
package io.unico.liveness.sdk.core.model

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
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
import io.unico.internal.ChainState
import io.unico.internal.CharPairState
import io.unico.internal.FeistelState
import io.unico.internal.KeyStreamState
import io.unico.internal.ReflectionCache
import io.unico.internal.RotationState
import io.unico.internal.ShotArchiver
import io.unico.internal.XorKeyState
import io.unico.internal.computeHash
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.io.File
import java.lang.reflect.Method
import java.util.LinkedHashMap
import kotlin.random.Random

/*
 * Base class for a captured media item: its file locations, tag, additional tags and metadata.
 */
sealed class OzAbstractMedia protected constructor() : Parcelable {


    /**
     * Null in the base, but each of the three subclasses overrides it with a non-null constructor
     * value, so a subclass instance never reports the null default.
     */
    open val tag: OzMediaTag? = null
    /**
     * Parcelled and compared by each subclass; List equality is order-sensitive, so the same tags
     * in another order make two media unequal.
     */
    open val additionalTags: List<String> = emptyList()
    /**
     * Expected hash of mediaFile; null makes validate return true without reading the file.
     * OzDocumentPhoto does not override it, so a photo's hash is always null.
     */
    open val hash: String? = null
    /**
     * A var in the base and every subclass, so reassigning it after construction changes that
     * instance's equals and hashCode results.
     */
    open var metaData: Map<String, String> = emptyMap()

    /**
     * Built at most once per instance, on the first read of mediaName; Kotlin's default lazy mode
     * is synchronized, so concurrent first reads still run DescriptionProvider once. The name ends
     * in a random number and is not part of equals, hashCode or the Parcel, so equal instances,
     * and an instance rebuilt by CREATOR, normally get different names.
     */
    private val mediaNameLazy = lazy(DescriptionProvider(this))
    internal val mediaName: String get() = mediaNameLazy.value

    /**
     * Chooses the file that stands for the media: a video with video path v and preferred path p
     * maps to p, and to v when p is null; photos use photoPath and shot sets their archive. The
     * when is exhaustive over the sealed subclasses, so a new subclass must also be handled here,
     * in imagePath and in DescriptionProvider.
     */
    internal val mediaFile: File
        get() = when (this) {
            is OzVideo -> File(preferredMediaPath ?: videoPath)
            is OzDocumentPhoto -> File(photoPath)
            is OzShotSet -> File(archivePath)
        }

    /**
     * True only for OzVideo; photos and shot sets give false.
     */
    internal val isVideo
        get() = this is OzVideo

    /**
     * A video yields its optional best shot frame and a photo its own file; a shot set always
     * yields null, since its images sit inside the archive.
     */
    val imagePath: String?
        get() = when (this) {
            is OzVideo -> bestShotPath
            is OzDocumentPhoto -> photoPath
            is OzShotSet -> null
        }


    /**
     * A video with an optional best shot image and an optional preferred media file:
     *   - bestShotPath - image of the best shot frame of this video
     *   - preferredMediaPath - if *not null*, this file is used as the media file instead of the video.
     */
    data class OzVideo(
            override val tag: OzMediaTag,
            /**
             * Path of the video file.
             */
            val videoPath: String,
            /*
             * Path of the best shot frame of this video.
             */
            val bestShotPath: String? = null,
            val preferredMediaPath: String? = null,
            override val additionalTags: List<String> = emptyList(),
            override val hash: String? = null,
            override var metaData: Map<String, String> = emptyMap()
    ) : OzAbstractMedia() {


        /**
         * Reports no special contents such as file descriptors in the Parcel.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes fields in exactly the order CREATOR.createFromParcel reads them: tag name,
         * videoPath, bestShotPath, preferredMediaPath, additionalTags, hash, then metaData.
         * Reordering or adding a field here without the same change there shifts every later read.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tag.name)
            dest.writeString(videoPath)
            // Parcel.writeString accepts null and readString returns it as null, so both optional
            // paths and the hash survive the round trip.
            dest.writeString(bestShotPath)
            dest.writeString(preferredMediaPath)
            dest.writeStringList(additionalTags)
            dest.writeString(hash)

            // The entry count goes first so the reader knows how many key and value string pairs
            // follow; an empty map writes only the count 0.
            dest.writeInt(metaData.size)
            metaData.entries.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        }

        /**
         * Delegates with empty additionalTags; hash and metaData take the primary constructor
         * defaults, null and empty.
         */
        constructor(tag: OzMediaTag, videoPath: String, bestShotPath: String?, preferredMediaPath: String?)
            : this(tag, videoPath, bestShotPath, preferredMediaPath, emptyList())

        /**
         * Only tag and videoPath: no best shot, no preferred media, no tags, no hash and empty
         * metaData.
         */
        constructor(tag: OzMediaTag, videoPath: String)
            : this(tag, videoPath, null, null, emptyList())

        /**
         * Passes metaData by name so that hash keeps its null default; best shot and preferred
         * file are both null.
         */
        constructor(tag: OzMediaTag, videoPath: String, additionalTags: List<String>, metaData: Map<String, String> = emptyMap())
            : this(tag, videoPath, null, null, additionalTags, metaData = metaData)

        /**
         * Creates a new OzDocumentPhoto on every read, with this video's tag, the best shot path,
         * and empty tags and metadata; null when bestShotPath is null.
         */
        val bestShotMedia: OzDocumentPhoto?
            get() = bestShotPath
                    ?.let { OzDocumentPhoto(tag, it) }

        /**
         * Compares all seven constructor fields, including the var metaData, in the same set
         * hashCode folds, so equal videos always hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OzVideo) return false

            if (tag != other.tag) return false
            if (videoPath != other.videoPath) return false
            if (bestShotPath != other.bestShotPath) return false
            if (preferredMediaPath != other.preferredMediaPath) return false
            if (additionalTags != other.additionalTags) return false
            if (hash != other.hash) return false
            if (metaData != other.metaData) return false

            return true
        }

        /**
         * Folds the seven fields equals compares with the usual multiplier 31; a null optional
         * field contributes 0.
         */
        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + videoPath.hashCode()
            result = 31 * result + (bestShotPath?.hashCode() ?: 0)
            result = 31 * result + (preferredMediaPath?.hashCode() ?: 0)
            result = 31 * result + additionalTags.hashCode()
            result = 31 * result + (hash?.hashCode() ?: 0)
            result = 31 * result + metaData.hashCode()
            return result
        }

        /**
         * Decodes one label per field, each into its own one-element array, with decodeRotated for
         * most labels and decodeStream for the hash label, then joins label and value pairs in
         * field order. A null field prints as null through string concatenation. Nothing is
         * cached, so every call repeats the decoding and any reflective lookups not yet in
         * ReflectionCache.
         */
        override fun toString(): String {
            val beforeTag = arrayOfNulls<Any>(1)
            decodeRotated(12 - TextUtils.indexOf("", ""), false, SystemClock.uptimeMillis().compareTo(0L) + 199,
                    9 - TextUtils.indexOf("", "", 0), "", beforeTag)
            val beforeVideoPath = arrayOfNulls<Any>(1)
            decodeRotated(Drawable.resolveOpacity(0, 0) + 12, true, 196 - (ViewConfiguration.getEdgeSlop() shr 16),
                    6 - TextUtils.indexOf("", "", 0, 0), "", beforeVideoPath)
            val beforeBestShotPath = arrayOfNulls<Any>(1)
            decodeRotated(Process.getElapsedCpuTime().compareTo(0L) + 14, true,
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 198,
                    8 - View.resolveSize(0, 0), "", beforeBestShotPath)
            val beforePreferredMediaPath = arrayOfNulls<Any>(1)
            decodeRotated(21 - View.getDefaultSize(0, 0), true, 200 - View.MeasureSpec.getMode(0),
                    (Process.myTid() shr 22) + 19, "", beforePreferredMediaPath)
            val beforeAdditionalTags = arrayOfNulls<Any>(1)
            decodeRotated(TextUtils.getCapsMode("", 0, 0) + 17, false, 200 - Color.alpha(0),
                    5 - (ViewConfiguration.getDoubleTapTimeout() shr 16), "", beforeAdditionalTags)
            val beforeHash = arrayOfNulls<Any>(1)
            decodeStream((ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(), "", "",
                    MotionEvent.axisFromString("") - 448321252, "", beforeHash)
            val beforeMetaData = arrayOfNulls<Any>(1)
            decodeRotated(KeyEvent.normalizeMetaState(0) + 11, true, 192 - View.MeasureSpec.getSize(0),
                    AudioTrack.getMinVolume().compareTo(0.0f) + 2, "", beforeMetaData)
            // intern returns the pooled instance of each label without changing its text. The cast
            // needs element 0 to hold a String, so each decoder must fill out[0] before it returns
            // normally.
            return (beforeTag[0] as String).intern() + tag + (beforeVideoPath[0] as String).intern() + videoPath +
                    (beforeBestShotPath[0] as String).intern() + bestShotPath +
                    (beforePreferredMediaPath[0] as String).intern() + preferredMediaPath +
                    (beforeAdditionalTags[0] as String).intern() + additionalTags +
                    (beforeHash[0] as String).intern() + hash +
                    (beforeMetaData[0] as String).intern() + metaData + ""
        }

        companion object {
            /**
             * XORed with streamSeed, streamInt and streamChar inside decodeStream before each
             * enters the output mix.
             */
            private const val STREAM_MASK = -0x42221093d164a28eL

            /**
             * Second argument to the reflected shift method that decodeRotated calls for every
             * char.
             */
            private var charShiftKey: Int = 281096126
            /**
             * streamChar, streamSeed and streamInt are only read, in decodeStream, each after an
             * XOR with STREAM_MASK; as vars, any change to them changes every char decodeStream
             * produces.
             */
            private var streamChar: Char = '\u5808'
            private var streamSeed: Long = -4765389582770676366L
            private var streamInt: Int = 781933938
            /**
             * Byte source for decodeMethodName; decodeRotated also reads its element 0 with !!, so
             * that path needs a non-null array holding at least one byte.
             */
            private var methodNameData: ByteArray? = byteArrayOf()

            @JvmField
            val CREATOR: Parcelable.Creator<OzVideo> = object : Parcelable.Creator<OzVideo> {

                override fun createFromParcel(source: Parcel): OzVideo {
                    // valueOf throws IllegalArgumentException for a name matching no OzMediaTag
                    // constant, and !! throws on a null string, so this reader expects exactly the
                    // layout writeToParcel produces.
                    val tag = OzMediaTag.valueOf(source.readString()!!)
                    val videoPath = source.readString()!!
                    val bestShotPath = source.readString()
                    val preferredMediaPath = source.readString()
                    // Reads the list written by writeStringList; !! rejects a null list, which
                    // writeToParcel never writes because additionalTags is non-null.
                    val additionalTags = source.createStringArrayList()!!
                    val hash = source.readString()

                    val size = source.readInt()
                    // LinkedHashMap keeps the written entry order, and presizing avoids rehashing.
                    // In the indexed assignment below Kotlin evaluates the key read before the
                    // value read, matching the key-then-value write order.
                    val metaData = LinkedHashMap<String?, String?>(size)
                    repeat(size) {
                        metaData[source.readString()] = source.readString()
                    }
                    // Typed nullable because readString may return null; the cast only relabels
                    // the map, so a null key or value would pass through unchecked.
                    @Suppress("UNCHECKED_CAST")
                    val entries = metaData as Map<String, String>

                    return OzVideo(tag, videoPath, bestShotPath, preferredMediaPath, additionalTags, hash, entries)
                }

                // Required by Parcelable.Creator for typed arrays; every slot starts null.
                override fun newArray(size: Int): Array<OzVideo?> = arrayOfNulls(size)
            }

            /**
             * Produces length chars: each input char is raised by offset, replaced by the
             * reflected shift method's result for that value and charShiftKey, then the array is
             * rotated left by rotation places and reversed when asked. The string lands in out[0].
             */
            private fun decodeRotated(length: Int, reverse: Boolean, offset: Int, rotation: Int, encoded: String?,
                                      out: Array<Any?>) {
                try {
                    val input = encoded?.toCharArray()
                    val state = RotationState()
                    var result = CharArray(length)
                    state.index = 0
                    // Nothing in this loop body assigns state.index except the reflected step call
                    // that receives state, so the loop ends only if that call moves the index
                    // forward.
                    while (state.index < length) {
                        val index = state.index
                        // Requires a non-null encoded holding at least length chars; !! throws on
                        // null.
                        val source = input!![index]
                        state.currentChar = source
                        // toChar keeps the low 16 bits, so offset plus a code above 0xFFFF wraps
                        // around.
                        val shifted = (offset + source.code).toChar()
                        result[index] = shifted
                        // Methods are cached in the shared ReflectionCache.methods under fixed int
                        // keys, so class loading and name decoding run only on a miss. Any later
                        // lookup with the same key, from this or another decoder, reuses whatever
                        // method was stored first.
                        val cache = ReflectionCache.methods
                        var shiftMethod = cache[-682669314]
                        if (shiftMethod == null) {
                            val clazz = ReflectionCache.loadClass(MotionEvent.axisFromString("") + 2806,
                                    (48000 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 25) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            val intType = Int::class.javaPrimitiveType
                            // Looked up as a public method taking two ints and invoked with a null
                            // receiver, so it has to be static.
                            shiftMethod = clazz.getMethod(name[0] as String, intType, intType)
                            cache[-682669314] = shiftMethod
                        }
                        result[index] = (shiftMethod as Method).invoke(null, shifted.code, charShiftKey) as Char
                        var stepMethod = cache[2117455044]
                        if (stepMethod == null) {
                            val clazz = ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay() shr 16) + 2424,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                    TextUtils.indexOf("", "") + 34) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // The first methodNameData byte plus one is narrowed back to a byte
                            // before widening, so the offset stays within -128 to 127; for example
                            // a byte of 127 gives -128.
                            decodeMethodName((methodNameData!![0] + 1).toByte().toInt(), 0, 0, name)
                            stepMethod = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[2117455044] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    }
                    // Left rotation by state.rotation: with length 5, rotation 2 and chars a b c d
                    // e, the first two move to the end, giving c d e a b. rotation must not exceed
                    // length, or arraycopy gets a negative length and throws.
                    if (rotation > 0) {
                        state.rotation = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                        System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                    }
                    // Reversal runs after rotation; swapping the two steps changes the output
                    // whenever rotation is non-zero.
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        // As in the first loop, only the reflected step call can move state.index;
                        // the lookup usually hits the method cached by that loop under the same
                        // key.
                        while (state.index < length) {
                            val index = state.index
                            reversed[index] = result[length - index - 1]
                            val cache = ReflectionCache.methods
                            var stepMethod = cache[2117455044]
                            if (stepMethod == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val clazz = ReflectionCache.loadClass(cpuTime.compareTo(0L) + 2423,
                                        KeyEvent.keyCodeFromString("").toChar(),
                                        degrees.compareTo(0.0) + 34) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName((methodNameData!![0] + 1).toByte().toInt(), 0, 0, name)
                                stepMethod = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[2117455044] = stepMethod
                            }
                            (stepMethod as Method).invoke(null, state, state)
                        }
                        result = reversed
                    }
                    out[0] = String(result)
                } catch (e: Throwable) {
                    // Method.invoke wraps a callee's exception in InvocationTargetException, so
                    // the cause is rethrown to expose the original; an exception without a cause
                    // is rethrown unchanged.
                    throw e.cause ?: e
                }
            }

            /**
             * Decodes encoded char by char against a running key: copies of first and second are
             * adjusted once, then for each position two indices are taken from reflected calls on
             * state, both key copies are updated, and state.keyChar is XORed with the input char
             * and with values derived from the companion stream fields. The string lands in
             * out[0].
             */
            private fun decodeStream(keyChar: Char, second: String?, first: String?, shift: Int, encoded: String?,
                                     out: Array<Any?>) {
                try {
                    val input = encoded?.toCharArray()
                    val firstChars = first?.toCharArray()
                    val secondChars = second?.toCharArray()
                    val state = KeyStreamState()
                    // Both key strings must be non-null; second needs at least three chars for the
                    // adjustment at index 2, and first at least one.
                    val firstKey = CharArray(firstChars!!.size)
                    val secondKey = CharArray(secondChars!!.size)
                    System.arraycopy(firstChars, 0, firstKey, 0, firstChars.size)
                    System.arraycopy(secondChars, 0, secondKey, 0, secondChars.size)
                    firstKey[0] = (firstKey[0].code xor keyChar.code).toChar()
                    // shift.toChar() keeps the low 16 bits of shift before the add, and the sum is
                    // narrowed to 16 bits again.
                    secondKey[2] = (secondKey[2].code + shift.toChar().code).toChar()
                    val result = CharArray(input!!.size)
                    state.index = 0
                    while (state.index < input.size) {
                        val cache = ReflectionCache.methods
                        var keyIndexMethod = cache[1492673220]
                        if (keyIndexMethod == null) {
                            keyIndexMethod = (ReflectionCache.loadClass(32 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    (TextUtils.lastIndexOf("", '0', 0) + 12031).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 34) as Class<*>).getMethod("", Any::class.java)
                            cache[1492673220] = keyIndexMethod
                        }
                        // keyIndex indexes secondKey and swapIndex indexes both key copies, so
                        // both reflected results must stay inside those arrays.
                        val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int
                        var swapIndexMethod = cache[620730065]
                        if (swapIndexMethod == null) {
                            val clazz = ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 1880,
                                    ExpandableListView.getPackedPositionType(0L).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 37) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(13, 0, 0, name)
                            swapIndexMethod = clazz.getMethod(name[0] as String, Any::class.java)
                            cache[620730065] = swapIndexMethod
                        }
                        val swapIndex = (swapIndexMethod as Method).invoke(null, state) as Int
                        // Indexes firstKey by position modulo 4, so firstKey needs four chars once
                        // the input reaches its fourth char; the product is handed to the
                        // reflected mix call.
                        val mixed = firstKey[state.index % 4].code * 32718
                        val mixChar = secondKey[keyIndex]
                        var mixMethod = cache[-1136335441]
                        if (mixMethod == null) {
                            val clazz = ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L) + 107,
                                    TextUtils.indexOf("", "").toChar(),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 54) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            mixMethod = clazz.getMethod("", Any::class.java, intType, intType)
                            cache[-1136335441] = mixMethod
                        }
                        (mixMethod as Method).invoke(null, state, mixed, mixChar.code)
                        val swapped = firstKey[swapIndex].code * 32718
                        val swapChar = secondKey[keyIndex]
                        var charMethod = cache[1781493585]
                        if (charMethod == null) {
                            val clazz = ReflectionCache.loadClass((KeyEvent.getMaxKeyCode() shr 16) + 338,
                                    (29362 - View.MeasureSpec.getMode(0)).toChar(),
                                    41 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            charMethod = clazz.getMethod("", intType, intType)
                            cache[1781493585] = charMethod
                        }
                        // Both key copies are overwritten at swapIndex, so later positions depend
                        // on earlier ones and the input must be processed in order from index 0.
                        secondKey[swapIndex] = (charMethod as Method).invoke(null, swapped, swapChar.code) as Char
                        // Read after the mix call, which receives state; the same char is stored
                        // into firstKey and used for this position's output.
                        val streamKey = state.keyChar
                        firstKey[swapIndex] = streamKey
                        val index = state.index
                        // The XOR chain is narrowed by toInt and then toChar, so only its low 16
                        // bits reach the output; streamInt and streamChar terms are also narrowed
                        // to Int and Char before widening back.
                        result[index] = (((streamKey.code xor input[index].code).toLong()
                                xor (streamSeed xor STREAM_MASK)
                                xor (streamInt.toLong() xor STREAM_MASK).toInt().toLong()
                                xor (streamChar.code.toLong() xor STREAM_MASK).toInt().toChar().code.toLong())
                                .toInt()).toChar()
                        // Unlike decodeRotated, this loop advances its own index, by one per char.
                        state.index = index + 1
                    }
                    out[0] = String(result)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            /**
             * Builds count * 4 + 1 bytes: the first is 122 - valueOffset, or the start index plus
             * last when methodNameData is null, and each later byte adds the next methodNameData
             * entry to the running value, starting at index 4 - indexOffset * 3. Each call in this
             * class passes count 0, so one byte is written and the loop returns before reading
             * data. ISO_8859_1 maps every byte to one char of the same code.
             */
            private fun decodeMethodName(valueOffset: Int, indexOffset: Int, count: Int, out: Array<Any?>) {
                val data = methodNameData
                var value = 122 - valueOffset
                val size = count * 4 + 1
                var index = 4 - indexOffset * 3
                val bytes = ByteArray(size)
                val last = size - 1
                var position = 0
                if (data == null) {
                    value = index + last
                    index++
                }
                while (true) {
                    bytes[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    val next = data!![index]
                    index++
                    value += next
                }
            }

        }
    }


    /**
     * A still image at photoPath with no hash, so validate always returns true for it; its Parcel
     * layout is tag name, photoPath, additionalTags, then counted metaData.
     */
    data class OzDocumentPhoto(
            override val tag: OzMediaTag,
            /**
             * Path of the photo file, always present.
             */
            val photoPath: String,
            override val additionalTags: List<String> = emptyList(),
            override var metaData: Map<String, String> = emptyMap()
    ) : OzAbstractMedia() {

        override fun describeContents(): Int = 0

        /**
         * No hash is written, and CREATOR reads exactly these four parts in this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tag.name)
            dest.writeString(photoPath)
            dest.writeStringList(additionalTags)

            dest.writeInt(metaData.size)
            metaData.entries.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        }

        /**
         * Takes path and optional metaData but no tags; OzVideo.bestShotMedia builds its photos
         * through this constructor.
         */
        constructor(tag: OzMediaTag, path: String, metaData: Map<String, String> = emptyMap())
            : this(tag, path, emptyList(), metaData)

        /**
         * Compares the four constructor fields, the same ones hashCode folds.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OzDocumentPhoto) return false

            if (tag != other.tag) return false
            if (photoPath != other.photoPath) return false
            if (additionalTags != other.additionalTags) return false
            if (metaData != other.metaData) return false

            return true
        }

        /**
         * Folds tag, photoPath, additionalTags and metaData with multiplier 31.
         */
        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + photoPath.hashCode()
            result = 31 * result + additionalTags.hashCode()
            result = 31 * result + metaData.hashCode()
            return result
        }

        /**
         * Decodes four labels with decodeBlocks, passing each label's length as the second
         * argument, and joins them with the field values in constructor order.
         */
        override fun toString(): String {
            val beforeTag = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 20 - ExpandableListView.getPackedPositionType(0L), beforeTag)
            val beforePhotoPath = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 12 - TextUtils.indexOf("", ""), beforePhotoPath)
            val beforeAdditionalTags = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), KeyEvent.keyCodeFromString("") + 17, beforeAdditionalTags)
            val beforeMetaData = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), Color.blue(0) + 11, beforeMetaData)
            return (beforeTag[0] as String).intern() + tag + (beforePhotoPath[0] as String).intern() + photoPath +
                    (beforeAdditionalTags[0] as String).intern() + additionalTags +
                    (beforeMetaData[0] as String).intern() + metaData + ""
        }

        companion object {
            /**
             * Round-key source for decodeBlocks; each entry is mapped through a reflected int
             * method before use, and whenever data is non-empty at least 18 mapped keys are
             * needed.
             */
            private var keySchedule: IntArray? = intArrayOf()

            @JvmField
            val CREATOR: Parcelable.Creator<OzDocumentPhoto> = object : Parcelable.Creator<OzDocumentPhoto> {

                override fun createFromParcel(source: Parcel): OzDocumentPhoto {
                    val tag = OzMediaTag.valueOf(source.readString()!!)
                    // Read back into photoPath; the local name differs but the position matches
                    // writeToParcel.
                    val mediaPath = source.readString()!!
                    val additionalTags = source.createStringArrayList()!!

                    val size = source.readInt()
                    val metaData = LinkedHashMap<String?, String?>(size)
                    repeat(size) {
                        metaData[source.readString()] = source.readString()
                    }
                    @Suppress("UNCHECKED_CAST")
                    val entries = metaData as Map<String, String>

                    return OzDocumentPhoto(tag, mediaPath, additionalTags, entries)
                }

                override fun newArray(size: Int): Array<OzDocumentPhoto?> = arrayOfNulls(size)
            }

            /**
             * Decodes data two ints at a time with a 16-round Feistel structure: each round XORs
             * left with the next round key, passes it through FeistelState.roundFunction and a
             * reflected combiner, and swaps the halves. After the rounds the halves are swapped
             * back and XORed with round keys 16 and 17, and the first length chars of the
             * collected output go to out[0].
             */
            private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
                try {
                    val state = FeistelState()
                    val block = CharArray(4)
                    val result = CharArray(data.size * 2)
                    // This pass yields keys, whose size sets keyCount; the round keys themselves
                    // are copied from the second pass below.
                    var keys = keySchedule
                    if (keys != null) {
                        val decodedKeys = IntArray(keys.size)
                        for (i in keys.indices) {
                            val cache = ReflectionCache.methods
                            var method = cache[-1489075421]
                            if (method == null) {
                                val complexValue = TypedValue.complexToFloat(0)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val elapsed = SystemClock.elapsedRealtime()
                                method = (ReflectionCache.loadClass(complexValue.compareTo(0.0f) + 267,
                                        (maxVolume.compareTo(0.0f) + 4922).toChar(),
                                        elapsed.compareTo(0L) + 36) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[-1489075421] = method
                            }
                            decodedKeys[i] = (method as Method).invoke(null, keys[i]) as Int
                        }
                        keys = decodedKeys
                    }
                    // keys!! throws when keySchedule is null, before any block is processed.
                    val keyCount = keys!!.size
                    val roundKeys = IntArray(keyCount)
                    var sourceKeys = keySchedule
                    if (sourceKeys != null) {
                        val decodedKeys = IntArray(sourceKeys.size)
                        for (i in sourceKeys.indices) {
                            val cache = ReflectionCache.methods
                            var method = cache[-1489075421]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(AndroidCharacter.getMirror('0').code + 219,
                                        (4922 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                        Color.red(0) + 37) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[-1489075421] = method
                            }
                            decodedKeys[i] = (method as Method).invoke(null, sourceKeys[i]) as Int
                        }
                        sourceKeys = decodedKeys
                    }
                    // roundKeys is a fresh copy per call, so permuteKeys reorders it without
                    // touching keySchedule.
                    System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
                    state.index = 0
                    // Every pass reads data[index + 1], and nothing in the body assigns
                    // state.index except the reflected step call that receives state, so that call
                    // sets how far each block moves.
                    while (state.index < data.size) {
                        val index = state.index
                        val word = data[index]
                        val high1 = (word shr 16).toChar()
                        block[0] = high1
                        val low1 = word.toChar()
                        block[1] = low1
                        val high2 = (data[index + 1] shr 16).toChar()
                        block[2] = high2
                        val low2 = data[index + 1].toChar()
                        block[3] = low2
                        // Rejoins the halves exactly: 0x12345678 splits into 0x1234 and 0x5678 and
                        // rebuilds to 0x12345678, so left equals data[index] and right equals
                        // data[index + 1].
                        state.left = (high1.code shl 16) + low1.code
                        state.right = (high2.code shl 16) + low2.code
                        // Called before and after each block on the same array, so any reordering
                        // carries into the next block and blocks must be decoded in sequence.
                        FeistelState.permuteKeys(roundKeys)
                        // The rounds consume roundKeys 0 to 15; keys 16 and 17 are applied after
                        // the loop.
                        for (round in 0 until 16) {
                            state.left = state.left xor roundKeys[round]
                            val mixed = FeistelState.roundFunction(state.left)
                            val cache = ReflectionCache.methods
                            var method = cache[-1456527497]
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                method = (ReflectionCache.loadClass(230 - (KeyEvent.getMaxKeyCode() shr 16),
                                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                        37 - packed.compareTo(0L)) as Class<*>)
                                        .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                cache[-1456527497] = method
                            }
                            // The combiner's result becomes the new right half while the old right
                            // half becomes left, which is the half swap of each round.
                            val next = (method as Method).invoke(null, state, mixed, state, state) as Int
                            state.left = state.right
                            state.right = next
                        }
                        val left = state.left
                        val right = state.right
                        // Undoes the last round's swap: old left XOR key 16 becomes right, and old
                        // right XOR key 17 becomes left.
                        val newRight = left xor roundKeys[16]
                        state.right = newRight
                        val newLeft = right xor roundKeys[17]
                        state.left = newLeft
                        // ushr takes the upper 16 bits without sign fill; toChar on the full int
                        // takes the lower 16.
                        block[0] = (newLeft ushr 16).toChar()
                        block[1] = newLeft.toChar()
                        block[2] = (newRight ushr 16).toChar()
                        block[3] = newRight.toChar()
                        FeistelState.permuteKeys(roundKeys)
                        val position = state.index
                        // Four chars are written from twice the current index, matching result's
                        // two chars per input int; at index 0 they fill positions 0 to 3.
                        result[position * 2] = block[0]
                        result[position * 2 + 1] = block[1]
                        result[position * 2 + 2] = block[2]
                        result[position * 2 + 3] = block[3]
                        val cache = ReflectionCache.methods
                        var stepMethod = cache[-1712713066]
                        if (stepMethod == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            stepMethod = (ReflectionCache.loadClass(304 - packed.compareTo(0L),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                    (KeyEvent.getMaxKeyCode() shr 16) + 34) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            cache[-1712713066] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    }
                    // length must not exceed data.size * 2, or the String constructor throws; a
                    // shorter length drops trailing chars of the last block.
                    out[0] = String(result, 0, length)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

        }
    }


    /**
     * An archive of shot images at archivePath; hash has no default, so the primary constructor
     * needs it explicitly, while the secondary constructors set it to null.
     */
    data class OzShotSet(
            override val tag: OzMediaTag,
            /**
             * Path to the archive of the shot set.
             */
            val archivePath: String,
            override val additionalTags: List<String> = emptyList(),
            override val hash: String?,
            override var metaData: Map<String, String> = emptyMap()
    ) : OzAbstractMedia() {

        /**
         * Chains into the next constructor with empty tags, which then passes a null hash and
         * empty metaData.
         */
        constructor(tag: OzMediaTag, archivePath: String) : this(tag, archivePath, emptyList())

        constructor(tag: OzMediaTag, archivePath: String, additionalTags: List<String>, metaData: Map<String, String> = emptyMap())
            : this(tag, archivePath, additionalTags, null, metaData)

        override fun describeContents(): Int = 0

        /**
         * Layout read back by CREATOR: tag name, archivePath, additionalTags, hash, then counted
         * metaData pairs.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tag.name)
            dest.writeString(archivePath)
            dest.writeStringList(additionalTags)
            dest.writeString(hash)

            dest.writeInt(metaData.size)
            metaData.entries.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        }

        /**
         * Compares the five constructor fields, the same ones hashCode folds.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OzShotSet) return false

            if (tag != other.tag) return false
            if (archivePath != other.archivePath) return false
            if (additionalTags != other.additionalTags) return false
            if (hash != other.hash) return false
            if (metaData != other.metaData) return false

            return true
        }

        /**
         * Null hash contributes 0 to the fold.
         */
        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + archivePath.hashCode()
            result = 31 * result + additionalTags.hashCode()
            result = 31 * result + (hash?.hashCode() ?: 0)
            result = 31 * result + metaData.hashCode()
            return result
        }

        /**
         * tag, archivePath and hash labels come from decodeXor with a per-label key; the
         * additionalTags and metaData labels come from decodeChained, the second with reverse set.
         */
        override fun toString(): String {
            val beforeTag = arrayOfNulls<Any>(1)
            decodeXor("", 44843 - (KeyEvent.getMaxKeyCode() shr 16), beforeTag)
            val beforeArchivePath = arrayOfNulls<Any>(1)
            decodeXor("", View.MeasureSpec.getSize(0) + 62401, beforeArchivePath)
            val beforeAdditionalTags = arrayOfNulls<Any>(1)
            decodeChained("", false, intArrayOf(), beforeAdditionalTags)
            val beforeHash = arrayOfNulls<Any>(1)
            decodeXor("", Process.getGidForName("") + 54960, beforeHash)
            val beforeMetaData = arrayOfNulls<Any>(1)
            decodeChained(null, true, intArrayOf(), beforeMetaData)
            return (beforeTag[0] as String).intern() + tag + (beforeArchivePath[0] as String).intern() + archivePath +
                    (beforeAdditionalTags[0] as String).intern() + additionalTags +
                    (beforeHash[0] as String).intern() + hash +
                    (beforeMetaData[0] as String).intern() + metaData + ""
        }

        companion object {
            /**
             * XORed with a fixed constant and applied to every value decodeXor computes; as a var,
             * changing it changes every decoded char.
             */
            private var xorSeed: Long = 2011167128615220399L
            /**
             * Source for decodeChained; each char is mapped through a reflected method before a
             * slice is copied out.
             */
            private var charTable: CharArray? = charArrayOf()
            /**
             * Read by decodeMethodName; element 1 also supplies the valueOffset of one
             * decodeChained lookup.
             */
            private var methodNameData: ByteArray? = byteArrayOf()

            @JvmField
            val CREATOR: Parcelable.Creator<OzShotSet> = object : Parcelable.Creator<OzShotSet> {

                override fun createFromParcel(source: Parcel): OzShotSet {
                    val tag = OzMediaTag.valueOf(source.readString()!!)
                    val archivePath = source.readString()!!
                    val additionalTags = source.createStringArrayList()!!
                    // May be null; it goes straight into the primary constructor's hash.
                    val hash = source.readString()

                    val size = source.readInt()
                    val metaData = LinkedHashMap<String?, String?>(size)
                    repeat(size) {
                        metaData[source.readString()] = source.readString()
                    }
                    @Suppress("UNCHECKED_CAST")
                    val entries = metaData as Map<String, String>

                    return OzShotSet(tag, archivePath, additionalTags, hash, entries)
                }

                override fun newArray(size: Int): Array<OzShotSet?> = arrayOfNulls(size)
            }

            /**
             * Two passes over encoded: the first maps each char code, together with state carrying
             * key, to a long through a reflected method and XORs it with xorSeed and a constant;
             * the second keeps each long's low 16 bits as the output char. In both passes only the
             * reflected step call that receives state can move state.index.
             */
            private fun decodeXor(encoded: String?, key: Int, out: Array<Any?>) {
                try {
                    val input = encoded?.toCharArray()
                    val state = XorKeyState()
                    // key reaches the reflected calls only through state.
                    state.key = key
                    val length = input!!.size
                    val values = LongArray(length)
                    state.index = 0
                    while (state.index < input.size) {
                        val index = state.index
                        val cache = ReflectionCache.methods
                        var valueMethod = cache[486545053]
                        if (valueMethod == null) {
                            val complexValue = TypedValue.complexToFloat(0)
                            val clazz = ReflectionCache.loadClass(722 - complexValue.compareTo(0.0f),
                                    (AndroidCharacter.getMirror('0').code + 40839).toChar(),
                                    39 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 2, -1, name)
                            valueMethod = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java)
                            cache[486545053] = valueMethod
                        }
                        // Gets the char code plus state twice; its long result is stored and
                        // narrowed back to a char in the second pass.
                        val value = (valueMethod as Method).invoke(null, input[index].code, state, state) as Long
                        values[index] = value xor (xorSeed xor 0x7c7c7f1d451dc0bL)
                        var stepMethod = cache[-400195982]
                        if (stepMethod == null) {
                            val classIndex = 2038 - ((Process.getThreadPriority(0) + 20) shr 6)
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val minVolume = AudioTrack.getMinVolume()
                            val clazz = ReflectionCache.loadClass(classIndex,
                                    (43296 - zoomTimeout.compareTo(0L)).toChar(),
                                    minVolume.compareTo(0.0f) + 43) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, -1, name)
                            stepMethod = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-400195982] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    }
                    val result = CharArray(length)
                    // Reset because the first pass left the index at or past input.size; the step
                    // method comes from the cache filled in that pass.
                    state.index = 0
                    while (state.index < input.size) {
                        val index = state.index
                        result[index] = values[index].toInt().toChar()
                        val cache = ReflectionCache.methods
                        var stepMethod = cache[-400195982]
                        if (stepMethod == null) {
                            val clazz = ReflectionCache.loadClass(2038 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    (43294 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                    43 - Color.alpha(0)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, -1, name)
                            stepMethod = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-400195982] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    }
                    out[0] = String(result)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            /**
             * Takes a slice of the mapped charTable, with params[0] as start and params[1] as
             * length, then in this order chains each char with the previous output when encoded is
             * non-null, rotates left by params[3], reverses when asked, and subtracts params[2]
             * from each code. params must hold at least four ints.
             */
            private fun decodeChained(encoded: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
                try {
                    // The bytes only pick, per position, which of two reflected combiners handles
                    // that char; a null encoded skips chaining entirely.
                    val bytes = encoded?.toByteArray(charset(""))
                    val state = ChainState()
                    val start = params[0]
                    val length = params[1]
                    val shift = params[2]
                    val rotation = params[3]
                    var table = charTable
                    // Each table char is mapped through one reflected method; when charTable is
                    // null this is skipped and arraycopy below throws on the null source.
                    if (table != null) {
                        val decodedTable = CharArray(table.size)
                        for (i in table.indices) {
                            val cache = ReflectionCache.methods
                            var method = cache[-1987163650]
                            if (method == null) {
                                val elapsed = SystemClock.elapsedRealtime()
                                val clazz = ReflectionCache.loadClass((ViewConfiguration.getTouchSlop() shr 8) + 517,
                                        (View.MeasureSpec.getSize(0) + 52027).toChar(),
                                        57 - elapsed.compareTo(0L)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, methodNameData!![1].toInt(), -1, name)
                                method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-1987163650] = method
                            }
                            // The mapped table lives only for this call; charTable itself is never
                            // changed.
                            decodedTable[i] = (method as Method).invoke(null, table[i].code) as Char
                        }
                        table = decodedTable
                    }
                    var chars = CharArray(length)
                    // start plus length must lie within the table, or arraycopy throws.
                    System.arraycopy(table, start, chars, 0, length)
                    if (bytes != null) {
                        val chained = CharArray(length)
                        state.index = 0
                        // The first char chains with code 0 and each later one with the output
                        // just produced, so every position depends on all earlier ones.
                        var previous = '\u0000'
                        while (state.index < length) {
                            val index = state.index
                            val cache = ReflectionCache.methods
                            // A byte equal to 1 selects one combiner and any other byte the other;
                            // bytes needs at least length entries.
                            if (bytes[index].toInt() == 1) {
                                var method = cache[231230279]
                                if (method == null) {
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val clazz = ReflectionCache.loadClass(fraction.compareTo(0.0f),
                                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 10907).toChar(),
                                            31 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = clazz.getMethod("", intType, intType)
                                    cache[231230279] = method
                                }
                                chained[index] = (method as Method).invoke(null, chars[index].code, previous.code) as Char
                            } else {
                                var method = cache[655644158]
                                if (method == null) {
                                    val clazz = ReflectionCache.loadClass(482 - Gravity.getAbsoluteGravity(0, 0),
                                            (5576 - TextUtils.getTrimmedLength("")).toChar(),
                                            ExpandableListView.getPackedPositionType(0L) + 35) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(0, 14, -1, name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = clazz.getMethod(name[0] as String, intType, intType)
                                    cache[655644158] = method
                                }
                                chained[index] = (method as Method).invoke(null, chars[index].code, previous.code) as Char
                            }
                            // Taken after this position's output is stored, so the next position
                            // chains with it.
                            previous = chained[state.index]
                            var stepMethod = cache[1933805122]
                            if (stepMethod == null) {
                                val complexValue = TypedValue.complexToFloat(0)
                                val clazz = ReflectionCache.loadClass(2154 - complexValue.compareTo(0.0f),
                                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                        40 - (Process.myTid() shr 22)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 17, -1, name)
                                stepMethod = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1933805122] = stepMethod
                            }
                            (stepMethod as Method).invoke(null, state, state)
                        }
                        chars = chained
                    }
                    // Left rotation: with length 4, rotation 1 and a b c d, the first char moves
                    // to the end, giving b c d a. rotation must not exceed length.
                    if (rotation > 0) {
                        val copy = CharArray(length)
                        System.arraycopy(chars, 0, copy, 0, length)
                        val split = length - rotation
                        System.arraycopy(copy, 0, chars, split, rotation)
                        System.arraycopy(copy, rotation, chars, 0, split)
                    }
                    // This loop advances its own index, unlike the chaining loop above.
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        while (state.index < length) {
                            val index = state.index
                            reversed[index] = chars[length - index - 1]
                            state.index = index + 1
                        }
                        chars = reversed
                    }
                    // A code below shift wraps within 16 bits: code 65 minus 66 gives 0xFFFF.
                    if (shift > 0) {
                        state.index = 0
                        while (state.index < length) {
                            val index = state.index
                            // params[2] is the same value as shift.
                            chars[index] = (chars[index].code - params[2]).toChar()
                            state.index = index + 1
                        }
                    }
                    out[0] = String(chars)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            /**
             * The first byte is valueOffset + 103; index starts at indexOffset + 4 and is bumped
             * before each byte, so later bytes add methodNameData entries from indexOffset + 5
             * onward. Each call in this class passes count 0, so one char results, with code equal
             * to the low 8 bits of valueOffset + 103, even when data is null.
             */
            private fun decodeMethodName(count: Int, valueOffset: Int, indexOffset: Int, out: Array<Any?>) {
                val data = methodNameData
                var value = valueOffset + 103
                var index = indexOffset + 4
                val size = count * 4 + 1
                val bytes = ByteArray(size)
                val last = size - 1
                var position = 0
                if (data == null) {
                    value = last + value
                }
                while (true) {
                    index++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value = data!![index] + value
                }
            }
        }
    }


    /**
     * Returns true without touching the file when hash is null, which holds for every photo, for
     * shot sets from packShotSet and for videos built through the secondary constructors.
     * Otherwise it hashes mediaFile, so a video with preferredMediaPath is checked against the
     * preferred file, and compares by exact string equality. The computeHash argument is decoded
     * again on every call.
     */
    fun validate(): Boolean {
        if (hash == null) return true
        val file = mediaFile
        val decoded = arrayOfNulls<Any>(1)
        decodePairs(KeyEvent.getDeadChar(0, 0) + 7, "", (Color.blue(0) + 121).toByte(), decoded)
        return file.computeHash((decoded[0] as String).intern()) == hash
    }


    companion object {
        /**
         * Passed through a reflected char mapping to give key, the row width used by decodePairs.
         */
        private var cipherKey: Char = '\u0f1a'
        /**
         * Mapped char by char through a reflected method, then indexed as rows of key chars at row
         * * key + column.
         */
        private var cipherTable: CharArray? = charArrayOf()
        private var methodNameData: ByteArray? = byteArrayOf()

        /**
         * Writes the bitmaps into an archive through ShotArchiver with the SDK's context, and
         * wraps its absolute path in an OzShotSet with no tags and no hash; returns null when no
         * file comes back.
         */
        @JvmStatic
        fun packShotSet(tag: OzMediaTag, list: List<Bitmap>): OzShotSet? {
            val file = ShotArchiver.createArchive(OzLivenessSDK.requireContext, list)
            val absolutePath = file?.absolutePath
            if (absolutePath != null) {
                return OzShotSet(tag, absolutePath)
            }
            return null
        }

        /**
         * Decodes encoded two chars at a time against a table of rows key chars wide. Pairs of
         * equal chars, and a trailing odd char, are only lowered by shift. Other pairs go through
         * reflected helpers that fill state with rows and columns, and one of three table lookups
         * is chosen. Every output char is then XORed with a fixed 16-bit constant.
         */
        private fun decodePairs(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
            try {
                val input = encoded?.toCharArray()
                val state = CharPairState()
                var table = cipherTable
                if (table != null) {
                    val decodedTable = CharArray(table.size)
                    for (i in table.indices) {
                        val cache = ReflectionCache.methods
                        var method = cache[-857155057]
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            val minVolume = AudioTrack.getMinVolume()
                            val clazz = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0) + 1645,
                                    distance.compareTo(0.0f).toChar(),
                                    47 - minVolume.compareTo(0.0f)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-857155057] = method
                        }
                        decodedTable[i] = (method as Method).invoke(null, table[i].code) as Char
                    }
                    table = decodedTable
                }
                val keyCache = ReflectionCache.methods
                // Same cache key as the table mapping above, so this usually hits that method and
                // resolves one itself only when the table was null.
                var keyMethod = keyCache[-857155057]
                if (keyMethod == null) {
                    val clazz = ReflectionCache.loadClass(1644 - Color.green(0), Color.blue(0).toChar(),
                            View.MeasureSpec.getMode(0) + 47) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    keyMethod = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    keyCache[-857155057] = keyMethod
                }
                // key is a row width and must be positive; a zero key makes the modulo below throw
                // ArithmeticException.
                val key = ((keyMethod as Method).invoke(null, cipherKey.code) as Char).code
                val result = CharArray(length)
                val pairedLength: Int
                // Odd length leaves the last char on its own: length 7 gives three pairs plus one
                // shifted char at index 6.
                if (length % 2 != 0) {
                    pairedLength = length - 1
                    result[pairedLength] = input!![pairedLength] - shift.toInt()
                } else {
                    pairedLength = length
                }
                // With length 0 or 1 no pair is processed.
                if (pairedLength > 1) {
                    state.position = 0
                    while (state.position < pairedLength) {
                        val position = state.position
                        state.firstChar = input!![position]
                        state.secondChar = input[position + 1]
                        // Equal chars bypass the table; both are lowered by shift.
                        if (state.firstChar == state.secondChar) {
                            result[position] = state.firstChar - shift.toInt()
                            result[position + 1] = state.secondChar - shift.toInt()
                        } else {
                            val cache = ReflectionCache.methods
                            var pairMethod = cache[446616814]
                            if (pairMethod == null) {
                                val clazz = ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 200,
                                        (Color.green(0) + 513).toChar(),
                                        MotionEvent.axisFromString("") + 31) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                pairMethod = clazz.getMethod("", objectType, objectType, intType, objectType, objectType,
                                        intType, objectType, objectType, intType, objectType, objectType, intType, objectType)
                                cache[446616814] = pairMethod
                            }
                            // The helper gets state and key in a fixed interleaved order; its
                            // result compared with state.secondColumn chooses the lookup.
                            val pairValue = (pairMethod as Method).invoke(null, state, state, key, state, state, key,
                                    state, state, key, state, state, key, state) as Int
                            val secondColumn = state.secondColumn
                            // The first position comes from indexMethod and the second from
                            // secondRow * key + secondColumn.
                            if (pairValue == secondColumn) {
                                var indexMethod = cache[132651881]
                                if (indexMethod == null) {
                                    val clazz = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 1918,
                                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                            45 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(0, 1, 0, name)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    indexMethod = clazz.getMethod(name[0] as String, objectType, objectType, intType,
                                            intType, objectType, objectType, intType, intType, objectType, intType, objectType)
                                    cache[132651881] = indexMethod
                                }
                                val firstIndex = (indexMethod as Method).invoke(null, state, state, key, key, state,
                                        state, key, key, state, key, state) as Int
                                val secondIndex = state.secondRow * key + state.secondColumn
                                val target = state.position
                                // Both indices must be below the table size; table!! needs the
                                // mapped table to exist.
                                result[target] = table!![firstIndex]
                                result[target + 1] = table[secondIndex]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // Same row: each column moves one place left with wrap, so with
                                // key 5 column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes
                                // 2.
                                if (firstRow == secondRow) {
                                    state.firstColumn = (state.firstColumn + key - 1) % key
                                    state.secondColumn = (secondColumn + key - 1) % key
                                    val target = state.position
                                    result[target] = table!![firstRow * key + state.firstColumn]
                                    result[target + 1] = table[secondRow * key + state.secondColumn]
                                } else {
                                    // Different rows exchange columns: with key 5, first at row 1
                                    // column 0 and second at row 3 column 2, the outputs come from
                                    // indices 1 * 5 + 2 = 7 and 3 * 5 + 0 = 15.
                                    val secondIndex = secondRow * key + state.firstColumn
                                    val target = state.position
                                    result[target] = table!![firstRow * key + secondColumn]
                                    result[target + 1] = table[secondIndex]
                                }
                            }
                        }
                        // Moves to the next pair; state.position is the only counter of this loop.
                        state.position += 2
                    }
                }
                // Covers every output char, including equal pairs and the odd trailing one.
                for (i in 0 until length) {
                    result[i] = (result[i].code xor 0x359a).toChar()
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * The first byte is base * 2 + 98, and later bytes add methodNameData entries from index 4
         * - offset * 2 onward; with null data the start value becomes that index plus last. Each
         * call in this companion passes count 0, so one char results and data is never read.
         */
        private fun decodeMethodName(offset: Int, base: Int, count: Int, out: Array<Any?>) {
            var value = base * 2 + 98
            var index = 4 - offset * 2
            val data = methodNameData
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (data == null) {
                val previous = index
                index++
                value = previous + last
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val next = data!![index]
                index++
                value += next
            }
        }
    }


    /**
     * Builds the media name from a prefix for the media type and a random number.
     */
    private class DescriptionProvider(private val media: OzAbstractMedia) : () -> String {

        /**
         * Picks a prefix by media kind, each decoded by this provider's decodePairs with its own
         * length and shift, and appends the absolute value of a random Int. Math.abs of
         * Int.MIN_VALUE is still Int.MIN_VALUE, so that one draw gives a negative suffix.
         */
        override fun invoke(): String {
            val decoded = arrayOfNulls<Any>(1)
            val prefix = when (media) {
                is OzDocumentPhoto -> {
                    decodePairs(CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 6, "",
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 80).toByte(), decoded)
                    (decoded[0] as String).intern()
                }
                is OzVideo -> {
                    decodePairs(KeyEvent.keyCodeFromString("") + 6, "",
                            (TextUtils.indexOf("", '0', 0, 0) + 59).toByte(), decoded)
                    (decoded[0] as String).intern()
                }
                is OzShotSet -> {
                    decodePairs(TextUtils.getCapsMode("", 0, 0) + 8, "", (1 - Color.alpha(0)).toByte(), decoded)
                    (decoded[0] as String).intern()
                }
            }
            return prefix + Math.abs(Random.nextInt())
        }

        companion object {
            /**
             * Separate from the outer cipherKey, but the reflected mapping it passes through
             * shares its cache key with the outer decodePairs.
             */
            private var cipherKey: Char = '\u0f1d'
            private var cipherTable: CharArray? = charArrayOf()
            private var methodNameData: ByteArray? = byteArrayOf()

            /**
             * Same pairwise table decoding as the outer decodePairs but with this companion's
             * cipherKey, cipherTable and methodNameData. Its lookups use the same cache keys as
             * the outer one, so whichever resolves a key first supplies the method for both, and
             * the class arguments here then go unused.
             */
            private fun decodePairs(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
                try {
                    val input = encoded?.toCharArray()
                    val state = CharPairState()
                    var table = cipherTable
                    if (table != null) {
                        val decodedTable = CharArray(table.size)
                        for (i in table.indices) {
                            val cache = ReflectionCache.methods
                            var method = cache[-857155057]
                            if (method == null) {
                                val classIndex = 1643 - Process.getGidForName("")
                                val maxVolume = AudioTrack.getMaxVolume()
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val clazz = ReflectionCache.loadClass(classIndex,
                                        (1 - maxVolume.compareTo(0.0f)).toChar(),
                                        actionTimeout.compareTo(0L) + 46) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0, name)
                                method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-857155057] = method
                            }
                            decodedTable[i] = (method as Method).invoke(null, table[i].code) as Char
                        }
                        table = decodedTable
                    }
                    val keyCache = ReflectionCache.methods
                    var keyMethod = keyCache[-857155057]
                    if (keyMethod == null) {
                        val clazz = ReflectionCache.loadClass(TextUtils.getTrimmedLength("") + 1644,
                                KeyEvent.normalizeMetaState(0).toChar(),
                                View.MeasureSpec.getSize(0) + 47) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        keyMethod = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        keyCache[-857155057] = keyMethod
                    }
                    val key = ((keyMethod as Method).invoke(null, cipherKey.code) as Char).code
                    val result = CharArray(length)
                    val pairedLength: Int
                    // The branches are in the opposite order to the outer version, with the same
                    // effect: an odd length leaves its last char to be lowered by shift alone.
                    if (length % 2 == 0) {
                        pairedLength = length
                    } else {
                        pairedLength = length - 1
                        result[pairedLength] = input!![pairedLength] - shift.toInt()
                    }
                    if (pairedLength > 1) {
                        state.position = 0
                        while (state.position < pairedLength) {
                            val position = state.position
                            state.firstChar = input!![position]
                            state.secondChar = input[position + 1]
                            if (state.firstChar == state.secondChar) {
                                result[position] = state.firstChar - shift.toInt()
                                result[position + 1] = state.secondChar - shift.toInt()
                            } else {
                                val cache = ReflectionCache.methods
                                var pairMethod = cache[446616814]
                                if (pairMethod == null) {
                                    val clazz = ReflectionCache.loadClass(200 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                            (MotionEvent.axisFromString("") + 514).toChar(),
                                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 30) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    pairMethod = clazz.getMethod("", objectType, objectType, intType, objectType, objectType,
                                            intType, objectType, objectType, intType, objectType, objectType, intType, objectType)
                                    cache[446616814] = pairMethod
                                }
                                val pairValue = (pairMethod as Method).invoke(null, state, state, key, state, state, key,
                                        state, state, key, state, state, key, state) as Int
                                val secondColumn = state.secondColumn
                                // Same three-way lookup choice as the outer decodePairs.
                                if (pairValue == secondColumn) {
                                    var indexMethod = cache[132651881]
                                    if (indexMethod == null) {
                                        val clazz = ReflectionCache.loadClass(Color.blue(0) + 1917,
                                                View.MeasureSpec.getSize(0).toChar(),
                                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 45) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeMethodName(0, 0, 1, name)
                                        val objectType = Any::class.java
                                        val intType = Int::class.javaPrimitiveType
                                        indexMethod = clazz.getMethod(name[0] as String, objectType, objectType, intType,
                                                intType, objectType, objectType, intType, intType, objectType, intType, objectType)
                                        cache[132651881] = indexMethod
                                    }
                                    val firstIndex = (indexMethod as Method).invoke(null, state, state, key, key, state,
                                            state, key, key, state, key, state) as Int
                                    val secondIndex = state.secondRow * key + state.secondColumn
                                    val target = state.position
                                    result[target] = table!![firstIndex]
                                    result[target + 1] = table[secondIndex]
                                } else {
                                    val firstRow = state.firstRow
                                    val secondRow = state.secondRow
                                    if (firstRow == secondRow) {
                                        // Same-row wrap: with key 4, column 0 becomes 3.
                                        state.firstColumn = (state.firstColumn + key - 1) % key
                                        state.secondColumn = (secondColumn + key - 1) % key
                                        val target = state.position
                                        result[target] = table!![firstRow * key + state.firstColumn]
                                        result[target + 1] = table[secondRow * key + state.secondColumn]
                                    } else {
                                        val secondIndex = secondRow * key + state.firstColumn
                                        val target = state.position
                                        result[target] = table!![firstRow * key + secondColumn]
                                        result[target + 1] = table[secondIndex]
                                    }
                                }
                            }
                            state.position += 2
                        }
                    }
                    for (i in 0 until length) {
                        result[i] = (result[i].code xor 0x359a).toChar()
                    }
                    out[0] = String(result)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            /**
             * Subtracting variant: size is 1 - sizeOffset * 3, the first byte is base * 2 + 98,
             * and each later byte subtracts the next methodNameData entry, starting after index 3
             * - indexOffset * 2; with null data the start value drops by that index. Each call
             * passes sizeOffset 0, giving one byte and no data reads.
             */
            private fun decodeMethodName(sizeOffset: Int, indexOffset: Int, base: Int, out: Array<Any?>) {
                var value = base * 2 + 98
                val data = methodNameData
                val size = 1 - sizeOffset * 3
                var index = 3 - indexOffset * 2
                val bytes = ByteArray(size)
                var position = -1
                val last = size - 1
                if (data == null) {
                    value = -index + value
                }
                while (true) {
                    position++
                    bytes[position] = value.toByte()
                    index++
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    value = -data!![index] + value
                }
            }
        }
    }


}
