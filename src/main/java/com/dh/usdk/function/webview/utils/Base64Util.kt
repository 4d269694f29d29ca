/*
 * UTF-8 text to and from one-line Base64; decoding bad input throws IllegalArgumentException.
 */
package com.dh.usdk.function.webview.utils

import android.util.Base64

object Base64Util {
    fun encodeBase64(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun decodeBase64(text: String): String = String(Base64.decode(text, Base64.NO_WRAP), Charsets.UTF_8)
}
