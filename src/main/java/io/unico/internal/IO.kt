package io.unico.internal

import com.google.gson.Gson

/** The shared JSON reader of ResultPollerTask's results. */
internal object IO {
    val gson: Gson = Gson()
}
