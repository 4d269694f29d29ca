/*
 * A process-wide mutable map; putValue replaces any earlier value under the same key.
 */
package com.dh.ulibrary.internal.data

/**
 * In-memory values of the SDK, such as the launch link under deeplink_uri.
 */
object DataUtils {
    val values = HashMap<String, Any>()

    fun putValue(key: String, value: Any) {
        values[key] = value
    }
}
