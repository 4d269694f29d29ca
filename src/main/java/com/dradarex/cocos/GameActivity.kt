/*
 * Runs the game screen: on creation it unpacks a bundled archive, lets the base activity start,
 * and records any view-intent link before reading the keep_wake setting and starting the Facebook
 * and utility managers. Script calls go through registerScriptCallBM to the base first, and
 * helper-type calls are then routed by function name to share, image saving, link lookup, device
 * info or vibration, each replying through bmFuncCallback. Links from the launch intent and from
 * onNewIntent share one map, so a lookup returns the latest one.
 */
package com.dradarex.cocos

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.WindowManager
import com.appsflyer.AppsFlyerConversionListener
import com.dh.usdk.interactive.cocos.CocosDhUActivity
import com.dh.usdk.interactive.cocos.FuncType
import com.example.utils.UnzipAssets
import com.unity.kt.s as PackageUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

class GameActivity : CocosDhUActivity() {
    private val _deepLinkRetMap = HashMap<String, String>()
    private val _deviceRetMap = HashMap<String, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        //解压数据包
        UnzipAssets.releaseData(this, "data.zip")
        PackageUtil.r(this)

        super.onCreate(savedInstanceState)
        handleIntent(intent)

        // If the resource is missing, the result is an empty string, so the keep-screen-on flag is
        // not set.
        val wakeStr = getResString(this, "keep_wake")
        if (wakeStr == "true") {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        FacebookManager.getInstance().init(this)
        UtilsManager.getInstance().init(this)
    }

    /**
     * An unknown name gives resource id 0, and getString then throws NotFoundException; that is
     * caught, so the method returns an empty string.
     */
    private fun getResString(context: Context, key: String): String {
        try {
            val resId: Int = context.resources.getIdentifier(
                key,
                "string",
                context.packageName
            )
            return context.resources.getString(resId)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    override fun registerScriptCallBM(
        type: Int,
        funcName: String,
        params: String,
        callbackFuncName: String
    ) {
        Log.e(TAG, "call funcName: $funcName")
        super.registerScriptCallBM(type, funcName, params, callbackFuncName)
        // type is an ordinal into FuncType, so a value outside its range throws. Other types were
        // already passed to the base call and get nothing more here.
        when (FuncType.values()[type]) {
            FuncType.CallSdkHelper -> callHelpFunc(funcName, params, callbackFuncName)
            else -> {

            }
        }
    }

    private fun callHelpFunc(funcName: String, params: String, callbackFuncName: String) {
        // Matches against the enum constants' names; a name that matches none sends no callback,
        // so the script gets no reply.
        when (funcName) {
            SdkHelpFuncName.Share.name -> {
                FacebookManager.getInstance().shareWithParams(params)
                bmFuncCallback(callbackFuncName)
            }
            SdkHelpFuncName.SaveImage.name -> {
                val saved = UtilsManager.getInstance().saveImage(params)
                // Result code 0 means the image was saved and 1 means it was not.
                bmFuncCallback(callbackFuncName, if (saved) 0 else 1)
            }
            SdkHelpFuncName.DeepLink.name -> {
                Log.i(TAG,"callbackFuncName deeplink")
                // Null until the launch intent or onNewIntent has stored a link; the last stored
                // link is returned on every call.
                bmFuncCallback(callbackFuncName, 0, _deepLinkRetMap["deeplink"])
            }
            SdkHelpFuncName.GetDeviceInfo.name -> {
                bmFuncCallback(callbackFuncName, 0, getDeviceInfo())
            }
            SdkHelpFuncName.Vibrate.name -> {
                vibrator(params)
                bmFuncCallback(callbackFuncName)
            }
        }
    }

    // 震动代码设置
    @Throws(JSONException::class)
    fun vibrator(params: String?) {
        // params must be JSON with a numeric "time" in milliseconds, for example {"time":200}; bad
        // JSON throws JSONException out of callHelpFunc before any callback is sent.
        val jsonObj = JSONObject(params)
        val vibrateTime = jsonObj.getLong("time")
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Amplitude 30 on Android's 1 to 255 scale; a time of zero or less makes createOneShot
        // throw.
        vibrator.vibrate(VibrationEffect.createOneShot(vibrateTime, 30))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleIntent(intent)
        }
    }

    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val data = intent.data

        // Only ACTION_VIEW intents that carry a data URI are stored; any other intent leaves the
        // earlier link in place.
        if (Intent.ACTION_VIEW == action && data != null) {
            Log.i(TAG, data.toString())
            _deepLinkRetMap["deeplink"] = data.toString()
        }
    }

    /**
     * Every callback only logs, so conversion and attribution data are neither stored nor passed
     * to scripts.
     */
    private fun getAfListener(): AppsFlyerConversionListener {
        return object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>) {
                Log.i(TAG, "onConversionDataSuccess")
            }

            override fun onConversionDataFail(errorMessage: String) {
                Log.d(TAG, "error getting conversion data: $errorMessage")
            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) {
                Log.d(TAG, "error getting conversion onAppOpenAttribution")
            }

            override fun onAttributionFailure(errorMessage: String) {
                Log.d(TAG, "error onAttributionFailure : $errorMessage")
            }
        }
    }

    private fun getDeviceInfo(): String {
        // Gives values such as "en_US"; if the locale has no country, the result ends in "_", as
        // in "en_".
        val loc = Locale.getDefault().language + "_" + Locale.getDefault().country
        _deviceRetMap["language"] = loc
        // Uses the short standard-time name, for example "PST", even while daylight saving time is
        // in effect.
        val timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        _deviceRetMap["tz"] = timeZone
        // Both keys are overwritten on each call, so the JSON always holds exactly language and
        // tz, for example {"language":"en_US","tz":"PST"}.
        return JSONObject(_deviceRetMap).toString()
    }
}
