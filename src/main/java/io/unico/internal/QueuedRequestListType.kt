/*
 * Subclassing keeps List<QueuedRequest> available to Gson despite type erasure.
 */
package io.unico.internal

import com.google.gson.reflect.TypeToken

class QueuedRequestListType : TypeToken<List<QueuedRequest>>() {}
