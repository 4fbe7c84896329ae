/*
 * Runs three checks against strings decoded at run time: the app's installer package name, whether
 * a file path exists, and the SSID of the current Wi-Fi connection. cancel runs them in that order
 * and returns true as soon as the installer or file check passes; otherwise it falls through to
 * the SSID check. All checks share static counters in the companion object, each updated by adding
 * a constant modulo 128, and the parity of those counters picks some branches. Each compared
 * string, and the name of the system service, comes from decrypt, which turns int arrays into
 * chars with helper methods looked up by reflection and cached.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.io.File
import java.lang.reflect.Method

/**
 * Keeps the Context so that the installer and Wi-Fi checks can reach the package manager and
 * system services.
 */
class NoMediaInAnalysisException(private val context: Context) {

    /**
     * Returns true when the installer matches or the file exists, and returns the SSID result
     * otherwise. For example, if the installer differs and the file is missing, an odd afterFile
     * makes the result whatever checkWifiSsid returns.
     */
    fun cancel(): Boolean {
        val start = verticalPosition + 111
        seed = start % 128
        // The installer check comes first, so the file and Wi-Fi checks run only when it fails.
        val installed = hasInstaller(context)
        if (!installed) {
            val afterInstaller = verticalPosition + 9
            seed = afterInstaller % 128
            if (!fileExists()) {
                val afterFile = verticalPosition + 11
                seed = afterFile % 128
                // When afterFile is even, the SSID check still runs, but its result is discarded
                // because the branch ends in an exception that cancel does not catch.
                if (afterFile % 2 == 0) {
                    checkWifiSsid(context)
                    throw NullPointerException()
                }
                if (!checkWifiSsid(context)) {
                    return false
                }
            }
        }
        // The shared counters are updated on every path that reaches true, including an early
        // installer match.
        val end = seed + 69
        verticalPosition = end % 128
        return true
    }

    /**
     * Compares the SSID of the current connection with a decoded string and returns false instead
     * of propagating errors from inside runCatching, unless the counter parity after a failure is
     * odd.
     */
    private fun checkWifiSsid(context: Context): Boolean {
        val start = seed + 119
        verticalPosition = start % 128
        // The variant depends on counter parity, for example seed 1 gives start 120, which is
        // even, so variant 88. Both branches decode the same service-name array and differ only in
        // the length argument passed to decrypt.
        val variant = if (start % 2 != 0) 63 else 88
        val result = runCatching {
            val systemService: Any?
            if (variant != 63) {
                val out = arrayOfNulls<Any>(1)
                decrypt(intArrayOf(-2029185060, 1081425), TextUtils.getCapsMode("", 0, 0) + 4, out)
                systemService = context.getSystemService((out[0] as String).intern())
            } else {
                val out = arrayOfNulls<Any>(1)
                decrypt(intArrayOf(-2029185060, 1081425), TextUtils.getCapsMode("", 0, 0) * 2, out)
                systemService = context.getSystemService((out[0] as String).intern())
            }
            // The safe cast yields null if the service is missing or of another type, which leads
            // to a null info and then a null ssid.
            val manager = systemService as? WifiManager
            val info: WifiInfo? = if (manager == null) {
                null
            } else {
                val step = seed + 69
                verticalPosition = step % 128
                if (step % 2 != 0) {
                    manager.connectionInfo
                    throw NullPointerException()
                }
                manager.connectionInfo
            }
            val ssid = info?.ssid
            val out = arrayOfNulls<Any>(1)
            decrypt(
                intArrayOf(1460116905, 1274411076, -1206011861, 1191250341, 1460292151, 610187148),
                10 - TextUtils.getOffsetAfter("", 0),
                out
            )
            // A null ssid never equals the decoded string, so a missing manager or connection
            // makes the check false rather than throwing.
            ssid == (out[0] as String).intern()
        }
        // Any exception inside the block, including a failed cast of the decoded value, ends up
        // here.
        if (result.isFailure) {
            val step = seed + 119
            verticalPosition = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        return result.getOrThrow()
    }

    companion object {

        // Call counters; their parity steers some branches.
        private var batchSeedA = 0

        private var batchSeedB = 1

        private var verticalPosition = 0

        private var seed = 1

        /**
         * Source values for the 18 round keys: decrypt uses entries 0 to 15 for the rounds and
         * entries 16 and 17 for the final whitening of each block.
         */
        private var keys = intArrayOf(-1478056463, 395948448, -1076743962, -182477787, 31650054, -595238783,
                -811415332, -1679516119, 777041904, 618661074, 240869350, 1366135751,
                551391890, 740659890, -1775863545, -1470680088, 2016245432, 1720051139)

        /**
         * getInstallerPackageName can return null, which compares unequal to the decoded string,
         * so an app with no recorded installer yields false.
         */
        private fun hasInstaller(context: Context): Boolean {
            val start = seed + 107
            verticalPosition = start % 128
            val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
            val out = arrayOfNulls<Any>(1)
            decrypt(
                intArrayOf(-1800246811, 262454008, -1917341883, 2121163040, 828027081, -902747796, 347509358,
                        -421598664, -1610353141, -1604436121, -1144089557, -1083647459, -2119939771, -590616871,
                        187699476, 1390944808, -382736493, 819973479),
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 33,
                out
            )
            val selected = installerPackageName == (out[0] as String).intern()
            val end = seed + 103
            verticalPosition = end % 128
            return selected
        }

        /**
         * Builds a File from the decoded path and reports whether it exists. When the counter step
         * is even, it throws instead, and that exception propagates through cancel.
         */
        private fun fileExists(): Boolean {
            val out = arrayOfNulls<Any>(1)
            decrypt(
                intArrayOf(-145252229, 735798309, -1648259649, -13797758, -1954578051, 997810742, 366853119,
                        644856159, 396922342, -2051050623, 314827287, -145889280, 801377323, 1524184675),
                SystemClock.elapsedRealtime().compareTo(0L) + 27,
                out
            )
            val path = (out[0] as String).intern()
            val exists = File(path).exists()
            val step = verticalPosition + 7
            seed = step % 128
            if (step % 2 != 0) {
                return exists
            }
            throw ArithmeticException("/ by zero")
        }

        // Decodes an encoded string block by block with a 16-round Feistel scheme.
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            // The state object carries the two block halves and the running block index between
            // this loop and the reflected helpers, which receive it as an argument.
            val state = BlockState()
            val block = CharArray(4)
            // Every two input ints produce four chars, so the buffer holds twice as many chars as
            // there are ints. The caller's length argument then trims the padding.
            val chars = CharArray(data.size * 2)

            var converted = keys
            val firstStep = batchSeedB + 27
            batchSeedA = firstStep % 128
            val firstPass = IntArray(converted.size)
            for (i in converted.indices) {
                firstPass[i] = try {
                    // Each reflected method is cached under a fixed int key, so resolveClass and
                    // getMethod run only on the first miss.
                    var method = ReflectionCache.cache[-1489075421]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            266 - TextUtils.lastIndexOf("", '0'),
                            (TextUtils.getOffsetAfter("", 0) + 4923).toChar(),
                            36 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>).getMethod("y", Int::class.javaPrimitiveType)
                        ReflectionCache.cache.put(-1489075421, method)
                    }
                    (method as Method).invoke(null, converted[i]) as Int
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the invoked method, so the cause is
                    // rethrown to surface the callee's own exception.
                    throw e.cause ?: e
                }
            }
            converted = firstPass

            val roundKeys = IntArray(converted.size)
            val secondPass = IntArray(keys.size)
            for (i in keys.indices) {
                val step = batchSeedA + 59
                batchSeedB = step % 128
                secondPass[i] = try {
                    var method = ReflectionCache.cache[-1489075421]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            266 - TextUtils.indexOf("", '0', 0),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 4923).toChar(),
                            37 - Color.blue(0)
                        ) as Class<*>).getMethod("y", Int::class.javaPrimitiveType)
                        ReflectionCache.cache.put(-1489075421, method)
                    }
                    (method as Method).invoke(null, keys[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The round keys are copied from the second pass over keys, which uses the same cached
            // method as the first pass.
            System.arraycopy(secondPass, 0, roundKeys, 0, roundKeys.size)

            state.index = 0
            // The loop reads two ints per block and does not advance state.index itself. The index
            // changes only through the reflected call at the end of each block.
            while (state.index < data.size) {
                val index = state.index
                val word = data[index]
                // Each int is split into its high and low 16 bits as chars, and those chars are
                // rejoined into 32-bit left and right halves.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockState.permuteKeys(roundKeys)
                // In each round, the left half is XORed with that round's key and passed through
                // roundFunction. The reflected result becomes the new right half, and the old
                // right half moves to the left.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.roundFunction(state.left)
                    val next = try {
                        var method = ReflectionCache.cache[-1456527497]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 229,
                                Color.green(0).toChar(),
                                38 - android.os.Process.getElapsedCpuTime().compareTo(0L)
                            ) as Class<*>).getMethod(
                                "w",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.cache.put(-1456527497, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds, the halves are swapped and XORed with the last two keys, so
                // that key 16 lands on the right half and key 17 on the left.
                val outRight = left xor roundKeys[16]
                state.right = outRight
                val outLeft = right xor roundKeys[17]
                state.left = outLeft
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                // The keys are permuted both before and after each block, so later blocks see a
                // different key order.
                BlockState.permuteKeys(roundKeys)
                val position = state.index
                // The block's four chars are written at twice the int index, which matches two
                // ints per block.
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                try {
                    var method = ReflectionCache.cache[-1712713066]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 304,
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 34
                        ) as Class<*>).getMethod("v", Any::class.java, Any::class.java)
                        ReflectionCache.cache.put(-1712713066, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so a length beyond the buffer size would
            // throw.
            out[0] = String(chars, 0, length)
        }
    }
}
