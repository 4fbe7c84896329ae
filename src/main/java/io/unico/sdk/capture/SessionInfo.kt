package io.unico.sdk.capture

/**
 * A session's information as SessionConfigMapper maps it from a [SessionConfig]. Its companion holds
 * what AcessoBio's builder tells the capture session: the host's origin (platform and name) and
 * whether a build is under way.
 */
class SessionInfo(
    private val name: String,
    private val identifier: String?,
    private val displayName: String?,
    private val sessionOrigin: SessionOrigin,
    private val version: String?,
    private val detail: String?,
    private val platform: String?,
    private val packageName: String?,
    private val environment: String?,
    private val locale: String?,
) {
    companion object {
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
}
