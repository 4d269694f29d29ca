/*
 * Web view debug logging, under a tag of its own apart from LogUtils.
 */
package com.dh.usdk.function.webview.log

import android.util.Log

object LogWebUtils {
    fun d(msg: String) {
        Log.d("dh_webview", msg)
    }
}
