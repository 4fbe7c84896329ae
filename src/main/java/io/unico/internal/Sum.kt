package io.unico.internal

/** ```simple-xml
 * <fn name='Sum'>
 *     <sign args="values">float</sign>
 *     <sign return="sum">float</sign>
 * </fn>
 * ```
 */
internal object Sum : (FloatArray) -> Float {
   /**
    * An empty array sums to zero, and overflow gives infinity.
    */
   override fun invoke(floatArray: FloatArray): Float =
      floatArray.sum()
}
