/*
 * A WebView screen that acts on the page's requests through DhWebViewBridge. As IWebViewModules it
 * lets the bridge hide, close, recolour or measure this screen, and as IWebViewMessage it passes
 * calls the bridge leaves unhandled to the game. Replies reach the page through pageMessage, which
 * runs the page's global onMessage function.
 */
package com.dh.usdk.function.webview

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.dh.usdk.core.internal.ListenerNotifier
import com.dh.usdk.function.webview.bridge.DhWebViewBridge
import com.dh.usdk.function.webview.interfaces.IWebViewJSMessage
import com.dh.usdk.function.webview.interfaces.IWebViewMessage
import com.dh.usdk.function.webview.interfaces.IWebViewModules
import org.json.JSONObject

/**
 * Shows the page of the intent's "url", with DhWebViewBridge as its JavaScript interface.
 */
class DhWebViewActivity : Activity(), IWebViewModules, IWebViewMessage {

    private lateinit var webView: WebView
    private lateinit var bridge: DhWebViewBridge
    /**
     * While true, Back sends a message to the page and the screen stays open.
     */
    private var backAction = false
    private var albumMaxCount = 0

    // Delivers the bridge's replies to the page's onMessage.
    private val pageMessage = object : IWebViewJSMessage {
        override fun send(data: String) = bridge.send(data)

        // quote wraps the reply in double quotes and escapes quotes and backslashes, so any text
        // reaches onMessage as one string argument.
        override fun onMessage(data: String) = webView.evaluateJavascript("onMessage(${JSONObject.quote(data)})", null)

        override fun needECode(needECode: Boolean) = bridge.needECode(needECode)
    }

    override val iMessage: IWebViewMessage get() = this

    override val activity: Activity get() = this

    // The keyboard's height: the window's height less the visible frame's bottom.
    override val boardHeight: Int
        get() {
            val frame = Rect()
            window.decorView.getWindowVisibleDisplayFrame(frame)
            // For example, a 2000-pixel window whose visible frame ends at 1400 gives 600.
            return window.decorView.height - frame.bottom
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // pageMessage reads bridge and webView only when one of its methods runs, so it can be
        // handed over here before bridge is assigned.
        bridge = DhWebViewBridge(pageMessage, this)
        // Added before loadUrl, so the page can reach the bridge from its first script.
        webView.addJavascriptInterface(bridge, "DhWebViewBridge")
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun setBackAction(type: Boolean) {
        backAction = type
    }

    override fun updateAlbumMaxCount(count: Int) {
        albumMaxCount = count
    }

    override fun getWebViewRect(): Rect = Rect().also { webView.getGlobalVisibleRect(it) }

    override fun destroy() = finish()

    override fun hide() {
        webView.visibility = View.GONE
    }

    override fun setThemeColor(color: String) {
        // Color.parseColor throws IllegalArgumentException on text that is not a colour such as
        // #FF0000.
        window.statusBarColor = Color.parseColor(color)
    }

    // The game gets the page calls that the SDK does not handle.
    override fun OnJsFuncCall(data: String) = ListenerNotifier.getInstance().notifyObserver("OnJsFuncCall", 0, data)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (backAction) {
            val action = JSONObject().put("native_method", "setBackAction").put("actionName", bridge.actionMethodName)
            bridge.onMessage(action.toString())
        } else {
            super.onBackPressed()
        }
    }
}
