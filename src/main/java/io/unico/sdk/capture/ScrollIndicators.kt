package io.unico.sdk.capture

/** Named only as a type, built by [ScrollIndicatorsProvider]; callers use no members of it. */
class ScrollIndicators
