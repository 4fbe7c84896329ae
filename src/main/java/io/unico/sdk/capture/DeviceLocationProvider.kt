/*
 * Reads the device's last known location from LocationManager, reverse-geocodes it to one address
 * with Geocoder, and combines both into a LocationInfo, returning null if anything throws. The
 * provider name passed to LocationManager is built at runtime by the companion's decode routine.
 * That routine shifts each character, maps it through a reflectively loaded method cached in
 * MethodLoader.cache, and advances a shared CharDecodeState through a second reflected method. It
 * can then rotate and reverse the characters. decodeName supplies the mapper's method name.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.LocationManager
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class DeviceLocationProvider(
    private val locationManager: LocationManager,
    private val geocoder: Geocoder,
) : LocationProvider {
    override suspend fun getLocation(): LocationInfo? =
        try {
            // One-element array used as an out parameter; decode writes the provider name into
            // slot 0.
            val provider = arrayOfNulls<Any>(1)
            decode(
                (ViewConfiguration.getEdgeSlop() shr 16) + 289,
                "",
                true,
                ExpandableListView.getPackedPositionChild(0L) + 3,
                7 - ((Process.getThreadPriority(0) + 20) shr 6),
                provider,
            )
            // The string from decode is interned before being passed as the provider name.
            val lastLocation =
                locationManager.getLastKnownLocation((provider[0] as String).intern())
            // With no last location the geocoder is still queried at 0.0, 0.0, but every
            // LocationInfo field read from lastLocation stays null.
            val latitude = lastLocation?.latitude ?: 0.0
            val longitude = lastLocation?.longitude ?: 0.0
            // Only one result is requested, and firstOrNull yields null for an empty or null list,
            // so every address field then becomes null.
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)?.firstOrNull()

            LocationInfo(
                address = addresses?.getAddressLine(0),
                altitude = lastLocation?.altitude,
                city = addresses?.subAdminArea,
                country = addresses?.countryName,
                latitude = lastLocation?.latitude,
                longitude = lastLocation?.longitude,
                postalCode = addresses?.postalCode,
                accuracy = lastLocation?.accuracy?.toDouble(),
                state = addresses?.adminArea,
            )
        } catch (ex: Exception) {
            // Any Exception from decoding, location lookup or geocoding collapses into a null
            // result.
            null
        }

    private companion object {
        private const val DECODE_KEY = -1693364105
        private val nameTable: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string; each character is mapped and the index advanced through reflected helpers.
        private fun decode(
            offset: Int,
            encoded: String,
            reverse: Boolean,
            rotation: Int,
            length: Int,
            out: Array<Any?>,
        ) {
            val chars = encoded.toCharArray()
            // The loop body never increments state.index; progress depends entirely on the
            // reflected stepper mutating this shared state.
            val state = CharDecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = chars[position]
                // Adding offset to the char code and converting with toChar wraps modulo 65536.
                val shifted = (offset + state.current.code).toChar()
                result[position] = shifted
                val cache = MethodLoader.cache
                try {
                    // The reflected method is looked up once per integer key and reused from the
                    // shared cache afterward.
                    var mapper = cache[1734737886] as Method?
                    if (mapper == null) {
                        val owner = MethodLoader.loadClass(
                            1359 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 51,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        mapper = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[1734737886] = mapper
                    }
                    // The provisional shifted character is replaced by the mapper's output,
                    // computed from its code and DECODE_KEY.
                    result[position] = mapper!!.invoke(null, shifted.code, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown errors, so the underlying cause is rethrown when
                    // present.
                    throw e.cause ?: e
                }
                try {
                    var stepper = cache[2129394492] as Method?
                    if (stepper == null) {
                        stepper = (
                            MethodLoader.loadClass(
                                TextUtils.indexOf("", '0', 0, 0) + 3226,
                                KeyEvent.getModifierMetaStateMask().toByte() + 37,
                                ((ViewConfiguration.getLongPressTimeout() shr 16) + 28787).toChar(),
                            ) as Class<*>
                        ).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = stepper
                    }
                    // The same state object is passed for both parameters; this call is what moves
                    // the loop forward.
                    stepper!!.invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Left-rotates by rotation: for length 5, rotation 2, "abcde" becomes "cdeab"
            // (copy[0..2) goes to the tail, copy[2..5) to the front); rotation must not exceed
            // length.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = result[length - position - 1]
                    try {
                        val cache = MethodLoader.cache
                        // Same cache key as the first loop, so the stepper found there is reused
                        // here.
                        var stepper = cache[2129394492] as Method?
                        if (stepper == null) {
                            stepper = (
                                MethodLoader.loadClass(
                                    3225 - View.MeasureSpec.getSize(0),
                                    36 - Drawable.resolveOpacity(0, 0),
                                    AndroidCharacter.getMirror('0') + 28739,
                                ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                            cache[2129394492] = stepper
                        }
                        stepper!!.invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The reversed copy replaces result, so the rotation, if any, happens before the
                // reversal.
                result = reversed
            }
            out[0] = String(result)
        }

        // Builds a short name from the byte table, each byte being the delta to the previous character.
        private fun decodeName(seed: Short, lengthSeed: Int, valueSeed: Int, out: Array<Any?>) {
            val table = nameTable
            // With all seeds 0, index starts at 4, length is 1 and the first value is 122.
            var index = seed * 2 + 4
            val length = 1 - lengthSeed * 2
            var value = 122 - valueSeed * 2
            val bytes = ByteArray(length)
            // A non-null table skips this adjustment.
            if (table == null) {
                value += index
                index++
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                position++
                if (position == length) {
                    // ISO-8859-1 turns each byte into exactly one character.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![index]
                index++
            }
        }
    }
}
