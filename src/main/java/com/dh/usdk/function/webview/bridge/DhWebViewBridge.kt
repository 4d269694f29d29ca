/*
 * Relays messages between a web page's script and native code. The page calls send with a string,
 * which is Base64-decoded while needECode is on and then parsed as JSON. A JSON object with a
 * non-empty native_method goes to method; anything else is passed unchanged to modules.iMessage.
 * method either triggers a modules action or replies by storing a result under the method name in
 * the same request object and returning it through onMessage, which Base64-encodes it when needed
 * and hands it to webViewMsg. All of this work runs on the main dispatcher, and actionMethodName
 * carries state between setBackAction calls.
 */
package com.dh.usdk.function.webview.bridge

import android.webkit.JavascriptInterface
import com.dh.usdk.function.webview.interfaces.IWebViewJSMessage
import com.dh.usdk.function.webview.interfaces.IWebViewModules
import com.dh.usdk.function.webview.log.LogWebUtils
import com.dh.usdk.function.webview.manager.DhWebViewData
import com.dh.usdk.function.webview.utils.Base64Util
import com.dh.usdk.function.webview.utils.DhWebViewUtil
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 网页中的Bridge
 * 先做功能的转换, 再调用渠道中的接口
 */
class DhWebViewBridge(var webViewMsg: IWebViewJSMessage?, var modules: IWebViewModules) : IWebViewJSMessage {

    /**
     * 是否需要转码
     */
    private var needECode: Boolean = true

    /**
     * 回退事件返回, 记录的已方法方式为主
     */
    var actionMethodName: String? = ""

    /**
     * 脚本调用, 需要异步的方式跳转到主线程
     */
    @JavascriptInterface
    override fun send(data: String) {
        // Methods marked JavascriptInterface are called on a WebView background thread, so
        // decoding, dispatch and module calls are moved to the main thread here.
        GlobalScope.launch(Dispatchers.Main) {
            val res = if (needECode) {
                Base64Util.decodeBase64(data)
            } else {
                data
            }
            LogWebUtils.d("JavascriptInterface send: $res")

            // Text that is not valid JSON gives null, so it is still forwarded as raw text below
            // rather than being dropped.
            val json =  try{
                JSONObject(res)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            when (json) {
                null -> modules.iMessage?.OnJsFuncCall(res)
                else -> {
                    // optString returns an empty string when the key is missing, so both a missing
                    // and an empty native_method are forwarded raw. Names that method does not
                    // list are ignored.
                    val method = json.optString("native_method")
                    when (method.isNotEmpty()) {
                        true -> method(method, json)
                        false -> modules.iMessage?.OnJsFuncCall(res)
                    }
                }
            }
        }
    }

    /**
     * 异步同步到页面
     */
    override fun onMessage(data: String) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("JavascriptInterface onMessage: $data")
            // Text that already matches the Base64 pattern, such as "aGk=", is sent unchanged so
            // it is not encoded twice.
            val res = if (needECode && !isBase64(data)) {
                Base64Util.encodeBase64(data)
            } else {
                data
            }
            webViewMsg?.onMessage(res)
        }
    }

    private fun isBase64(str: String): Boolean {
        // The string must consist of whole four-character groups, and the last group may end in
        // one or two '=' characters. The final group is required, so an empty string does not
        // match.
        val base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
        return Pattern.matches(base64Pattern, str)
    }

    /**
     * 需要转码结构
     */
    override fun needECode(needECode: Boolean) {
        this.needECode = needECode
    }

    /**
     * 处理H5的方法调用
     */
    private fun method(nativeMethod: String, jsonData: JSONObject) {
        when (nativeMethod) {
            /**
             * 回退事件处理, type 传给 setBackAction;
             * 未带参数时回传当前的设置
             */
            "setBackAction" -> {
                try {
                    // If a setBackAction object is present, its type (false by default) is passed
                    // to modules. actionName is then read from the top-level request and stored.
                    // If the object is absent, the bridge replies with the current settings
                    // instead.
                    jsonData.optJSONObject(nativeMethod)?.let { action ->
                        modules.setBackAction(action.optBoolean("type", false))
                        // 记录执行事件
                        actionMethodName = jsonData.optString("actionName")
                    }?: kotlin.run {
                        // The reply reuses the incoming request: put replaces the method key with
                        // {type: true, actionName}, so the page gets its own request back with the
                        // answer inside.
                        onMessage(JSONObject().run {
                            this.put("type", true)
                            this.put("actionName", actionMethodName)
                            jsonData.put(nativeMethod, this).toString()
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "setImageMaxCount" -> {
                try {
                    jsonData.optJSONObject(nativeMethod)?.apply{
                        // getString throws when count is missing, and toInt throws when the value
                        // is not a number. Both cases are caught below, so the album limit stays
                        // unchanged.
                        this.getString("count")?.let {
                            modules.updateAlbumMaxCount(it.toInt())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "callShare" -> {
                // A missing object or url gives an empty url, and sharing still starts with it.
                val url = jsonData.optJSONObject(nativeMethod)?.optString("url") ?: ""
                modules.activity?.let {
                    DhWebViewUtil.localShareStart(it, url)
                }
            }
            "getScreenRect" -> {
                val screenRect = JSONObject().apply {
                    val webViewRect = modules.getWebViewRect()
                    this.put("left", webViewRect.left)
                    this.put("right", webViewRect.right)
                    this.put("top", webViewRect.top)
                    this.put("bottom", webViewRect.bottom)
                }
                // put replaces whatever the page sent under getScreenRect with the rectangle, and
                // the whole object is returned.
                val result = jsonData.put(nativeMethod, screenRect).toString()
                onMessage(result)
            }
            "onKeyBoardHeight" -> {
                val result = jsonData.put(nativeMethod, modules.boardHeight).toString()
                onMessage(result)
            }
            "getRoleInfo" -> {
                val result = jsonData.put(nativeMethod, DhWebViewData.webUserDataForPage).toString()
                onMessage(result)
            }
            "getUrlInfo" -> {
                val result = jsonData.put(nativeMethod, DhWebViewData.webURLDataForPage).toString()
                onMessage(result)
            }
            "getGameInfo"-> {
                val result = jsonData.put(nativeMethod, DhWebViewData.webGameDataForPage).toString()
                onMessage(result)
            }
            /**
             * 没有游戏数据时交给渠道处理, 否则回传全部数据
             */
            "getGameData" -> {
                // With no game data held locally, the request is passed to the channel instead of
                // being answered here.
                if (DhWebViewData.webGameData.isEmpty()) {
                    modules.iMessage?.OnJsFuncCall(jsonData.toString())
                } else {
                    val allData = JSONObject().apply {
                        this.put("getRoleInfo", DhWebViewData.webUserDataForPage)
                        this.put("getUrlInfo", DhWebViewData.webURLDataForPage)
                        this.put("getGameInfo", DhWebViewData.webGameDataForPage)
                    }
                    val result = jsonData.put(nativeMethod, allData).toString()
                    onMessage(result)
                }
            }
            "destroy" -> {
                modules.destroy()
            }
            "hide" -> {
                modules.hide()
            }
            "setThemeColor" -> {
                try {
                    jsonData.optJSONObject(nativeMethod)?.apply {
                        // As with count, a missing navigationBar throws and is caught, so the
                        // theme color stays unchanged.
                        this.getString("navigationBar")?.let {
                            modules.setThemeColor(it)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
