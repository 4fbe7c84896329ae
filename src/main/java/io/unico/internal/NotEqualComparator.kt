/*
 * Reports whether two floats differ; a NaN on either side always yields true.
 */
package io.unico.internal

internal object NotEqualComparator : (Float, Float) -> Boolean {
    override fun invoke(
		left: Float,
		right: Float,
	): Boolean = left != right
}
