/*
 * Adapts a SubjectChecker to DocumentCameraOpener by casting the input to CheckSubject and
 * returning the checker's result unchanged.
 */
package io.unico.sdk.capture

class SubjectCheckAdapter(private val checker: SubjectChecker) : DocumentCameraOpener {
  private fun evaluate(id: CheckSubject): Boolean? {
    val result: Boolean = checker.check(id)
    return result
  }
  
  override fun apply(id: Any?): Boolean? {
    return evaluate(id as CheckSubject)
  }


}
