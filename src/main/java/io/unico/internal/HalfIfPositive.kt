/*
 * Function object that halves an Int with truncating division and returns null unless the half is
 * positive, so 5 gives 2 while 1, 0 and negative inputs give null.
 */
package io.unico.internal

internal object HalfIfPositive : (Int) -> Int? {
  private fun half(int: Int): Int? {
    val result = int / 2
    return if (result > 0) result else null
  }

  override fun invoke(value: Int): Int? = half(value)
}
