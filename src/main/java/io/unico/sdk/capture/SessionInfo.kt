package io.unico.sdk.capture

/**
 * What AcessoBio's builder tells the capture session: the host's origin (platform and name) and
 * whether a build is under way.
 */
object SessionInfo {
    @Volatile
    var origin: CaptureOrigin? = null
        private set

    @Volatile
    var originName: String? = null
        private set

    @Volatile
    var building: Boolean = false
        private set

    @JvmStatic
    fun registerOrigin(origin: CaptureOrigin, name: String) {
        this.origin = origin
        this.originName = name
    }

    @JvmStatic
    fun prepareBuild() {
        building = true
    }

    @JvmStatic
    fun finishBuild() {
        building = false
    }
}
