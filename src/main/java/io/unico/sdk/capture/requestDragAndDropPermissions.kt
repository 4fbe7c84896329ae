package io.unico.sdk.capture

/** What [DataFactory] builds over the registered [getExtraData] (a shrunk name). */
class requestDragAndDropPermissions(val data: getExtraData)
