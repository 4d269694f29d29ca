/*
 * The Cocos host activity. onCreate points DhUSdk at this screen and routes both init and function
 * answers into funcCallback, which finds the script function stored for that name and runs it
 * through evalString. Script calls come in on a static method and are moved onto the UI thread;
 * each stores its callback name before DhUSdk runs.
 */
package com.dh.usdk.interactive.cocos

import android.os.Bundle
import android.util.Log
import com.cocos.lib.CocosActivity
import com.cocos.lib.CocosJavascriptJavaBridge
import com.dh.usdk.core.DhUSdk
import com.dh.usdk.core.internal.ListenerNotifier
import org.json.JSONObject

/**
 * Bridge between Cocos script calls and DhUSdk. Results go back to the script through evalString,
 * to the script function kept for each call in callbackFuncs.
 */
open class CocosDhUActivity : CocosActivity() {

    companion object {
        const val TAG = "dhu_android_to_cocos"

        /**
         * Set in onCreate; until then the static entry drops calls, and a newer activity replaces
         * an older one.
         */
        private var runningActivity: CocosDhUActivity? = null

        /**
         * What the Cocos script calls through reflection.
         */
        @JvmStatic
        fun registerScriptCall(type: Int, funcName: String, params: String, callbackFuncName: String) {
            val activity = runningActivity ?: return
            activity.runOnUiThread { activity.registerScriptCallBM(type, funcName, params, callbackFuncName) }
        }
    }

    // Script function per funcName; Init's is kept under "init".
    private val callbackFuncs = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DhUSdk.getInstance().onCreate(this)
        ListenerNotifier.getInstance().setInitCallback { code, msg -> funcCallback("init", code, msg) }
        ListenerNotifier.getInstance().setFuncCallback { funcName, code, msg -> funcCallback(funcName, code, msg) }
        // Set last, so the static entry forwards only after both callbacks are in place.
        runningActivity = this
    }

    open fun registerScriptCallBM(type: Int, funcName: String, params: String, callbackFuncName: String) {
        // type is the ordinal, e.g. 6 is CallFunc; a value outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        val funcType = FuncType.values()[type]
        // Stored before the call, because init answers at once through notifyInit and would
        // otherwise find no script function; a repeat call with the same name replaces the entry.
        callbackFuncs[if (funcType == FuncType.Init) "init" else funcName] = callbackFuncName
        val sdk = DhUSdk.getInstance()
        when (funcType) {
            FuncType.Init -> sdk.init(params)
            FuncType.UpdateInitData -> sdk.updateInitData(params)
            FuncType.CreateRole -> sdk.createRole(params)
            FuncType.EnterGame -> sdk.enterGame(params)
            FuncType.LevelUp -> sdk.levelUp(params)
            FuncType.SetConfigUrl -> sdk.setConfigUrl(params)
            // Answered here with code 0 whatever the outcome, since callFunc gives empty text on
            // failure.
            FuncType.CallFunc -> bmFuncCallback(callbackFuncName, 0, sdk.callFunc(funcName, params))
            FuncType.CallFuncWithCallback -> sdk.callFuncWithCallback(funcName, params)
            // Handled by the subclass.
            FuncType.CallSdkHelper -> {}
        }
    }

    private fun funcCallback(funcName: String, code: Int, msg: String) {
        val callbackFuncName = callbackFuncs[funcName]
        if (callbackFuncName == null) {
            Log.e(TAG, "do not find func $funcName script callback, dropped: $code $msg")
            return
        }
        bmFuncCallback(callbackFuncName, code, msg)
    }

    /**
     * Calls the script function as callbackFuncName(code, "msg"); a null msg is sent as "".
     */
    fun bmFuncCallback(callbackFuncName: String, code: Int = 0, msg: String? = "") {
        CocosJavascriptJavaBridge.evalString("$callbackFuncName($code,${JSONObject.quote(msg ?: "")})")
    }
}
