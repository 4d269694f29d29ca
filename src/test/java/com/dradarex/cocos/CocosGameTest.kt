/*
 * Robolectric tests that drive GameActivity with the calls a Cocos script makes. call passes a
 * FuncType ordinal, a function name, JSON params and a callback name to
 * CocosDhUActivity.registerScriptCall. It returns the script text recorded for the answer, and
 * args splits that text into its code and message. Each test gets a freshly set-up activity and
 * cleared static state. It then checks shadows for started intents, permission requests,
 * MediaStore inserts and vibration.
 */
package com.dradarex.cocos

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Vibrator
import android.provider.MediaStore
import android.view.WindowManager
import com.cocos.lib.CocosJavascriptJavaBridge
import com.dh.usdk.function.webview.DhWebViewActivity
import com.dh.usdk.interactive.cocos.CocosDhUActivity
import com.dh.usdk.interactive.cocos.FuncType
import com.example.utils.UnzipAssets
import com.facebook.share.widget.ShareDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CocosGameTest {
    private lateinit var controller: ActivityController<GameActivity>
    private lateinit var activity: GameActivity

    @Before
    fun start() {
        // Both are static, so leftovers from earlier code would otherwise read as this test's
        // result.
        CocosJavascriptJavaBridge.evaluated.clear()
        ShareDialog.lastShown = null
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        activity = controller.get()
    }

    /** Makes the script's call and returns what the script got back, if anything. */
    private fun call(type: FuncType, funcName: String, params: String, callback: String = "cb"): String? {
        // Cleared on each call so that lastOrNull is this call's answer, provided the answer is
        // sent before registerScriptCall returns; null means no answer was sent.
        CocosJavascriptJavaBridge.evaluated.clear()
        CocosDhUActivity.registerScriptCall(type.ordinal, funcName, params, callback)
        return CocosJavascriptJavaBridge.evaluated.lastOrNull()
    }

    private fun helper(funcName: String, params: String) = call(FuncType.CallSdkHelper, funcName, params)

    /** The (code, msg) arguments of a script call such as cb(0,"text"). */
    private fun args(script: String?) = JSONArray("[" + script!!.substringAfter("(").dropLast(1) + "]")

    /**
     * Writes a 4x4 PNG at full quality into the cache directory; the file's path is what the JSON
     * params carry.
     */
    private fun png(name: String) = File(activity.cacheDir, name).also { file ->
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun startReleasesDataAndKeepsScreenOn() {
        val released = File(activity.filesDir, "data/readme.txt")
        val text = released.readText()
        assertTrue(text.isNotEmpty())
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Releasing data.zip again brings back the first text, so a release overwrites extracted
        // files instead of keeping them.
        released.writeText("changed")
        UnzipAssets.releaseData(activity, "data.zip")
        assertEquals(text, released.readText())
        // A missing package is logged, and the start goes on.
        UnzipAssets.releaseData(activity, "missing.zip")
    }

    @Test
    fun shareLinkStartsSendIntent() {
        // Type 1 answers code 0 with an empty message and sends the url as EXTRA_TEXT of a SEND
        // intent.
        assertEquals("cb(0,\"\")", helper("Share", """{"type":1,"url":"https://x.test/a"}"""))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("https://x.test/a", intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Native graphics mode lets Bitmap encode and decode real pixels, which the width check below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shareImageShowsPhotoAndMissingFileShowsNothing() {
        // A missing image still answers 0 but reaches no dialog, so lastShown stays null.
        assertEquals("cb(0,\"\")", helper("Share", """{"type":2,"imageUrl":"/no/such.png"}"""))
        assertNull(ShareDialog.lastShown)
        // A real PNG reaches the dialog as exactly one photo, 4 pixels wide as png wrote it.
        assertEquals("cb(0,\"\")", helper("Share", """{"type":2,"imageUrl":"${png("shot.png")}"}"""))
        assertEquals(4, ShareDialog.lastShown!!.photos.single().bitmap.width)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun saveImageWithPermissionWritesPngToPictures() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // A file whose content is not an image answers 1 and inserts no MediaStore row.
        val text = File(activity.cacheDir, "note.png").apply { writeText("not an image") }
        assertEquals("cb(1,\"\")", helper("SaveImage", """{"filePath":"$text"}"""))
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
        // A PNG is copied to the app's external Pictures directory under its own name, and one
        // MediaStore row records that name with Pictures as its relative path.
        assertEquals("cb(0,\"\")", helper("SaveImage", """{"filePath":"${png("shot.png")}"}"""))
        assertTrue(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.png").isFile)
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("shot.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(Environment.DIRECTORY_PICTURES, insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }

    @Test
    fun saveImageWithoutPermissionRequestsItAndWritesNothing() {
        // Without the grant the answer is 1 and READ_MEDIA_IMAGES is requested with request code
        // 1, while neither the file nor a MediaStore row is written.
        assertEquals("cb(1,\"\")", helper("SaveImage", """{"filePath":"${png("shot.png")}"}"""))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)
        assertFalse(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.png").exists())
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun deepLinkIsEmptyUntilViewIntentArrives() {
        // Before any VIEW intent has arrived, the reported link is an empty string.
        assertEquals("", args(helper("DeepLink", "")).getString(1))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dradarex://open?id=7")))
        assertEquals("dradarex://open?id=7", args(helper("DeepLink", "")).getString(1))
        // A link in the intent that starts an activity is reported too, replacing the id=7 link.
        Robolectric.buildActivity(GameActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("dradarex://open?id=8"))).setup()
        assertEquals("dradarex://open?id=8", args(helper("DeepLink", "")).getString(1))
    }

    @Test
    fun deviceInfoGivesLocaleAndTimeZone() {
        // The defaults are read at call time: language comes out as fr_CA, language then country,
        // and tz as the zone id GMT+09:00.
        Locale.setDefault(Locale("fr", "CA"))
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"))
        val info = JSONObject(args(helper("GetDeviceInfo", "")).getString(1))
        assertEquals("fr_CA", info.getString("language"))
        assertEquals("GMT+09:00", info.getString("tz"))
    }

    @Test
    fun vibrateRunsOneShotOfGivenTime() {
        // time is in milliseconds: 200 gives a one-shot vibration of 200.
        assertEquals("cb(0,\"\")", helper("Vibrate", """{"time":200}"""))
        assertEquals(200L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun initAnswersKeptScriptFunction() {
        // Init answers through the callback name given in the call, onInit here, not cb.
        assertEquals("onInit(0,\"\")", call(FuncType.Init, "Init", """{"appId":1}""", "onInit"))
        // Params that are not valid JSON give code 1 and a non-empty message.
        val failed = args(call(FuncType.Init, "Init", "{bad", "onInit"))
        assertEquals(1, failed.getInt(0))
        assertTrue(failed.getString(1).isNotEmpty())
    }

    @Test
    fun sdkFunctionsAnswerScript() {
        // WebView_open answers 0 and starts DhWebViewActivity with the url as the url extra.
        assertEquals("cb(0,\"\")", call(FuncType.CallFunc, "WebView_open", """{"url":"https://x.test/p"}"""))
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(DhWebViewActivity::class.java.name, open.component!!.className)
        assertEquals("https://x.test/p", open.getStringExtra("url"))
        // An unknown function answers 1 through its callback and names the function in the
        // message.
        assertEquals("cbNope(1,\"unknown function Nope\")", call(FuncType.CallFuncWithCallback, "Nope", "{}", "cbNope"))
        // An unknown helper sends no answer, so call returns null.
        assertNull(helper("Unknown", "{}"))
    }
}
