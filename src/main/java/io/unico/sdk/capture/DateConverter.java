/*
 * Converts date strings to Date objects, and Date objects to long millisecond values.
 */
package io.unico.sdk.capture;

import java.util.Date;

public interface DateConverter {

    Date parseDate(String date);

    long toMillis(Date date);
}
