/*
 * Builds a FeatureReport from a FeatureState: the state's name goes into the header and its six
 * flags into the attributes, where only selected may be null.
 */
package io.unico.sdk.capture

object FeatureReportMapper {
    @JvmStatic
    fun createReport(state: FeatureState): FeatureReport {
        val name = state.name()
        val header = FeatureReport.Header(name)
        val active = state.isActive()
        val enabled = state.isEnabled()
        val visible = state.isVisible()
        val required = state.isRequired()
        val locked = state.isLocked()
        // FeatureState.dispatch returns the isSelected() of the state in the array, so selected
        // stays null when the state gives none.
        val selected = FeatureState.dispatch(
            arrayOf<Any?>(state),
            -1154330362,
            1154330362,
            System.identityHashCode(state)
        ) as Boolean?
        val attributes = FeatureReport.Attributes(
            locked = locked,
            required = required,
            visible = visible,
            enabled = enabled,
            selected = selected,
            active = active
        )
        val report = FeatureReport(header, attributes)
        return report
    }
}
