/*
 * Attaches an access token to each outgoing OkHttp request, first refreshing it through the
 * forensics service when the cached token is near expiry and the request lacks a marker header.
 * The refreshed token replaces the cachedToken field, so later requests reuse it. Header text
 * comes from decode, which rebuilds characters through reflectively found methods cached in
 * ReflectionCache.
 */
package io.unico.internal

import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

internal class TokenInterceptor(
  private val service: ForensicsApi,
  private var cachedToken: AuthToken,
) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    // runBlocking holds the OkHttp thread until the refresh returns; a failing refresh propagates
    // out of intercept and the request is not sent.
    if (chain.request().headers.lacksMarker() && isValid(cachedToken)) runBlocking(Dispatchers.IO) {
      with(service.refreshToken(cachedToken.accessToken, RefreshRequest())) {
        // A null access token in the response keeps the previous one, so the header below always
        // gets a value.
        cachedToken = AuthToken(accessToken ?: cachedToken.accessToken, expireToken, expireDate?.toLong())
      }
    }
    return chain.proceed(
      chain.request().newBuilder().header(
        decode("", 0).intern(),
        cachedToken.accessToken,
      ).build(),
    )
  }

  private fun isValid(structure: AuthToken?): Boolean {
    val expiresAt = structure?.expiresIn
    val token = structure?.refreshToken
    // True when a refresh token exists and expiresIn is at most 5000 seconds away or already past;
    // e.g. 4000 s ahead triggers a refresh, 6000 s does not.
    return token != null && expiresAt != null && expiresAt - System.currentTimeMillis() / 1000 <= 5000
  }

  /**
   * Searches the whole rendered header text, so the marker can match a name or a value.
   */
  private fun Headers.lacksMarker(): Boolean = !toString()
    .contains(decode("", 0).intern())

  private companion object {
    private const val KEY_SEED = 520580683279735061L
    private val NAME_TABLE: ByteArray = byteArrayOf()

    // Decodes an obfuscated string; the per-character steps are looked up reflectively and cached.
    private fun decode(encoded: String, seed: Int): String {
      val cursor = StringCursor()
      val chars = StringCursor.unpack(KEY_SEED xor 0x57033f0a09b3bc61L, encoded.toCharArray(), seed)
      cursor.index = 4
      // The loop relies on the reflective advance call below to move cursor.index; indices from 4
      // on are decoded, while the first four serve as the XOR key.
      while (cursor.index < chars.size) {
        val index = cursor.index
        cursor.offset = index - 4
        val mixed = (chars[index].code xor chars[index % 4].code).toLong()
        val offset = (index - 4).toLong()
        val cache = ReflectionCache.methods
        val decoded: Char
        try {
          var transform = cache[1397409488]
          if (transform == null) {
            val owner = ReflectionCache.load(650, 58974.toChar(), 32) as Class<*>
            transform = owner.getMethod(
              decodeName(0, 0, -1),
              Long::class.javaPrimitiveType,
              Long::class.javaPrimitiveType,
              Long::class.javaPrimitiveType,
            )
            cache[1397409488] = transform
          }
          decoded = (transform as Method).invoke(null, mixed, offset, KEY_SEED) as Char
        } catch (e: Throwable) {
          // Unwraps the reflection wrapper so callers see the original error.
          throw e.cause ?: e
        }
        chars[index] = decoded
        try {
          var advance = cache[917216531]
          if (advance == null) {
            val owner = ReflectionCache.load(2727, 8912.toChar(), 38) as Class<*>
            advance = owner.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
            cache[917216531] = advance
          }
          (advance as Method).invoke(null, cursor, cursor)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      return String(chars, 4, chars.size - 4)
    }

    private fun decodeName(count: Byte, start: Byte, position: Byte): String {
      var value = start + 71
      // count 0 gives length 1, so one byte is written and NAME_TABLE is never read.
      val length = 1 - count * 4
      val table = NAME_TABLE
      var cursor = position + 4
      val bytes = ByteArray(length)
      var written = 0
      while (true) {
        cursor++
        bytes[written] = value.toByte()
        if (++written == length) break
        value += table[cursor]
      }
      return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
    }
  }

}
