/*
 * Answers the Utils_ calls from the launch link kept in shared preferences; Init must run first,
 * or the link reads as empty. Only Utils_getDeepLink is known, and callFuncWithCallback reuses
 * callFunc and reports through ListenerNotifier.
 */
package com.dh.usdk.interactive.unity

import android.app.Activity
import com.dh.ulibrary.common.utils.SharedPreferencesUtils
import com.dh.usdk.core.internal.ListenerNotifier

/**
 * The device functions, named Utils_*, that Unity calls.
 */
object DeviceUtilForUnity {
    private var activity: Activity? = null

    fun Init(activity: Activity) {
        this.activity = activity
    }

    /**
     * Utils_getDeepLink gives the launch link saved at start, "" when none; an unknown name gives "".
     */
    fun callFunc(funcName: String, params: String): String = when (funcName) {
        "Utils_getDeepLink" -> activity?.let { SharedPreferencesUtils.getUString(it, "deeplink_uri") } ?: ""
        else -> ""
    }

    /**
     * Unknown names get code 1 and a message here, while callFunc answers them with empty text.
     */
    fun callFuncWithCallback(funcName: String, params: String) {
        when (funcName) {
            "Utils_getDeepLink" -> ListenerNotifier.getInstance().notifyFunc(funcName, 0, callFunc(funcName, params))
            else -> ListenerNotifier.getInstance().notifyFunc(funcName, 1, "unknown function $funcName")
        }
    }
}
