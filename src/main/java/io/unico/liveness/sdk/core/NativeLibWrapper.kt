package io.unico.liveness.sdk.core

import android.content.res.AssetManager
import android.os.Build
import android.util.Base64

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm

import io.unico.internal.CipherState
import io.unico.internal.KeyExtractor
import io.unico.internal.TokenVerifier
import io.unico.internal.ReflectionCache
import io.unico.internal.SignatureData

import java.io.File
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

import org.tensorflow.lite.Interpreter

internal object NativeLibWrapper {

    // Table for decoding reflective method names; empty, so each decoded name is one character long
    private val nameTable: ByteArray? = byteArrayOf()

    private const val CIPHER_KEY: Int = 281096157

    @JvmStatic
    fun loadLibrary(): Unit = run {
        System.loadLibrary("oz_native")
    }

    // Native entry points; their names are bound by the native library
    private external fun cancel(data: ByteArray, flag: Int): ByteArray
    private external fun setX(data: ByteArray, flag: Int): ByteArray
    private external fun setY(
        sha256pubKeyDigest: ByteArray,
        apiToken: ByteArray,
        signature: ByteArray
    ): Boolean

    private external fun setMaxEms(): String
    private external fun setZ(path: String): Boolean
    private external fun t_(assets: AssetManager, model: String): Interpreter

    external fun copyPlane(
        src: ByteArray, srcX: Int, srcY: Int, srcStride: Int,
        dst: ByteBuffer, dstX: Int, dstY: Int, dstStride: Int, pixelStride: Int): Boolean

    external fun putPairsSwapped(
        dst: ByteBuffer, dstOffset: Int,
        src: ByteArray, srcOffset: Int, pairCount: Int): Boolean

    external fun extractPlaneCropped(
        src: ByteBuffer, x: Int, y: Int, w: Int, h: Int, srcStride: Int, step: Int,
        dst: ByteArray, dstStride: Int, dstX: Int, dstY: Int): Boolean

    external fun sampleNV12(
        uvOut: ByteArray, yOut: ByteArray,
        srcStride: Int, dstW: Int, invScale: Int): Boolean

    external fun jws(
        jwt: String
    ): String

    // The names callers use for the native calls: oz_native must be loaded first (initialize).
    fun initialize(): Unit = loadLibrary()

    // Stored values (connections in preferences) are encrypted forward and decrypted inverse.
    fun encrypt(bytes: ByteArray): ByteArray = transformForward(bytes)

    fun decrypt(bytes: ByteArray): ByteArray = transformInverse(bytes)

    // What goes to the server (events) and comes back from it (results) takes the other cipher.
    fun dispatchDisplayHint(bytes: ByteArray): ByteArray = setX(bytes, flag = 0)

    fun left(value: ByteArray): ByteArray = transformFromBytes(value)

    // Signs a payload (JWS) with the key of the native library.
    fun sign(payload: String): String = jws(payload)

    // Checks a licence token against its public key; throws when it does not verify.
    fun verifySignature(token: String, publicKey: String?): Unit = verifyToken(token, publicKey)

    fun transformForward(bytes: ByteArray): ByteArray = cancel(bytes, flag = 0)

    fun transformInverse(bytes: ByteArray): ByteArray = cancel(bytes, flag = 1)

    fun verifyQuality(verification: SignatureData): Boolean {
        return setY(
            verification.digest().toByteArray(),
            verification.apiToken().toByteArray(),
            verification.signature().toByteArray()
        )
    }

    fun loadInterpreter(model: String): Interpreter {
        return loadModel(model)
    }

    private fun loadModel(model: String): Interpreter {
        return t_(OzLivenessSDK.requireContext.assets, model)
    }
 
    fun transformFromBytes(input: ByteArray): ByteArray {
        return setX(input, flag = 1)
    }

    fun checkFile(file: File): Boolean {
        return setZ(path = file.absolutePath)
    }

    fun verifyToken(jwtToken: String, token: String?) {
        var publicKeyString = token?.let { KeyExtractor.extractPublicKey(it) }
        if (publicKeyString == null) {
            publicKeyString = setMaxEms()
        }

        val decoded = Base64.decode(publicKeyString, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(decoded)
        val keyFactory = KeyFactory.getInstance(decodeString(true, 3, "", 84, 3).intern())
        val publicKey = keyFactory.generatePublic(keySpec)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the JWT verifier
            val algorithm = Algorithm.RSA256(publicKey as RSAPublicKey, null)
            val verifier = JWT.require(algorithm).ignoreIssuedAt().build()

            // Verify the JWT token
            verifier.verify(jwtToken)
        } else {
            TokenVerifier.verify(jwtToken, publicKey as RSAPublicKey)
        }
    }

    // Decodes an encoded string: shifts each char, passes it through a reflectively loaded cipher,
    // then optionally rotates and reverses the result
    private fun decodeString(reverse: Boolean, shift: Int, encoded: String, offset: Int, length: Int): String {
        val source = encoded.toCharArray()
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.current = source[index]
            result[index] = (offset + state.current.code).toChar()
            result[index] = transformChar(result[index])
            advance(state)
        }
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                advance(state)
            }
            result = reversed
        }
        return String(result)
    }

    // Moves the cipher state to the next position through a reflectively loaded helper
    private fun advance(state: CipherState) {
        try {
            val methods = ReflectionCache.methods
            var method = methods[2117455044]
            if (method == null) {
                val helper = ReflectionCache.loadClass(2424, 0.toChar(), 34) as Class<*>
                method = helper.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                methods[2117455044] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Maps one char through a reflectively loaded cipher helper
    private fun transformChar(value: Char): Char {
        try {
            val methods = ReflectionCache.methods
            var method = methods[-682669314]
            if (method == null) {
                val helper = ReflectionCache.loadClass(2805, 48000.toChar(), 25) as Class<*>
                method = helper.getMethod(decodeName(0, 0, 0), Int::class.java, Int::class.java)
                methods[-682669314] = method
            }
            return (method as Method).invoke(null, value.code, CIPHER_KEY) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes a reflective method name from the name table
    private fun decodeName(start: Int, length: Int, seed: Int): String {
        var index = 4 - start * 2
        val table = nameTable
        val size = 1 - length * 3
        var value = 122 - seed * 55
        val out = ByteArray(size)
        val last = size - 1
        var position = 0
        if (table == null) {
            value = index - last
            index++
        }
        while (true) {
            out[position] = value.toByte()
            if (position == last) {
                // Each byte becomes the low half of a char
                return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
            }
            position++
            value -= table!![index]
            index++
        }
    }
}
