/*
 * Applies the SECONDARY_SOURCE function to the input array, then passes that one result to the
 * POST_PROCESS function and returns its output.
 */
package io.unico.internal

/** ```simple-xml
 * <fn name='PostProcessedSecondary'>
 *     <csv>POST_PROCESS, SECONDARY_SOURCE</csv>
 *     <sign args="values">float</sign>
 *     <sign return="post_processed_value">float</sign>
 * </fn>
 * ```
 */
internal object PostProcessedSecondary : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float {
      val postProcess = ArrayFunction.POST_PROCESS.function()
      val secondarySource = ArrayFunction.SECONDARY_SOURCE.function()
      val secondaryValue = secondarySource(floatArray)
      // Wrapping the result in a one-element array means POST_PROCESS never sees the original
      // values.
      return postProcess(floatArrayOf(secondaryValue))
   }
}
