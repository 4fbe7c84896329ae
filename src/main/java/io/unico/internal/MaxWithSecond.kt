package io.unico.internal

/** ```simple-xml
 * <fn name='MaxWithSecond'>
 *     <csv>Math::max</csv>
 *     <desc>Uses Math.max</desc>
 *     <sign args="42,2">float</sign>
 *     <sign return="42">float</sign>
 * </fn>
 * ```
 */
internal object MaxWithSecond : (FloatArray) -> Float {
   /**
    * A one-element array returns the first value, and an empty one throws.
    */
   override fun invoke(floatArray: FloatArray): Float {
      val first = floatArray[0]
      val second = floatArray.run {
         val secondIndex = 1
         // Lowest float, so a missing second value never wins
         if (secondIndex in indices) this[secondIndex] else -Float.MAX_VALUE
      }
      // If either value is NaN, the result is NaN.
      val max = kotlin.math.max(first, second)
      return max
   }
}
