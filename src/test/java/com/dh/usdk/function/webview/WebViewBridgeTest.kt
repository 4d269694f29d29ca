/*
 * Robolectric tests of the page path. Each test opens the page from the Unity activity with
 * WebView_open, builds DhWebViewActivity from the intent that call started, and takes the bridge
 * from the WebView's registered interfaces. Calls go in through bridge.send and replies are read
 * from the last script the WebView ran; both are Base64 JSON unless needECode(false) makes them
 * plain.
 */
package com.dh.usdk.function.webview

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dh.usdk.core.DhUSdk
import com.dh.usdk.function.webview.bridge.DhWebViewBridge
import com.dh.usdk.interactive.unity.UnityPlayerDhUActivity
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    private lateinit var screen: DhWebViewActivity
    private lateinit var webView: WebView
    private lateinit var bridge: DhWebViewBridge

    @Before
    fun open() {
        // The message list on UnityPlayer is shared across tests, so it is cleared for last() to
        // see only this test's messages.
        UnityPlayer.messages.clear()
        val game = Robolectric.buildActivity(UnityPlayerDhUActivity::class.java).setup().get()
        game.callFuncWithCallback("WebView_open", """{"url":"https://page.test/"}""", "Go", "OnOpen")
        // The WebView_open intent carries the url extra, so the screen starts as it would in the
        // app.
        screen = Robolectric.buildActivity(DhWebViewActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // onCreate sets the WebView as the content view, so it is the only child.
        webView = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // The same object the page would call, so tests drive it without running JavaScript.
        bridge = shadowOf(webView).getJavascriptInterface("DhWebViewBridge") as DhWebViewBridge
    }

    /**
     * Runs queued main-looper work, so replies have reached the WebView before they are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the page's onMessage got, as the argument text. */
    private fun pageGot(): String {
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script.startsWith("onMessage("))
        // The argument is a JSON string literal; wrapping it in brackets lets JSONArray undo the
        // quoting, so onMessage("x") gives x.
        return JSONArray("[" + script.removePrefix("onMessage(").dropLast(1) + "]").getString(0)
    }

    /** Sends the page's call as the page does, Base64-encoded. */
    private fun post(json: String) {
        bridge.send(Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP))
        idle()
    }

    private fun decodedReply() = JSONObject(String(Base64.decode(pageGot(), Base64.NO_WRAP)))

    private fun send(json: String): JSONObject {
        post(json)
        return decodedReply()
    }

    /** The last event the game got on EventServiceCallback, as [method, data]. */
    private fun lastGameEvent(): List<String> {
        val (gameObject, _, message) = UnityPlayer.messages.last()
        assertEquals("EventServiceCallback", gameObject)
        val json = JSONObject(message)
        return listOf(json.getString("method"), json.getJSONObject("argsJson").getString("data"))
    }

    @Test
    fun openLoadsUrlWithBridge() {
        assertEquals("https://page.test/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals("OnOpen", JSONObject(UnityPlayer.messages.last()[2]).getString("method"))
    }

    @Test
    fun pageGetsGameData() {
        // DhUSdk writes DhWebViewData after the page opened, and the page calls still see it.
        DhUSdk.getInstance().init("""{"server":"s1"}""")
        DhUSdk.getInstance().createRole("""{"roleId":"r1"}""")
        DhUSdk.getInstance().setConfigUrl("""{"pay":"https://pay.test/"}""")
        assertEquals("r1", send("""{"native_method":"getRoleInfo"}""").getJSONObject("getRoleInfo").getString("roleId"))
        assertEquals("https://pay.test/", send("""{"native_method":"getUrlInfo"}""").getJSONObject("getUrlInfo").getString("pay"))
        assertEquals("s1", send("""{"native_method":"getGameInfo"}""").getJSONObject("getGameInfo").getString("server"))
        val all = send("""{"native_method":"getGameData"}""").getJSONObject("getGameData")
        assertEquals("r1", all.getJSONObject("getRoleInfo").getString("roleId"))
        assertEquals("s1", all.getJSONObject("getGameInfo").getString("server"))

        // null leaves the game data as empty text, which is not a JSON object.
        DhUSdk.getInstance().updateInitData(null)
        post("""{"native_method":"getGameData"}""")
        // getGameData then goes unanswered, and the decoded call reaches the game as an
        // OnJsFuncCall event.
        assertEquals(listOf("OnJsFuncCall", """{"native_method":"getGameData"}"""), lastGameEvent())
    }

    @Test
    fun pageGetsScreenRectAndKeyboardHeight() {
        // Robolectric's WebView has no size, so its visible rect is the screen's empty one.
        val expected = screen.getWebViewRect()
        // Compared with the screen's own getWebViewRect, so the check holds for whatever size
        // Robolectric gives.
        val rect = send("""{"native_method":"getScreenRect"}""").getJSONObject("getScreenRect")
        assertEquals(listOf(expected.left, expected.right, expected.top, expected.bottom),
            listOf("left", "right", "top", "bottom").map { rect.getInt(it) })
        // No keyboard shows.
        assertEquals(0, send("""{"native_method":"onKeyBoardHeight"}""").getInt("onKeyBoardHeight"))
    }

    @Test
    fun setBackActionMakesBackTellThePage() {
        // type true turns the back action on, and actionName is the text Back will send the page.
        post("""{"native_method":"setBackAction","setBackAction":{"type":true},"actionName":"goBack"}""")
        screen.onBackPressed()
        idle()
        // Back did not finish the screen, because the back action is on.
        assertFalse(screen.isFinishing)
        assertEquals("goBack", decodedReply().getString("actionName"))
        assertEquals("goBack", send("""{"native_method":"setBackAction"}""").getJSONObject("setBackAction").getString("actionName"))
    }

    @Test
    fun pageCommandsReachTheScreen() {
        // Plain mode: calls go in as raw JSON and replies come out unencoded.
        bridge.needECode(false)
        bridge.send("""{"native_method":"setThemeColor","setThemeColor":{"navigationBar":"#FF0000"}}""")
        // An invalid colour does not stop the calls after it, and the status bar stays red.
        bridge.send("""{"native_method":"setThemeColor","setThemeColor":{"navigationBar":"bad"}}""")
        bridge.send("""{"native_method":"callShare","callShare":{"url":"https://share.test/"}}""")
        bridge.send("""{"native_method":"hide"}""")
        idle()
        assertEquals(Color.RED, screen.window.statusBarColor)
        val share = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the plain-text send intent as EXTRA_INTENT, which holds the url.
        assertEquals("https://share.test/", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(View.GONE, webView.visibility)
        bridge.send("""{"native_method":"destroy"}""")
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unhandledCallsGoToTheGame() {
        bridge.needECode(false)
        // Text that is not JSON goes to the game as it is.
        bridge.send("not json")
        idle()
        assertEquals(listOf("OnJsFuncCall", "not json"), lastGameEvent())
        // JSON without native_method is handed to the game too.
        bridge.send("""{"pay":1}""")
        idle()
        assertEquals(listOf("OnJsFuncCall", """{"pay":1}"""), lastGameEvent())
    }

    @Test
    fun repliesAreBase64OnceAndPlainWithoutECode() {
        // Default mode: a reply that is already Base64 reaches the page unchanged.
        bridge.onMessage("aGVsbG8=")
        idle()
        assertEquals("aGVsbG8=", pageGot())
        bridge.onMessage("""{"a":1}""")
        idle()
        assertEquals("""{"a":1}""", String(Base64.decode(pageGot(), Base64.NO_WRAP)))
        bridge.needECode(false)
        bridge.send("""{"native_method":"onKeyBoardHeight"}""")
        idle()
        assertEquals(0, JSONObject(pageGot()).getInt("onKeyBoardHeight"))
    }
}
