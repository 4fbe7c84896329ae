package io.unico.internal

import android.content.Context
import android.util.TypedValue

/**
 * The keyed member dispatcher the face frame view calls with a length in dp and a context: it
 * answers the length in pixels for that context's display.
 */
internal object CallDispatcher {

    @JvmStatic
    fun dispatch(args: Array<Any>, key: Int, check: Int, salt: Int): Any =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            args[0] as Float,
            (args[1] as Context).resources.displayMetrics
        )
}
