/*
 * send carries page calls in, and onMessage carries replies out to the page.
 */
package com.dh.usdk.function.webview.interfaces

/**
 * Messages between the page and the native side.
 */
interface IWebViewJSMessage {
    fun send(data: String)

    fun onMessage(data: String)

    fun needECode(needECode: Boolean)
}
