/*
 * Supplies a new default Gson instance each time it is invoked.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

internal object GsonFactory : () -> Gson {
    override operator fun invoke(): Gson = Gson()
}
