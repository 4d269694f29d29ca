/*
 * DhWebViewActivity forwards these to the game as OnJsFuncCall observer events.
 */
package com.dh.usdk.function.webview.interfaces

/**
 * Takes the page calls that the bridge does not handle.
 */
interface IWebViewMessage {
    fun OnJsFuncCall(data: String)
}
