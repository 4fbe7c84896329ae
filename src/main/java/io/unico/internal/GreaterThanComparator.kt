/*
 * Reports whether the left float strictly exceeds the right; NaN yields false.
 */
package io.unico.internal

internal object GreaterThanComparator : (Float, Float) -> Boolean {
    override fun invoke(
		left: Float,
		right: Float,
	): Boolean = left > right
}
