/*
 * Defines what the liveness flow passes to AnalyticsTracker.track: an event name and one Data
 * record. Every Data field is nullable and defaults to null, so each event fills only the parts it
 * concerns. The nested types group camera, settings, attempt and video details. Data holds no
 * logic; AnalyticsTracker adds the time and the session, trace and attempt ids to each record.
 */
package io.unico.internal

import com.google.gson.JsonElement
import io.unico.liveness.sdk.customization.ABFlags

/** What the liveness screen reports to AnalyticsTracker: an event and the data that goes with it. */
internal object AnalyticsModel {

    /**
     * AnalyticsTracker stores each of these with its Data in call order; it checks no sequence
     * among them.
     */
    enum class Event {
        CAMERA_RESOLUTIONS,
        CAMERA_OPENED,
        CAPTURE_STARTED,
        ACTION_STARTED,
        ACTION_RETRY,
        ACTION_FAILED,
        ACTION_COMPLETED,
        MEDIA_SAVED;

        /**
         * Reads the tracker's volatile field on each call, so it answers null until setSessionId
         * has run.
         */
        companion object {
            /** The current analytics session, set by AnalyticsTracker.setSessionId. */
            @JvmStatic
            fun sessionId(): String? = AnalyticsTracker.sessionId
        }
    }

    data class Data(
        val actions: List<String>? = null,
        val currentAction: String? = null,
        val attempts: Attempts? = null,
        val reason: String? = null,
        val settings: Settings? = null,
        val resolutions: List<String>? = null,
        val captureType: String? = null,
        val captureModes: List<String>? = null,
        val camera: Camera? = null,
        val deviceId: String? = null,
        val hasFlash: Boolean? = null,
        val modelVersion: String? = null,
        val videoInfo: JsonElement? = null,
        val fileHash: String? = null
    ) {
        /** Attempts left and allowed, for the current action and for the whole session. */
        data class Attempts(
            val singleLeft: Int?,
            val singleMax: Int?,
            val overallLeft: Int?,
            val overallMax: Int?
        )

        /**
         * abFlags has no default, so every Settings must name it, even if only as null.
         */
        data class Settings(
            val abFlags: ABFlags?,
            val frontCamera: Boolean? = null,
            val launchMode: LaunchMode? = null,
            val licenseState: Any? = null,
            val hasFlash: Boolean? = null,
            val customized: Boolean? = null,
            val language: String? = null,
            val deviceId: String? = null
        )

        /**
         * Resolutions hold ints and Dimensions hold floats; only sensor, fieldsOfView and features
         * may be null.
         */
        data class Camera(
            val screen: Resolution,
            val preview: Resolution,
            val frame: Resolution,
            val sensor: Dimensions?,
            val focalLengths: List<Float>,
            val fieldsOfView: List<Dimensions>?,
            val features: Any?
        ) {
            data class Resolution(val width: Int, val height: Int)

            data class Dimensions(val width: Float, val height: Float)
        }

        /**
         * duration and bitrate are kept as text, while frameCount, format and extendedFormat are
         * plain ints.
         */
        data class VideoInfo(
            val bitrate: String?,
            val duration: String,
            val codec: String?,
            val frameCount: Int,
            val format: Int,
            val extendedFormat: Int,
            val fileSize: Long
        )
    }
}
