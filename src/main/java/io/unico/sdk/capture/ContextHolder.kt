package io.unico.sdk.capture

import android.content.Context
import org.json.JSONObject

/**
 * [HostResolver] over the app's [Context]: the key names a JSON file of the app's assets and the
 * value the entry read from it; null when the file or the entry is missing.
 */
class ContextHolder(private val context: Context) : HostResolver {
    override fun resolve(key: String, value: String): String? = try {
        val text = context.assets.open(key).bufferedReader().use { it.readText() }
        JSONObject(text).optString(value).takeIf { it.isNotEmpty() }
    } catch (e: java.io.IOException) {
        null
    } catch (e: org.json.JSONException) {
        null
    }
}
