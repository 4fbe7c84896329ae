/*
 * Error sink: report takes a message, a throwable and a time, alongside an argument-free reset.
 */
package io.unico.sdk.capture;

import java.util.Date;

public interface ErrorReporter {
   void reset();

   void report(String message, Throwable error, Date date);
}
