/*
 * Replays a file of host calls in one Robolectric test. After each line it prints everything that
 * newly reached the Cocos script, Unity or the open page, and any activity that was started. Hosts
 * start when first needed and stay in fields, so later lines reach the same ones. New output is
 * found by difference: the stubs' list sizes and the page's last script are noted before a call
 * and compared after the main looper has run.
 */
package com.dradarex.cocos

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import com.cocos.lib.CocosJavascriptJavaBridge
import com.dh.usdk.function.webview.DhWebViewActivity
import com.dh.usdk.function.webview.bridge.DhWebViewBridge
import com.dh.usdk.interactive.cocos.CocosDhUActivity
import com.dh.usdk.interactive.unity.UnityPlayerDhUActivity
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * The example: plays the hosts' part and no more. It reads the calls from the tab-separated file
 * named by -Dcalls=, one a line, and prints what each host gets back:
 * - cocos <type> <funcName> <params> <callbackFuncName>: the Cocos script's call on GameActivity
 * - link <uri>: a VIEW intent delivered to the running GameActivity
 * - unity <method> <arg>...: the Unity script's call on UnityPlayerDhUActivity
 * - page <json>: the web page's call of the bridge's send, on the screen WebView_open opened
 * A host takes the SDK's callbacks when it starts, as in the game, where one runs: keep each
 * host's lines together.
 */
@RunWith(RobolectricTestRunner::class)
class HostsExample {
    private var game: ActivityController<GameActivity>? = null
    private var unity: UnityPlayerDhUActivity? = null
    private var page: WebView? = null

    /**
     * Reuses the controller, so link lines reach the activity that earlier cocos lines started.
     */
    private fun startGame() = game ?: Robolectric.buildActivity(GameActivity::class.java).setup().also { game = it }

    private fun startUnity() = unity ?: Robolectric.buildActivity(UnityPlayerDhUActivity::class.java).setup().get().also { unity = it }

    @Test
    fun run() {
        // With no -Dcalls set, File gets a null path and throws.
        for (line in File(System.getProperty("calls")).readLines()) {
            if (line.isBlank() || line.startsWith("#")) continue
            // Fields are split on tabs only, so params may hold spaces; a line with too few fields
            // throws when a missing index is read.
            val call = line.split("\t")
            println("> " + call.joinToString(" "))
            val scripts = CocosJavascriptJavaBridge.evaluated.size
            val messages = UnityPlayer.messages.size
            val pageScript = page?.let { shadowOf(it).lastEvaluatedJavascript }
            when (call[0]) {
                "cocos" -> {
                    startGame()
                    // call[1] must be the FuncType ordinal written as a number.
                    CocosDhUActivity.registerScriptCall(call[1].toInt(), call[2], call[3], call[4])
                }
                "link" -> startGame().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(call[1])))
                "unity" -> {
                    val host = startUnity()
                    // Picks the first method named call[1] whose parameter count equals the number
                    // of fields after it, passing each field as a String; if none matches,
                    // NoSuchElementException is thrown.
                    val method = host.javaClass.methods.first { it.name == call[1] && it.parameterCount == call.size - 2 }
                    val result = method.invoke(host, *call.drop(2).toTypedArray())
                    if (method.returnType != Void.TYPE) println("  returns: \"$result\"")
                }
                "page" -> {
                    val bridge = page?.let { shadowOf(it).getJavascriptInterface("DhWebViewBridge") as DhWebViewBridge }
                    // send takes the JSON Base64-encoded without line breaks; with no page open,
                    // the line only prints that fact.
                    bridge?.send(Base64.encodeToString(call[1].toByteArray(), Base64.NO_WRAP)) ?: println("  no page is open")
                }
            }
            // Running queued main-thread work lets posted answers arrive before they are read.
            shadowOf(Looper.getMainLooper()).idle()
            CocosJavascriptJavaBridge.evaluated.drop(scripts).forEach { println("  script gets: $it") }
            UnityPlayer.messages.drop(messages).forEach { (gameObject, method, message) -> println("  Unity gets: $gameObject.$method($message)") }
            // Only the last page script is seen, and only if it differs from the one noted before
            // the call; the text between (" and ") is decoded from Base64.
            page?.let { shadowOf(it).lastEvaluatedJavascript }?.takeIf { it != pageScript }?.let {
                val data = it.substringAfter("(\"").substringBefore("\")")
                println("  page gets: $it\n    decoded: ${String(Base64.decode(data, Base64.NO_WRAP))}")
            }
            // nextStartedActivity consumes each intent, so each start prints once.
            for (host in listOfNotNull(game?.get(), unity)) {
                val started = shadowOf(host).nextStartedActivity ?: continue
                println("  starts: $started")
                if (started.component?.className == DhWebViewActivity::class.java.name) {
                    // The web screen is built from the started intent, and its first content child
                    // is taken as the WebView that later page lines use.
                    val screen = Robolectric.buildActivity(DhWebViewActivity::class.java, started).setup().get()
                    page = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
                    println("  page loads: ${shadowOf(page).lastLoadedUrl}")
                }
            }
        }
    }
}
