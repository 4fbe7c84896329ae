/*
 * Holds optional feature and tuning flags that Gson reads from JSON, binding each property to the
 * snake_case key in its DataKey annotation (Gson's SerializedName, imported under another name).
 * Nested classes group related settings: attempt counts, recording bitrate and resolution, podium
 * rules and camera setup. Every top-level flag defaults to null, so a key missing from the JSON
 * leaves its property null, and callers must treat null as unset.
 */
package io.unico.liveness.sdk.customization

import com.google.gson.annotations.SerializedName as DataKey

data class ABFlags(
    @DataKey("attempts_count") val attemptsCount: AttemptsCount? = null,
    @DataKey("short_action_duration") val shortActionDuration: Int? = null,
    @DataKey("log_level") val logLevel: String? = null,
    @DataKey("record_settings") val recordSettings: RecordSettings? = null,
    @DataKey("save_failed_align_video") val saveFailedAlignVideo: Boolean? = null,
    @DataKey("save_failed_action_video") val saveFailedActionVideo: Boolean? = null,
    @DataKey("disable_mediarecorder") val disallowMultipleOutputs: Boolean? = null,
    @DataKey("optimize_semi_planar") val optimizeSemiPlanar: Boolean? = null,
    @DataKey("send_best_shot") val sendBestShot: Boolean? = null,
    @DataKey("send_ondevice_frames") val sendOnDeviceFrames: Boolean? = null,
    @DataKey("podium_rules") val podiumRules: PodiumRules? = null,
    @DataKey("camerax_enabled") val cameraXEnabled: Boolean? = null,
    @DataKey("camera_configuration") val cameraConfiguration: CameraConfiguration? = null,
    @DataKey("encoders_disabled") val encodersBanned: List<String>? = null,
    @DataKey("renderscript_enabled") val renderScriptEnabled: Boolean? = null
) {
    data class AttemptsCount(
        @DataKey("common") val common: Int?,
        @DataKey("single") val single: Int?
    )

    data class RecordSettings(
        @DataKey("bitrate") val bitrate: Int?,
        @DataKey("resolution") val resolution: Resolution?
    ) {
        data class Resolution(
            @DataKey("width") val width: Int,
            @DataKey("height") val height: Int
        )
    }

    data class PodiumRules(
        @DataKey("version") val version: String,
        @DataKey("base_64") val base64: String
    )

    data class CameraConfiguration(
        @DataKey("orientation") val orientation: Int? = null,
        @DataKey("preview_rotation") val previewRotation: Int? = null,
        @DataKey("native_nv") val nativeNV: Boolean? = null,
        @DataKey("swap_uv") val swapUV: Boolean? = null
    )
}
