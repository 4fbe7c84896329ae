/*
 * Treats a handled value as a list of granted items and passes it, with a freshly fetched session
 * context, to every registry entry. It returns null for null input and true otherwise.
 */
package io.unico.sdk.capture

class VersionGrantHandler(private val versionRegistry: Registry) : ResultHandler {

    private fun applyGrants(grantedVocs: List<*>?): Boolean? {
        if (grantedVocs == null) {
            return null
        }

        val allowedVersions = versionRegistry.values()

        for (allowedVersion in allowedVersions) {

            val callback = SessionContext.current.context()

            allowedVersion.process(callback, grantedVocs)
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun handle(value: Any?): Any? {
        return applyGrants(value as List<*>?)
    }
}
