package io.unico.internal

/** ```simple-xml
 * <fn name='EightyScale'>
 *     <desc>
 *          Multiplies the first value by eighty.
 *     </desc>
 *     <sign args="value">float</sign>
 *     <sign return="eighty_scale">float</sign>
 * </fn>
 * ```
 */
internal object EightyScale : (FloatArray) -> Float {
   /**
    * An empty array throws, and values after the first are ignored.
    */
   override fun invoke(floatArray: FloatArray): Float =
      floatArray[0] * 80f
}
