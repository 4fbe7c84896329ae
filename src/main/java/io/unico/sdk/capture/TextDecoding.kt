/*
 * Wrapper that hands each decode call straight to the supplied decoder.
 */
package io.unico.sdk.capture

class TextDecoding(private val extra: TextDecoder
) {

    fun decode(text: String): String {
        return extra.decode(text)
    }

}
