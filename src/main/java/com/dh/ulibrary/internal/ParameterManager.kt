/*
 * A process-wide mutable map; putData replaces any earlier value under the same key.
 */
package com.dh.ulibrary.internal

/**
 * In-memory parameters of the SDK, such as intent_activity_flag.
 */
object ParameterManager {
    val data = HashMap<String, Any>()

    fun putData(key: String, value: Any) {
        data[key] = value
    }
}
