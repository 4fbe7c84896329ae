package io.unico.internal

/** ```simple-xml
 * <fn name='PostProcessedPrimary'>
 *     <csv>POST_PROCESS, PRIMARY_SOURCE</csv>
 *     <desc>
 *         Applies
 *         [ArrayFunction.POST_PROCESS] to the result of
 *         [PRIMARY_SOURCE][ArrayFunction.PRIMARY_SOURCE].
 *     </desc>
 *     <sign args="values">float</sign>
 *     <sign return="post_processed_value">float</sign>
 * </fn>
 * ```
 */
internal object PostProcessedPrimary : (FloatArray) -> Float {
   override fun invoke(floatArray: FloatArray): Float {
      // Both functions are looked up again on every call.
      val postProcess = ArrayFunction.POST_PROCESS.function()
      val primarySource = ArrayFunction.PRIMARY_SOURCE.function()
      val primaryValue = primarySource(floatArray)
      // POST_PROCESS receives a one-element array holding only the primary result, not the
      // original inputs.
      return postProcess(floatArrayOf(primaryValue))
   }
}
