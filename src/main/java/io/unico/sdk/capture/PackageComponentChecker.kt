/*
 * Answers a ComponentCheckRequest by resolving the requested names through NameResolver and
 * looking for the first match among the package's metadata keys, activities or providers, as the
 * request's type selects. check stores the resolved names in targetNames, which the private
 * lookups read, so they depend on check running first. Each lookup asks PackageManager about
 * packageName with only the flag it needs and returns FOUND with the match's component id, or
 * NOT_FOUND with a null id.
 */
package io.unico.sdk.capture

import android.content.pm.ComponentInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

internal class PackageComponentChecker(
    private val nameResolver: NameResolver,
    private val packageManager: PackageManager, // Usado para fornecer informações do pacote
    private val packageName: String
) : ComponentChecker {

    /**
     * Replaced on every check call and null before the first one.
     */
    private var targetNames: List<String>? = null

    override fun check(request: ComponentCheckRequest): ComponentCheckResult {
        targetNames = resolveNames(request.componentNames())
        // Used as an expression, this when must cover every PackageComponent value.
        return when (request.componentType()) {
            PackageComponent.META_DATA -> {
                checkMetaData()
            }
            PackageComponent.ACTIVITY -> {
                checkComponents(request.componentType())
            }
            PackageComponent.PROVIDER -> {
                checkComponents(request.componentType())
            }
        }
    }

    /**
     * Names the resolver maps to null are dropped, so an empty or fully unresolved list ends as
     * NOT_FOUND.
     */
    private fun resolveNames(list: List<String>): List<String> {
        val fileNames = mutableListOf<String>()
        for (fileName in list) {
            val name = nameResolver.resolve(NameRequest(fileName, ResolveMode.DEFAULT))
            name?.let { fileNames.add(it) }
        }
        return fileNames
    }

    // Verifica se os metadados do pacote contêm algum dos nomes
    private fun checkMetaData(): ComponentCheckResult {
        // Package info is fetched again for each name; the first name present as a metadata key
        // wins, and a null metaData bundle counts as no match.
        targetNames?.forEach { componentName ->
            if (fetchPackageInfo(PackageManager.GET_META_DATA).applicationInfo?.metaData?.containsKey(componentName) == true) {
                return ComponentCheckResult(
                    PackageComponent.META_DATA,
                    ComponentStatus.FOUND,
                    componentName.toComponentId()
                )
            }
        }
        return ComponentCheckResult(
            PackageComponent.META_DATA,
            ComponentStatus.NOT_FOUND,
            null
        )
    }

    private fun fetchPackageInfo(i: Int): PackageInfo = packageManager.getPackageInfo(packageName, i)

    // Verifica se o pacote possui pelo menos um dos componentes
    private fun checkComponents(packageComponent: PackageComponent): ComponentCheckResult {

        // A blank matched name is treated as no match.
        findComponent(listComponents(packageComponent))?.takeIf { it.isNotBlank() }?.let { foundComponent ->
            return ComponentCheckResult(
                packageComponent,
                ComponentStatus.FOUND,
                foundComponent.toComponentId()
            )
        } ?: kotlin.run {
            return ComponentCheckResult(
                packageComponent,
                ComponentStatus.NOT_FOUND,
                null
            )
        }
    }

    // Retorna lista com Activities, ou Providers
    private fun listComponents(packageComponent: PackageComponent): List<ComponentInfo> =
        if (packageComponent == PackageComponent.ACTIVITY) {
            // orEmpty covers a null array when the package declares none of that kind.
            fetchPackageInfo(PackageManager.GET_ACTIVITIES).activities.orEmpty().toList()
        } else {
            fetchPackageInfo(PackageManager.GET_PROVIDERS).providers.orEmpty().toList()
        }


    private fun findComponent(
        componentsInfos: List<ComponentInfo>
    ): String? {
        // Names are tried in targetNames order, so names [A, B] against components [B, A] return
        // A.
        targetNames?.forEach { compatibilityCheckString ->
            componentsInfos.forEach { componentInfo ->
                if (componentInfo.name == compatibilityCheckString) {
                    return componentInfo.name
                }
            }
        }
        return null
    }
}
