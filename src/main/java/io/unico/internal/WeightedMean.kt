package io.unico.internal

/** ```simple-xml
 * <fn name='WeightedMean'>
 *     <desc>
 *         Calculates the weighted mean.
 *     </desc>
 *     <sign args="values">float</sign>
 *     <sign return="weighted_mean">float</sign>
 * </fn>
 * ```
 */
internal object WeightedMean : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float {
      // Each weight is the position plus one, so later values count more.
      val mapped = floatArray.mapIndexed { i, v -> (i + 1) * v }
      val next = mapped.sum()
      val length = floatArray.size
      val last = (1..length).sum()
      // For example, [1,3] gives 7/3, and an empty array gives 0/0, which is NaN.
      val quotient = next / last
      return quotient
   }
}
