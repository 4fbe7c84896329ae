package io.unico.internal

import com.google.gson.Gson

/** Writes a tracked event as the JSON that ScrollCaptureWorker uploads. */
internal class PayloadSerializer private constructor(private val gson: Gson) {
    fun serialize(event: TrackedEvent): String = gson.toJson(event)

    companion object {
        private val instance = PayloadSerializer(Gson())

        fun instance(): PayloadSerializer = instance
    }
}
