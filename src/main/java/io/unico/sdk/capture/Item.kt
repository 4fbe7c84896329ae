package io.unico.sdk.capture

/** An item a [Repository] or an [OutcomeFetcher] loads. */
interface Item
