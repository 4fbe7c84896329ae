/*
 * Keeps named values in an insertion-ordered map, ignores null puts, and casts stored values back
 * unchecked to the caller's type.
 */
package io.unico.sdk.capture

class InMemoryStore : TypedStore {
  private val entries: MutableMap<String, Any> = LinkedHashMap()
  

  override fun <T> get(name: String): T? {
    val obj: Any? = entries[name]
    

    return obj as T?
  }
  
  override fun <T> put(name: String, value: T) {
    

    if (value != null) {
      entries[name] = value
    }
  
  }


}
