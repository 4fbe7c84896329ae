package io.unico.internal

/** ```simple-xml
 * <fn name='ProductMinus'>
 *     <sign args="42,2,3">float</sign>
 *     <sign return="81">float</sign>
 * </fn>
 * ```
 */
internal object ProductMinus : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float =
      floatArray[0].let {
         // For example, 42 * 2 - 3 = 81. At least three values are required.
         it * floatArray[1] - floatArray[2]
      }
}
