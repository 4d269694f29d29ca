/*
 * The game-facing singleton. The data calls only overwrite texts in DhWebViewData, which web pages
 * read later; init, callFunc and callFuncWithCallback also answer, through ListenerNotifier or a
 * return value. Every function call goes through runFunc, which knows only WebView_open, so
 * onCreate must run first to provide the activity.
 */
package com.dh.usdk.core

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import com.dh.ulibrary.UsdkInfoManager
import com.dh.usdk.core.internal.ListenerNotifier
import com.dh.usdk.function.webview.DhWebViewActivity
import com.dh.usdk.function.webview.manager.DhWebViewData
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's entry for the game: it keeps the game's data for web pages and runs the SDK's
 * functions. Answers go through ListenerNotifier; code 0 is success, 1 a failure with a message.
 */
class DhUSdk private constructor() {

    fun onCreate(activity: Activity) {
        UsdkInfoManager.getInstance().setActivity(activity)
    }

    /**
     * Keeps params as the game data and answers at once: 0 for a JSON object, else 1 and the
     * parse error.
     */
    fun init(params: String) {
        // Stored before the parse check, so text that fails it is still kept and pages later get
        // it as plain text.
        DhWebViewData.webGameData = params
        try {
            JSONObject(params)
            ListenerNotifier.getInstance().notifyInit(0, "")
        } catch (e: JSONException) {
            ListenerNotifier.getInstance().notifyInit(1, e.message ?: "")
        }
    }

    /**
     * Sends no answer, unlike init; null clears the game data to empty text.
     */
    fun updateInitData(params: String?) {
        DhWebViewData.webGameData = params ?: ""
    }

    /**
     * createRole, enterGame and levelUp all overwrite the same user data, so only the latest
     * call's text is kept.
     */
    fun createRole(roleInfo: String) {
        DhWebViewData.webUserData = roleInfo
    }

    fun enterGame(roleInfo: String) {
        DhWebViewData.webUserData = roleInfo
    }

    fun levelUp(roleInfo: String) {
        DhWebViewData.webUserData = roleInfo
    }

    fun setConfigUrl(urls: String) {
        DhWebViewData.webURLData = urls
    }

    /**
     * Returns the function's answer on success, "" on failure.
     */
    fun callFunc(funcName: String, params: String): String {
        val (code, msg) = runFunc(funcName, params)
        // The failure message is dropped, and a WebView_open success also answers empty text, so
        // callers get the same result for both.
        return if (code == 0) msg else ""
    }

    fun callFuncWithCallback(funcName: String, params: String) {
        val (code, msg) = runFunc(funcName, params)
        ListenerNotifier.getInstance().notifyFunc(funcName, code, msg)
    }

    /**
     * WebView_open, params {"url":...}, opens the url on the web view screen.
     */
    private fun runFunc(funcName: String, params: String): Pair<Int, String> {
        if (funcName != "WebView_open") {
            return 1 to "unknown function $funcName"
        }
        return try {
            // Params that are not a JSON object or lack url throw JSONException, which becomes
            // code 1 with the parser's message.
            val url = JSONObject(params).getString("url")
            // Throws IllegalStateException, which is not caught here, when onCreate has not run.
            val activity = UsdkInfoManager.getInstance().getActivity()
            activity.startActivity(Intent(activity, DhWebViewActivity::class.java).putExtra("url", url))
            0 to ""
        } catch (e: JSONException) {
            1 to (e.message ?: "")
        }
    }

    // No channel SDK runs here to take the lifecycle and input events.
    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onRestart() {}

    fun onDestroy() {}

    fun onBackPressed() {}

    fun onNewIntent(intent: Intent?) {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    companion object {
        private val instance = DhUSdk()

        @JvmStatic
        fun getInstance() = instance
    }
}
