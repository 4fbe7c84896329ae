package io.unico.sdk.capture

/** Looked up in the registry by [TextureViewProvider]; callers use no members of it. */
interface TextureViewComponent
