/*
 * Reads the device's last known location and turns it into a LocationInfo with coordinates,
 * altitude, accuracy and geocoded address fields. fetchLocation first stores the coordinates in
 * latitude and longitude, and then the address helpers each call fetchAddress, which queries the
 * geocoder with those stored fields. The helpers must therefore run after that assignment, and
 * each one makes its own geocoder request. The provider name handed to the location manager comes
 * from decodeString, which runs encodedChars through methods found by reflection and cached in
 * ReflectionRegistry.methodCache. decodeName builds those method names from nameBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.collections.listOf
import java.lang.reflect.Method

class GeocoderLocationProvider(
    private val locationManager: LocationManager,
    private val geocoder: Geocoder,
) : LocationProvider {

    /**
     * Shared with fetchAddress, which reads it instead of taking coordinates as parameters; it
     * keeps the value from the previous call until fetchLocation overwrites it.
     */
    private var latitude: Double = 0.0

    private var longitude: Double = 0.0


    override suspend fun fetchLocation(): LocationInfo? =
        try {
            val lastKnownLocation: Location? =
                locationManager.getLastKnownLocation(
                    decodeString(
                        (59148 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        8 - Process.getElapsedCpuTime().compareTo(0L),
                        ViewConfiguration.getFadingEdgeLength() shr 16,
                    ).intern(),
                )
            // With no last known location, both fields fall back to 0.0, so the geocoder is still
            // queried at (0.0, 0.0) while the coordinate fields of the result stay null.
            latitude = lastKnownLocation?.latitude ?: 0.0
            longitude = lastKnownLocation?.longitude ?: 0.0
            // Constructor arguments are evaluated in order, so each address helper below sees the
            // coordinates just stored, not those from an earlier call.
            LocationInfo(

                lastKnownLocation?.latitude,
                lastKnownLocation?.longitude,
                lastKnownLocation?.altitude,
                lastKnownLocation?.accuracy?.toDouble(),

                this.fetchSubAdminArea(),

                this.fetchAdminAreaOrNull(),

                this.fetchCountryName(),

                this.fetchPostalCode(),

                this.fetchAddressLine(),

                "",

                "",
            )
        } catch (e: Exception) {
            // Any Exception ends in null rather than a partial result, for example a
            // SecurityException from getLastKnownLocation without location permission or an
            // IOException from the geocoder.
            null
        }

    /**
     * Asks for at most one match; a null or empty result list gives null, and each caller then
     * yields a null field.
     */
    private fun fetchAddress(): Address? =
        geocoder.getFromLocation(latitude, longitude, 1)?.let { it.firstOrNull() }

    private fun fetchSubAdminArea(): String? =
        this.fetchAddress()?.subAdminArea

    private fun fetchAdminArea(): String? =
        this.fetchAddress()?.adminArea

    private fun fetchAdminAreaOrNull(): String? =
        this.fetchAdminArea()

    private fun fetchPostalCode(): String? =
        this.fetchAddress()?.postalCode

    private fun fetchAddressLine(): String? =
        this.fetchAddress()?.getAddressLine(0)

    private fun fetchCountryName(): String? =
        this.fetchAddress()?.countryName

    companion object {
        private val nameBytes = byteArrayOf()

        private val encodedChars = charArrayOf()

        private const val DECODE_SEED = -7806426511260255330L

        // Decodes [length] chars of [encodedChars] from [offset] through helper methods resolved by reflection.
        private fun decodeString(key: Char, length: Int, offset: Int): String {
            val cursor = DecodeCursor()
            // Holds one intermediate value per output position; the second loop turns these into
            // chars only after all of them are computed.
            val values = LongArray(length)
            cursor.position = 0
            try {
                while (cursor.position < length) {
                    val index = cursor.position
                    // Requires offset + length to be no larger than encodedChars.size; otherwise
                    // the out-of-bounds error is rethrown by the catch below.
                    val encoded = encodedChars[offset + index]
                    val methodCache = ReflectionRegistry.methodCache
                    // The reflected method is looked up only when the cache has no entry for this
                    // key, so later characters and later calls reuse it.
                    var charToLong = methodCache[-227177655]
                    if (charToLong == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionRegistry.loadClass(
                            TextUtils.indexOf("", "", 0) + 944,
                            58 - ImageFormat.getBitsPerPixel(0),
                            (48347 - packedPosition.compareTo(0L)).toChar(),
                        ) as Class<*>
                        val count = (nameBytes[2] + 1).toByte()
                        val start = nameBytes.size.toByte()
                        charToLong = owner.getMethod(
                            decodeName(count.toInt(), start, (start - 4).toByte()),
                            Int::class.javaPrimitiveType,
                        )
                        methodCache[-227177655] = charToLong
                    }
                    // A null receiver means a static method is invoked, and its boxed result is
                    // cast back to Long.
                    val encodedValue = (charToLong as Method).invoke(null, encoded.code) as Long

                    var mix = methodCache[1361024280]
                    if (mix == null) {
                        val owner = ReflectionRegistry.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 3128,
                            Color.alpha(0) + 28,
                            (-1 - MotionEvent.axisFromString("")).toChar(),
                        ) as Class<*>
                        val count = (nameBytes[2] + 1).toByte()
                        val longType = Long::class.javaPrimitiveType
                        mix = owner.getMethod(
                            decodeName(count.toInt(), count, count),
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType,
                        )
                        methodCache[1361024280] = mix
                    }
                    // Each value depends on the converted character, the current cursor position,
                    // DECODE_SEED and the key's char code.
                    values[index] = (mix as Method).invoke(
                        null,
                        encodedValue,
                        cursor.position.toLong(),
                        DECODE_SEED,
                        key.code,
                    ) as Long

                    // Moves the cursor on to the next position.
                    var advance = methodCache[1381282073]
                    if (advance == null) {
                        val owner = ReflectionRegistry.loadClass(
                            2535 - ((Process.getThreadPriority(0) + 20) shr 6),
                            27 - Gravity.getAbsoluteGravity(0, 0),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        ) as Class<*>
                        val count = (nameBytes[2] + 1).toByte()
                        val start = (count + 3).toByte()
                        advance = owner.getMethod(
                            decodeName(count.toInt(), start, (start - 3).toByte()),
                            Any::class.java,
                            Any::class.java,
                        )
                        methodCache[1381282073] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }

                val chars = CharArray(length)
                // Reset because the first loop leaves position at length; this loop relies on the
                // same advance method to reach length.
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    // Narrowing to Int and then Char keeps the low 16 bits, so a value of 65
                    // becomes 'A'.
                    chars[index] = values[index].toInt().toChar()
                    val methodCache = ReflectionRegistry.methodCache
                    var advance = methodCache[1381282073]
                    if (advance == null) {
                        val owner = ReflectionRegistry.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2535,
                            ImageFormat.getBitsPerPixel(0) + 28,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        ) as Class<*>
                        val count = (nameBytes[2] + 1).toByte()
                        val start = (count + 3).toByte()
                        advance = owner.getMethod(
                            decodeName(count.toInt(), start, (start - 3).toByte()),
                            Any::class.java,
                            Any::class.java,
                        )
                        methodCache[1381282073] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                return String(chars)
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException; rethrowing its cause
                // surfaces the original exception.
                throw e.cause ?: e
            }
        }

        // Builds a member name from the differences stored in [nameBytes].
        private fun decodeName(count: Int, start: Byte, offset: Byte): String {
            // Each offset step skips four bytes past a four-byte base, so offset 2 starts reading
            // at index 12.
            var index = offset * 4 + 4
            // count 3 gives a 7-character name.
            val length = count * 2 + 1
            // The first character is start above 97, and each following one subtracts the next
            // nameBytes entry from the previous value. For count 1, start 0 and offset 0, the name
            // is 97, then 97 - nameBytes[4], then that minus nameBytes[5].
            var value = start + 97
            val result = ByteArray(length)
            var position = 0
            while (true) {
                result[position] = value.toByte()
                if (position == length - 1) {
                    // Masking with 0xFF maps negative bytes to 128..255 before they become chars.
                    return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                }
                position++
                value -= nameBytes[index]
                index++
            }
        }
    }
}
