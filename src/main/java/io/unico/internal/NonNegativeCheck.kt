/*
 * True for zero and up, so the file read loop stops at the end-of-stream -1.
 */
package io.unico.internal

internal object NonNegativeCheck : (Int) -> Boolean {
    override fun invoke(p1: Int): Boolean {
        return p1 >= 0
    }
}
