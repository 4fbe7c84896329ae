package io.unico.sdk.capture

/** Checks a [CheckSubject]. */
interface SubjectChecker {
    fun check(id: CheckSubject): Boolean
}
