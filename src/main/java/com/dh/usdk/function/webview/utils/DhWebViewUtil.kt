/*
 * Opens the system share chooser with the url as plain text; the null title leaves the chooser's
 * default heading.
 */
package com.dh.usdk.function.webview.utils

import android.app.Activity
import android.content.Intent

object DhWebViewUtil {
    /**
     * Lets the user pick the app that shares the url.
     */
    fun localShareStart(activity: Activity, url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        activity.startActivity(Intent.createChooser(send, null))
    }
}
