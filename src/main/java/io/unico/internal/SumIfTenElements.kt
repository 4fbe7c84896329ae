package io.unico.internal

/** ```simple-xml
 * <fn name='SumIfTenElements'>
 *     <csv>sum</csv>
 *     <desc>
 *         Like Sum but on the condition of ten elements,
 *         otherwise zero.
 *     </desc>
 *     <sign args="values">float</sign>
 *     <sign return="sum">float</sign>
 * </fn>
 * ```
 */
internal object SumIfTenElements : (FloatArray) -> Float {
   /**
    * Any size other than exactly ten gives zero, including empty and longer arrays.
    */
   override fun invoke(floatArray: FloatArray): Float =
      if (floatArray.size == 10) floatArray.sum()
      else 0f
}
