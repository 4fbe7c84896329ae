package io.unico.internal

/** ```simple-xml
 * <fn name='First'>
 *     <sign args="207,358,438,299,99,21">float</sign>
 *     <sign return="207">float</sign>
 * </fn>
 * ```
 * @see AbsFirst
 */
internal object First : (FloatArray) -> Float {
   /**
    * Extra values are ignored, and an empty array throws.
    */
   override fun invoke(floatArray: FloatArray): Float =
      floatArray[0]
}
