package io.unico.internal

/** ```simple-xml
 * <fn name='AbsFirst'>
 *     <csv>Math::abs</csv>
 *     <desc>
 *         Uses Math.abs
 *         on the first value.
 *     </desc>
 *     <sign args=".63,.33,.41,.99,.21,.10">float</sign>
 *     <sign return=".63">float</sign>
 * </fn>
 * ```
 */
internal object AbsFirst : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float {
      val front = floatArray[0]
      // Only the first value is used. Negative zero becomes zero, and NaN stays NaN.
      val abs = kotlin.math.abs(front)
      return abs
   }
}
