/*
 * Reports whether the left float is strictly below the right; NaN yields false.
 */
package io.unico.internal

internal object LessThanComparator : (Float, Float) -> Boolean {
    override fun invoke(
		left: Float,
		right: Float,
	): Boolean = left < right
}
