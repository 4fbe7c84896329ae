package io.unico.sdk.capture

/** How a capture result was delivered; kept in the capture trace. */
interface DeliveryInfo
