/*
 * Robolectric tests of the Unity host activity, each started with a VIEW intent carrying a launch
 * link and the dh_message_openFlag extra. Answers are read from the last message on UnityPlayer,
 * whose text is JSON naming the callback method, with statusCode, message and data under argsJson.
 */
package com.dh.usdk.interactive.unity

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.KeyEvent
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.utils.SharedPreferencesUtils
import com.dh.ulibrary.internal.ParameterManager
import com.dh.ulibrary.internal.data.DataUtils
import com.dh.usdk.core.internal.ListenerNotifier
import com.dh.usdk.function.webview.DhWebViewActivity
import com.dh.usdk.function.webview.manager.DhWebViewData
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class UnityBridgeTest {
    private lateinit var controller: ActivityController<UnityPlayerDhUActivity>
    private lateinit var activity: UnityPlayerDhUActivity

    @Before
    fun start() {
        UnityPlayer.messages.clear()
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("dradarex://x?id=1")).putExtra("dh_message_openFlag", "")
        controller = Robolectric.buildActivity(UnityPlayerDhUActivity::class.java, launch).setup()
        activity = controller.get()
    }

    /** The last message Unity got, as [gameObject, callback method, statusCode, message, data]. */
    private fun lastMessage(): List<Any> {
        // Every answer arrives through NativeNotifyCallback; the game object is the caller's
        // chosen target, or EventServiceCallback for events.
        val (gameObject, method, message) = UnityPlayer.messages.last()
        assertEquals("NativeNotifyCallback", method)
        val json = JSONObject(message)
        val args = json.getJSONObject("argsJson")
        return listOf(gameObject, json.getString("method"), args.getInt("statusCode"), args.getString("message"), args.getString("data"))
    }

    @Test
    fun startKeepsOpenFlagAndLaunchLink() {
        // 1 because the launch intent carried the open-flag extra.
        assertEquals(1, ParameterManager.data["intent_activity_flag"])
        // DataUtils keeps the parsed Uri, while preferences keep its text.
        assertEquals(Uri.parse("dradarex://x?id=1"), DataUtils.values["deeplink_uri"])
        assertEquals("dradarex://x?id=1", SharedPreferencesUtils.getUString(activity, "deeplink_uri"))
        assertSame(activity, UsdkInfoManager.getInstance().getActivity())
        // A second start without the extra sets the flag back to 0.
        Robolectric.buildActivity(UnityPlayerDhUActivity::class.java).setup()
        assertEquals(0, ParameterManager.data["intent_activity_flag"])
    }

    @Test
    fun initAnswersAndWatchesNetworkUntilDestroy() {
        activity.init("""{"appId":1}""", "Go", "OnInit")
        // Success sends an empty message and empty data.
        assertEquals(listOf("Go", "OnInit", 0, "", ""), lastMessage())
        activity.init("{bad", "Go", "OnInit")
        val failed = lastMessage()
        assertEquals(1, failed[2])
        assertTrue((failed[3] as String).isNotEmpty())
        // On failure the parse error is sent both as the message and as the data.
        assertEquals(failed[3], failed[4])

        // single() also checks that start registered exactly one default network callback.
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // Firing onLost by hand reaches Unity as a Network_statusChanged event with lost as its
        // data.
        connectivity.networkCallbacks.single().onLost(ShadowNetwork.newInstance(1))
        assertEquals(listOf("EventServiceCallback", "Network_statusChanged", 0, "", "lost"), lastMessage())
        controller.destroy()
        // destroy removed the network callback, so no more events arrive.
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }

    @Test
    fun gameDataReachesWebPageData() {
        activity.updateInitData("""{"server":"s1"}""")
        activity.createRole("""{"roleId":"r1"}""")
        assertEquals("r1", (DhWebViewData.webUserDataForPage as JSONObject).getString("roleId"))
        activity.enterGame("""{"roleId":"r2"}""")
        activity.levelUp("""{"roleId":"r2","level":3}""")
        activity.setConfigUrl("https://cfg.test/")
        assertEquals("s1", (DhWebViewData.webGameDataForPage as JSONObject).getString("server"))
        // levelUp's text replaced enterGame's, which had replaced createRole's.
        assertEquals(3, (DhWebViewData.webUserDataForPage as JSONObject).getInt("level"))
        // Text that is not a JSON object reaches pages as the plain String.
        assertEquals("https://cfg.test/", DhWebViewData.webURLDataForPage)
    }

    @Test
    fun callFuncReturnsLaunchLinkOrNothing() {
        assertEquals("dradarex://x?id=1", activity.callFunc("Utils_getDeepLink", ""))
        // Unknown names give empty text, not an error.
        assertEquals("", activity.callFunc("Nope", "{}"))
    }

    @Test
    fun callFuncWithCallbackAnswersRegisteredTarget() {
        activity.callFuncWithCallback("Utils_getDeepLink", "", "Go", "OnLink")
        assertEquals(listOf("Go", "OnLink", 0, "", "dradarex://x?id=1"), lastMessage())
        activity.callFuncWithCallback("Utils_nope", "", "Go", "OnNope")
        // Unknown functions answer code 1 with the same text as message and data.
        assertEquals(listOf("Go", "OnNope", 1, "unknown function Utils_nope", "unknown function Utils_nope"), lastMessage())

        activity.callFuncWithCallback("WebView_open", """{"url":"https://page.test/"}""", "Go", "OnOpen")
        assertEquals(listOf("Go", "OnOpen", 0, "", ""), lastMessage())
        // The started intent targets DhWebViewActivity and carries the url extra.
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(DhWebViewActivity::class.java.name, open.component!!.className)
        assertEquals("https://page.test/", open.getStringExtra("url"))

        val count = UnityPlayer.messages.size
        // An answer with no stored target sends nothing to Unity.
        ListenerNotifier.getInstance().notifyFunc("Unregistered", 0, "")
        assertEquals(count, UnityPlayer.messages.size)
    }

    @Test
    fun keysFallThroughAndLifecycleReachesSdk() {
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        // Back is consumed and marked through startTracking.
        assertTrue(back.flags and KeyEvent.FLAG_START_TRACKING != 0)
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        // Drives every lifecycle step through destroy; the test passes when none of the forwarded
        // calls throws.
        controller.pause().stop().restart().start().resume().newIntent(Intent()).destroy()
    }
}
