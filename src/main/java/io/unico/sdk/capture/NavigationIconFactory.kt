/*
 * Creates a new NavigationIcon on each invoke, with no lookup.
 */
package io.unico.sdk.capture

internal object NavigationIconFactory : Function0<NavigationIcon> {
    override fun invoke(): NavigationIcon {
        return NavigationIcon()
    }
}
