package io.unico.internal

/** ```simple-xml
 * <fn name='Difference'>
 *     <sign args="42,2">float</sign>
 *     <sign return="40">float</sign>
 * </fn>
 * ```
 * @see Ratio
 */
internal object Difference : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float =
      floatArray[0].let {
         // For example, 42 - 2 = 40. Fewer than two values throws.
         it - floatArray[1]
      }
}
