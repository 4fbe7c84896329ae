/*
 * Reports whether the left float is at least the right; NaN yields false.
 */
package io.unico.internal

internal object GreaterOrEqualComparator : (Float, Float) -> Boolean {
    override fun invoke(
		left: Float,
		right: Float,
	): Boolean = left >= right
}
