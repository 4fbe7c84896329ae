package io.unico.sdk.capture

class VersionGrantHandler(private val versionRegistry: VersionRegistry) : ResultHandler {

    private fun applyGrants(grantedVocs: List<GrantedVoc>?): Boolean? {
        if (grantedVocs == null) {
            return null
        }

        val allowedVersions = versionRegistry.allowedVersions()

        for (allowedVersion in allowedVersions) {

            val callback = CallbackFactory.instance.create()

            allowedVersion.grant(callback, grantedVocs)
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun handle(value: Any?): Any? {
        return applyGrants(value as List<GrantedVoc>?)
    }
}
