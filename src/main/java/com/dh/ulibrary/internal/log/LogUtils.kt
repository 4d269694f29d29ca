/*
 * Debug logging; the one-argument form uses the shared tag and logs null as empty text.
 */
package com.dh.ulibrary.internal.log

import android.util.Log

object LogUtils {
    private const val TAG = "dh_usdk"

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun d(msg: String?) {
        Log.d(TAG, msg ?: "")
    }
}
