/*
 * Turns the results held by a ResultStore into a list of string-keyed maps, one map per result,
 * for callers of ResultMapProvider.provide. provide casts its input to an id string. buildResults
 * replaces a null or blank id with a random UUID and reads a time-zone value once. It then builds
 * each map from the result's fields, turning nested objects into maps or lists through small
 * null-passing helpers, and adds one entry per document type. Map keys come either from
 * ResultField.key() or from decodeChars and decodeShifted. These rebuild strings from tables and
 * numeric parameters and call reflected static methods through callHidden, which caches each
 * Method by an integer key. The companion's public key fields use the same decoders, so those
 * decoders run when the companion is first initialized.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

/**
 * Turns every stored capture result into a map of its fields.
 */
internal class CaptureResultMapper(
    private val resultStore: ResultStore
) : ResultMapProvider {

    /**
     * The `as String?` cast lets null through, but any non-String input throws ClassCastException
     * before any mapping starts.
     */
    override fun provide(input: Any?): Any? = buildResults(input as String?)

    /**
     * Produces one LinkedHashMap per stored result, in the order results() returns them. If two
     * decoded keys turn out equal, the later entry replaces the earlier value but keeps the
     * earlier position.
     */
    private fun buildResults(id: String?): List<Map<String, Any?>> {
        // Computed once per call, so every map in the returned list carries the same process id.
        // Null, empty or whitespace-only ids get a fresh UUID.
        val processId = if (id.isNullOrBlank()) newProcessId() else id
        // Read once before the loop, so all maps share one time-zone value even if building them
        // takes a while.
        val timeZone = TimeSource.value()
        // Each field is fetched by its ResultField key and cast to its expected type. A value of
        // another type throws ClassCastException. A null value reaches the helpers, which return
        // null or an empty list.
        return resultStore.results().map { world ->
            mutableMapOf(
                decodeEmptyInterned(false) to faceMap(world),
                decodeShifted(
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toShort(),
                    AudioTrack.getMaxVolume().compareTo(0f) - 77,
                    (22 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
                    -2086204043 - Color.red(0),
                    TypedValue.complexToFraction(0, 0f, 0f).compareTo(0f) - 1766539129
                ).intern() to thresholdsMap(world, world.valueFor(ResultField.THRESHOLDS.key()) as Thresholds?),

                decodeEmptyInterned(true) to mirrorMap(world, world.valueFor(ResultField.MIRROR.key()) as Mirror?),
                decodeEmptyInterned(false) to documentInfoMap(
                    world,
                    world.valueFor(ResultField.DOCUMENT_INFO.key()) as DocumentInfo?
                ),
                decodeShifted(
                    (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toShort(),
                    -71 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                    (TextUtils.indexOf("", "", 0, 0) - 79).toByte(),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) - 2086204038,
                    -1783316342 - Color.rgb(0, 0, 0)
                ).intern() to min3dMap(world, world.valueFor(ResultField.MIN_3D.key()) as Min3d?),
                decodeShifted(
                    (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toShort(),
                    SystemClock.elapsedRealtimeNanos().compareTo(0L) - 77,
                    (ImageFormat.getBitsPerPixel(0) - 65).toByte(),
                    -2086204028 - KeyEvent.getDeadChar(0, 0),
                    -1766539132 - PointF.length(0f, 0f).compareTo(0f)
                ).intern() to featureMap(
                    world,
                    world.valueFor(ResultField.FEATURE.key()) as Feature?
                ),
                ResultField.ECHOED_FIELD.key() to world.valueFor(ResultField.ECHOED_FIELD.key()),
                ResultField.PROCESS_ID.key() to processId,
                decodeEmptyInterned(false) to timeZone,
                decodeEmptyInterned(true) to null,
                decodeShifted(
                    TextUtils.getTrimmedLength("").toShort(),
                    -74 - TextUtils.getTrimmedLength(""),
                    (44 - View.resolveSize(0, 0)).toByte(),
                    -2086204023 - PointF.length(0f, 0f).compareTo(0f),
                    Color.red(0) - 1766539130
                ).intern() to world.valueFor(ResultField.EXTRA_FIELD.key()),

                decodeShifted(
                    TextUtils.getCapsMode("", 0, 0).toShort(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) - 74,
                    (14 - AudioTrack.getMaxVolume().compareTo(0f)).toByte(),
                    KeyEvent.getDeadChar(0, 0) - 2086204016,
                    TypedValue.complexToFloat(0).compareTo(0f) - 1766539132
                ).intern() to documentMaps(
                    world,
                    world.valueFor(ResultField.DOCUMENTS.key()) as List<Document>?
                ),

                decodeEmptyInterned(true) to detailsMap(world, world.valueFor(ResultField.DETAILS.key()) as Details?),
                decodeEmptyInterned(true) to featureCoordinatesMaps(
                    world,
                    world.valueFor(ResultField.FEATURE_COORDINATES.key()) as List<FeatureCoordinates>?
                ),
                decodeEmptyInterned(false) to entityValue(world, world.valueFor(ResultField.ENTITY.key()) as String?),
                decodeShifted(
                    (-1 - TextUtils.lastIndexOf("", '0', 0)).toShort(),
                    ViewConfiguration.getScrollFriction().compareTo(0f) - 71,
                    (1 - TextUtils.getCapsMode("", 0, 0)).toByte(),
                    -2086204009 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0),
                    -1766539114 - (ViewConfiguration.getLongPressTimeout() shr 16)
                ).intern() to world.valueFor(ResultField.TRAILING_FIELD.key()),
                decodeShifted(
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6).toShort(),
                    -60 - TextUtils.getTrimmedLength(""),
                    (116 - AndroidCharacter.getMirror('0').code).toByte(),
                    -2086203998 - View.resolveSize(0, 0),
                    -1766539114 - Color.green(0)
                ).intern() to warningMaps(
                    world,
                    world.valueFor(ResultField.WARNINGS.key()) as List<Warning>?
                )
            ).apply documentData@{
                // Add document data
                (world.valueFor(ResultField.DOCUMENT_TYPES.key()) as List<*>?)?.forEach {
                    // A null element or an element of another type makes this cast throw, which
                    // aborts the whole list.
                    val type = it as DocumentType
                    // Runs after all fixed entries are inserted, so a document type whose name
                    // equals an existing key overwrites that entry's value. With duplicate names,
                    // the last one wins.
                    this@documentData[type.name()] = type.attributes()
                }
            }
        }
    }

    companion object Helpers {
        /** Maps a face scan session's response as [SessionResultMapper] does (CaptureResultLoader). */
        @JvmStatic
        fun map(response: com.facetec.sdk.FaceTecSessionResult?): CaptureResult = SessionResultMapper().map(response)

        /** The envelope's result as each kind of content (CaptureResultResolver). */
        @JvmStatic
        fun mapPrimary(envelope: CaptureEnvelope): CaptureResult? = envelope.primaryResult()

        /**
         * Returns whatever the envelope's secondaryResult() gives, including null, without further
         * mapping.
         */
        @JvmStatic
        fun mapSecondary(envelope: CaptureEnvelope): CaptureResult? = envelope.secondaryResult()

        /**
         * Same pass-through as mapSecondary, for tertiaryResult().
         */
        @JvmStatic
        fun mapTertiary(envelope: CaptureEnvelope): CaptureResult? = envelope.tertiaryResult()

        /**
         * The decoders XOR table entries and the three key ints with this value, then truncate the
         * result to Int, Short or Byte, so only its low bits ever matter.
         */
        private const val XOR_KEY = 0x24b86a7566065f57L

        // Tables and keys used by the string decoders below
        private val nameTable: ByteArray? = byteArrayOf()
        /**
         * When non-null, decodeChars first passes every entry through a reflected single-int
         * method into a fresh array, so this array itself is never modified.
         */
        private val charTable: CharArray? = charArrayOf()
        /**
         * Passed alongside appendParam to the reflected call that produces the first character in
         * decodeShifted.
         */
        private val appendKey = 256729226
        /**
         * Paired with lengthParam or offset in decodeShifted's reflected calls. XORed with
         * XOR_KEY, it is also added to a count read from a table.
         */
        private val lengthKey = 1711693573
        /**
         * XORed with XOR_KEY, it is added to the offset both when indexing shortTable and when
         * computing the starting read position.
         */
        private val offsetKey = 442412508
        /**
         * decodeShifted reads this table only in the branches where byteTable is null.
         */
        private val shortTable: ShortArray? = null
        /**
         * Every entry read from here is XORed with XOR_KEY and truncated to a byte before use.
         */
        private val byteTable: ByteArray? = byteArrayOf()

        /**
         * Mutable public static, filled once during companion initialization by decodeShifted and
         * interned. Java callers see it as deprecated through the field annotation.
         */
        @JvmField
        @field:java.lang.Deprecated
        var WARNINGS_KEY: String = decodeShifted(
            KeyEvent.getDeadChar(0, 0).toShort(),
            KeyEvent.normalizeMetaState(0) - 60,
            (68 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
            -2086203998 - TextUtils.indexOf("", "", 0, 0),
            -1766539114 - View.MeasureSpec.getSize(0)
        ).intern()

        /**
         * Initialized like WARNINGS_KEY, with its own decodeShifted arguments.
         */
        @JvmField
        @field:java.lang.Deprecated
        var TRAILING_FIELD_KEY: String = decodeShifted(
            (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toShort(),
            -70 - (ViewConfiguration.getPressedStateDuration() shr 16),
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1).toByte(),
            (ViewConfiguration.getTouchSlop() shr 8) - 2086204009,
            View.getDefaultSize(0, 0) - 1766539114
        ).intern()

        /**
         * Filled through decodeEmptyInterned(false). Several other fields use the same call,
         * differing only in the reversal flag.
         */
        @JvmField
        @field:java.lang.Deprecated
        var ENTITY_KEY: String = decodeEmptyInterned(false)

        @JvmField
        @field:java.lang.Deprecated
        var FEATURE_COORDINATES_KEY: String = decodeEmptyInterned(true)

        @JvmField
        @field:java.lang.Deprecated
        var DETAILS_KEY: String = decodeEmptyInterned(true)

        @JvmField
        @field:java.lang.Deprecated
        var DOCUMENTS_KEY: String = decodeShifted(
            (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toShort(),
            SystemClock.uptimeMillis().compareTo(0L) - 75,
            (13 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
            -2086204016 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            PointF.length(0f, 0f).compareTo(0f) - 1766539132
        ).intern()

        /**
         * Built by decodeShifted, like the inline key used for the EXTRA_FIELD entry in
         * buildResults.
         */
        @JvmField
        @field:java.lang.Deprecated
        var EXTRA_FIELD_KEY: String = decodeShifted(
            View.resolveSizeAndState(0, 0, 0).toShort(),
            View.resolveSize(0, 0) - 74,
            (43 - TextUtils.lastIndexOf("", '0')).toByte(),
            -2086204023 - View.resolveSizeAndState(0, 0, 0),
            -1766539130 - AudioTrack.getMinVolume().compareTo(0f)
        ).intern()

        @JvmField
        @field:java.lang.Deprecated
        var FEATURE_KEY: String = decodeShifted(
            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toShort(),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 76,
            (-66 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toByte(),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 2086204028,
            -1766539133 - TextUtils.lastIndexOf("", '0', 0, 0)
        ).intern()

        @JvmField
        @field:java.lang.Deprecated
        var NULL_ENTRY_KEY: String = decodeEmptyInterned(true)

        @JvmField
        @field:java.lang.Deprecated
        var TIME_ZONE_KEY: String = decodeEmptyInterned(false)

        @JvmField
        @field:java.lang.Deprecated
        var MIN_3D_KEY: String = decodeShifted(
            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toShort(),
            TypedValue.complexToFloat(0).compareTo(0f) - 71,
            (SystemClock.elapsedRealtime().compareTo(0L) - 80).toByte(),
            -2086204038 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            ViewConfiguration.getScrollFriction().compareTo(0f) - 1766539127
        ).intern()

        @JvmField
        @field:java.lang.Deprecated
        var DOCUMENT_INFO_KEY: String = decodeEmptyInterned(false)

        @JvmField
        @field:java.lang.Deprecated
        var MIRROR_KEY: String = decodeEmptyInterned(true)

        @JvmField
        @field:java.lang.Deprecated
        var THRESHOLDS_KEY: String = decodeShifted(
            ExpandableListView.getPackedPositionType(0L).toShort(),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) - 76,
            (22 - (android.os.Process.myPid() shr 22)).toByte(),
            -2086204044 - TextUtils.indexOf("", '0', 0),
            -1766539129 - (android.os.Process.myTid() shr 22)
        ).intern()

        @JvmField
        @field:java.lang.Deprecated
        var FACE_KEY: String = decodeEmptyInterned(false)

        /**
         * The flag is passed straight through as decodeChars' reverse argument. Interning means
         * equal results share one String instance.
         */
        private fun decodeEmptyInterned(param: Boolean): String = decodeChars("", param, intArrayOf()).intern()

        /**
         * Builds a two-entry map. The coordinates entry joins the text of FaceCoordinates and
         * ExtraCoordinates with nothing between them, and a missing part contributes nothing. For
         * example, with only face coordinates present the entry is their text alone.
         */
        private fun faceMap(world: CaptureResult): Map<String, Any?> {
            val faceCoordinatesMap = world.valueFor(ResultField.FACE_COORDINATES.key()) as FaceCoordinates?
            val x = (faceCoordinatesMap?.asText() ?: "")
            val extraCoordinates = world.valueFor(ResultField.EXTRA_COORDINATES.key()) as ExtraCoordinates?
            val y = (extraCoordinates?.asText() ?: "")
            return mapOf(
                ResultField.FACE_FIELD.key() to world.valueFor(ResultField.FACE_FIELD.key()),
                ResultField.FACE_COORDINATES.key() to x + "" + y
            )
        }

        /**
         * Returns null when thresholds is null, otherwise whatever Thresholds.toMap() gives.
         */
        private fun thresholdsMap(world: CaptureResult, thresholds: Thresholds?): Map<String, Any?>? {
            return thresholds?.toMap()
        }

        /**
         * UUID.randomUUID gives a random version-4 UUID, rendered as 36 characters with hyphens.
         */
        private fun newProcessId(): String {
            return UUID.randomUUID().toString()
        }

        /**
         * Converts a list of [FeatureCoordinates] to a list of maps.
         */
        private fun featureCoordinatesMaps(
            world: CaptureResult,
            featureCoordinatesList: List<FeatureCoordinates>?
        ): List<Map<String, Any?>> {
            // A null list becomes an empty list rather than null, so this key always maps to a
            // list. toList() returns a separate list from the mapped one.
            return featureCoordinatesList?.map { it.toMap() }.orEmpty().toList()
        }

        private fun featureMap(
            world: CaptureResult,
            feature: Feature?
        ): Map<String, Any?>? {
            return feature?.toMap()
        }

        /**
         * Returns the entity string unchanged, null included.
         */
        private fun entityValue(world: CaptureResult, entity: String?) = entity

        private fun documentMaps(
            world: CaptureResult,
            documents: List<Document>?
        ): List<Map<String, Any?>> {
            // Same null-to-empty rule as featureCoordinatesMaps, one map per document in the input
            // order.
            return documents?.map { it.toMap() }.orEmpty().toList()
        }

        private fun mirrorMap(
            world: CaptureResult,
            mirror: Mirror?
        ): Map<String, Any?>? {
            // Null in, null out. Otherwise Mirror.toMap() supplies the map.
            return mirror?.toMap()
        }

        private fun min3dMap(
            world: CaptureResult,
            min3d: Min3d?
        ): Map<String, Any?>? {
            return min3d?.toMap()
        }

        private fun detailsMap(
            world: CaptureResult,
            details: Details?
        ): Map<String, Any?>? {
            return details?.toMap()
        }

        private fun warningMaps(
            world: CaptureResult,
            warnings: List<Warning>?
        ): List<Map<String, Any?>> {
            // Each warning becomes one map, in order. A null list yields an empty list.
            return warnings?.map { it.toMap() }.orEmpty().toList()
        }

        private fun documentInfoMap(
            world: CaptureResult,
            doc: DocumentInfo?
        ): Map<String, Any?>? {
            // Null stays null, so the map entry for document info can hold null.
            return doc?.toMap()
        }

        // Looks up (and caches) a hidden static method, invokes it and unwraps the thrown cause.
        private fun callHidden(cacheKey: Int, lookup: () -> Method, vararg args: Any?): Any? {
            // Any throwable from lookup, the cache or invoke is caught here.
            try {
                // The integer cacheKey identifies the method. Each call site passes a fixed key,
                // so lookup runs only on that key's first miss.
                var method = HiddenClassLoader.methodCache.get(cacheKey)
                if (method == null) {
                    method = lookup()
                    HiddenClassLoader.methodCache.put(cacheKey, method)
                }
                // The null receiver means the target must be a static method. Arguments are spread
                // in the order the caller gave them.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the original exception. A throwable without a
                // cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Decodes a string from the char table: optional per-char mapping, rotation, reversal and shift.
        private fun decodeChars(source: String?, reverse: Boolean, params: IntArray): String {
            // A null source skips the per-character stage entirely.
            val bytes = source?.toByteArray(charset(""))
            val holder = IndexHolder()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = callHidden(982032542, {
                        (HiddenClassLoader.loadClass(
                            View.combineMeasuredStates(0, 0) + 1213,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 76,
                            Color.blue(0).toChar()
                        ) as Class<*>).getMethod(decodeMethodName(0, 0, 2), Integer.TYPE)
                    }, table[i].code) as Char
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies length chars beginning at start, so start + length must fit inside the mapped
            // table or arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                holder.index = 0
                // The first character is mapped against the zero character. Each later one is
                // mapped against the character just decoded, which chains every output to its
                // predecessor.
                var previous = '\u0000'
                while (holder.index < length) {
                    val index = holder.index
                    // A source byte equal to 1 selects one reflected two-int method, and any other
                    // value selects a different one. Both receive the current char and the
                    // previous decoded char.
                    if (bytes[index].toInt() == 1) {
                        decoded[index] = callHidden(-1736198367, {
                            (HiddenClassLoader.loadClass(
                                2946 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                37 - TextUtils.indexOf("", '0', 0, 0),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                            ) as Class<*>).getMethod(decodeMethodName(0, 0, 1), Integer.TYPE, Integer.TYPE)
                        }, chars[index].code, previous.code) as Char
                    } else {
                        decoded[index] = callHidden(214171600, {
                            (HiddenClassLoader.loadClass(
                                TextUtils.lastIndexOf("", '0') + 59,
                                46 - Color.red(0),
                                (12587 - View.MeasureSpec.getMode(0)).toChar()
                            ) as Class<*>).getMethod("", Integer.TYPE, Integer.TYPE)
                        }, chars[index].code, previous.code) as Char
                    }
                    previous = decoded[holder.index]
                    // This reflected call receives the holder twice, and nothing else in this loop
                    // changes holder.index. The loop depends on it to advance the index and
                    // terminate.
                    callHidden(-1749183908, {
                        (HiddenClassLoader.loadClass(
                            2205 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            KeyEvent.keyCodeFromString("") + 28,
                            ExpandableListView.getPackedPositionType(0L).toChar()
                        ) as Class<*>).getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                    }, holder, holder)
                }
                chars = decoded
            }
            // Rotates left by rotation places. For length 5 and rotation 2, "abcde" becomes
            // "cdeab": "ab" moves to the end and "cde" moves to the front. rotation must not
            // exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - rotation, rotation)
                System.arraycopy(copy, rotation, chars, 0, length - rotation)
            }
            // Writes characters back to front. Continuing the example, "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    reversed[holder.index] = chars[length - holder.index - 1]
                    holder.index++
                }
                chars = reversed
            }
            // Subtracts params[2], the same value as shift, from each char code. With shift 1, 'b'
            // becomes 'a'.
            if (shift > 0) {
                holder.index = 0
                while (holder.index < length) {
                    chars[holder.index] = chars[holder.index] - params[2]
                    holder.index++
                }
            }
            return String(chars)
        }

        // Decodes a string from the byte or short table, each char derived from the previous one.
        private fun decodeShifted(seed: Short, lengthParam: Int, mask: Byte, offset: Int, appendParam: Int): String {
            val state = ShiftState()
            val builder = StringBuilder()
            var count = callHidden(-1088808784, {
                (HiddenClassLoader.loadClass(
                    (ViewConfiguration.getEdgeSlop() shr 16) + 1151,
                    62 - AudioTrack.getMinVolume().compareTo(0f),
                    (15668 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                ) as Class<*>).getMethod(decodeMethodName(0, 0, 0x28), Integer.TYPE, Integer.TYPE)
            }, lengthParam, lengthKey) as Int
            val fromTable = count == -1
            if (fromTable) {
                var table = byteTable
                if (table != null) {
                    val mapped = ByteArray(table.size)
                    for (i in table.indices) {
                        // Builds a mapped copy through a reflected single-int method. This copy
                        // only decides which branch runs next, because the read below goes to
                        // byteTable directly.
                        mapped[i] = callHidden(-420608873, {
                            (HiddenClassLoader.loadClass(
                                2837 - TextUtils.lastIndexOf("", '0'),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 27,
                                (12530 - AudioTrack.getMaxVolume().compareTo(0f)).toChar()
                            ) as Class<*>).getMethod(decodeMethodName(0, 0, 0x2d), Integer.TYPE)
                        }, table[i].toInt()) as Byte
                    }
                    table = mapped
                }
                // Reads the count from byteTable at an index a reflected call derives from offset,
                // or from shortTable at offset plus the decoded offsetKey. The value is XORed with
                // XOR_KEY, added to the decoded lengthKey and truncated to a byte or short, so a
                // table-read count can be negative.
                count = if (table != null) {
                    val index = callHidden(-1088808784, {
                        (HiddenClassLoader.loadClass(
                            KeyEvent.keyCodeFromString("") + 1151,
                            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 61,
                            (15668 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>).getMethod(decodeMethodName(0, 0, 0x28), Integer.TYPE, Integer.TYPE)
                    }, offset, offsetKey) as Int
                    ((byteTable!![index].toLong() xor XOR_KEY).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![offset + (offsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt()
                        .toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            if (count > 0) {
                // Sets the read position for the loop, which walks downward through count - 1
                // entries. For offset 10, count 4, decoded offsetKey k and no table count, reading
                // starts at 12 + k and visits 12 + k, 11 + k and 10 + k.
                state.position = offset + count - 2 + (offsetKey.toLong() xor XOR_KEY).toInt() + (if (fromTable) 1 else 0)
                val appended = callHidden(-773666553, {
                    (HiddenClassLoader.loadClass(
                        ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 2918,
                        SystemClock.uptimeMillis().compareTo(0L) + 28,
                        (31083 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                    ) as Class<*>).getMethod(
                        decodeMethodName(0, 0, 0x2c),
                        Any::class.java,
                        Integer.TYPE,
                        Integer.TYPE,
                        Any::class.java
                    )
                }, state, appendParam, appendKey, builder) as StringBuilder
                // The reflected call returns a StringBuilder. state.current is appended to it and
                // becomes the base for the next character.
                appended.append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val mapped = ByteArray(table.size)
                    for (i in table.indices) {
                        // This XORed copy only sets fromBytes. The loop below reads byteTable
                        // itself and applies the XOR again per entry.
                        mapped[i] = (table[i].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = mapped
                }
                val fromBytes = table != null
                state.count = 1
                // Starts counting at 1 because one character was already appended, so count - 1
                // more are added here.
                while (state.count < count) {
                    if (!fromBytes) {
                        val value = (shortTable!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                        // The table value plus seed is truncated to a short, XORed with mask, then
                        // added to the previous char code. For example, previous 'A' (65) with a
                        // combined value of 3 gives 68, 'D'.
                        state.current = (state.previous.code + ((value + seed).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (byteTable!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                        // Byte variant of the same rule. Truncation happens before the XOR, so a
                        // value of 127 plus a seed of 1 becomes -128. The mask byte is
                        // sign-extended when it widens to Int.
                        state.current = (state.previous.code + ((value + seed).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count = state.count + 1
                }
            }
            return builder.toString()
        }

        // Decodes the name of a hidden method from the name table.
        private fun decodeMethodName(first: Int, second: Int, seed: Byte): String {
            val length = second * 3 + 1
            val table = nameTable
            var index = 4 - first * 3
            var value = seed + 65
            val out = ByteArray(length)
            var position = 0
            // With no table, the starting value becomes index minus value and the index moves up
            // one.
            if (table == null) {
                value = index + -value
                index++
            }
            while (true) {
                val next = position + 1
                out[position] = value.toByte()
                if (next == length) {
                    // The deprecated hibyte constructor with hibyte 0 maps each byte to the char
                    // with the same low 8 bits, so negative bytes become chars 128 to 255.
                    return java.lang.String(out, 0).toString()
                }
                value += -table!![index]
                index++
                position = next
            }
        }
    }

}
