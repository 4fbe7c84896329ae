package io.unico.internal

/** ```simple-xml
 * <fn name='MinWithSecond'>
 *     <csv>Math::min</csv>
 *     <desc>Uses Math.min</desc>
 *     <sign args="42,2">float</sign>
 *     <sign return="2">float</sign>
 * </fn>
 * ```
 * @see MaxWithSecond
 */
internal object MinWithSecond : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float {
      // An empty array throws here.
      val first = floatArray[0]
      val second = floatArray.run {
         val secondIndex = 1
         // The highest finite float fills in for a missing second value, so a finite first value
         // comes back.
         if (secondIndex in indices) this[secondIndex] else Float.MAX_VALUE
      }
      val min = kotlin.math.min(first, second)
      return min
   }
}
