package io.unico.internal

/** ```simple-xml
 * <fn name='Ratio'>
 *     <sign args="42,2">float</sign>
 *     <sign return="21">float</sign>
 * </fn>
 * ```
 * @see Difference
 */
internal object Ratio : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float =
      floatArray[0].let {
         // This is float division, so a zero divisor gives infinity or NaN instead of throwing.
         it / floatArray[1]
      }
}
