/*
 * Subclassing keeps List<Media> available to Gson despite type erasure.
 */
package io.unico.internal

import com.google.gson.reflect.TypeToken

class MediaUploadListType : TypeToken<List<io.unico.liveness.sdk.network.model.Media>>() {}
