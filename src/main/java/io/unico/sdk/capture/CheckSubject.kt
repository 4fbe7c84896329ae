package io.unico.sdk.capture

/** What a [SubjectChecker] checks. */
interface CheckSubject
