/*
 * Connects Unity script calls to the DhUSdk singleton and sends results back to Unity as JSON
 * through UnityPlayer.UnitySendMessage. Unity calls init or callFuncWithCallback, which store a
 * game object and method name under a function name in callbackFuncs and then forward the request
 * to the SDK on the UI thread. The ListenerNotifier callbacks registered in onCreate later look up
 * that entry by function name and pass a JSON payload to sendMessageToUnity. Activity lifecycle,
 * intent, result, permission and key events are forwarded to DhUSdk after the superclass handles
 * them.
 */
package com.dh.usdk.interactive.unity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.utils.NetStatusUtil
import com.dh.ulibrary.common.utils.SharedPreferencesUtils
import com.dh.ulibrary.common.utils.getResString
import com.dh.ulibrary.internal.ParameterManager
import com.dh.ulibrary.internal.data.DataUtils
import com.dh.ulibrary.internal.log.LogUtils.d
import com.dh.usdk.core.DhUSdk
import com.dh.usdk.core.internal.ListenerNotifier
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import org.json.JSONException
import org.json.JSONObject

open class UnityPlayerDhUActivity : UnityPlayerActivity() {

    companion object {
        /**
         * Every log line in this class is written under this tag.
         */
        const val TAG = "dhu_android_to_unity"
    }

    //保存各个方法所对应的回调地址，方法名作为key，值为回调地址的实体
    //其中一些回调需要独立区分，需要单独定义，实际的值一般也就是独立的，不会出现重复，一些通用的接口，自动为通用的接口定义回调地址
    private val callbackFuncs = LinkedHashMap<String, UnityCallbackEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The open flag is stored in ParameterManager before DhUSdk.getInstance().onCreate runs.
        setOpenFlag()
        DeviceUtilForUnity.Init(this)
        DhUSdk.getInstance().onCreate(this)

        // The notifier callbacks are registered only after the SDK's onCreate, so results start
        // flowing to Unity from this point on.
        setInitNotifier()
        /**
         * 接受通过Uri启动scheme 启动的值
         */
        val data = intent.data
        // This runs only when the launch intent carries a URI. The URI is kept in memory as a Uri
        // and also saved as a string in shared preferences, while onNewIntent does not store one.
        data?.let {
            DataUtils.putValue("deeplink_uri", data)

            SharedPreferencesUtils.putUString(this, "deeplink_uri", data.toString())
        }
    }

    /**
     *  设置类方法的的回调
     */
    private fun setInitNotifier() {
        // Observer events go to observerCallback, the init result uses the fixed key "init", and
        // every other result is looked up by its own funcName.
        ListenerNotifier.getInstance().setObserverCallback { unityFuncName, code, msg -> observerCallback(unityFuncName, code, msg) }
        ListenerNotifier.getInstance().setInitCallback { code, msg -> funcCallback("init", code, msg) }
        ListenerNotifier.getInstance().setFuncCallback { funcName, code, msg -> funcCallback(funcName, code, msg) }
    }

    /**
     * 初始化
     */
    fun init(params: String, callbackGameObject: String, callbackFunc: String) {
        // The work is posted to the UI thread, so this method returns before the map entries are
        // written and before the SDK is initialised.
        runOnUiThread {
            d(TAG, "Init ,params is $params,callbackGameObject is $callbackGameObject,callbackFunc is $callbackFunc")
            // The logout entry reuses the init game object with a fixed method name, so logout
            // results can only reach Unity after init has been called.
            callbackFuncs["Login_logout"] = UnityCallbackEntity(callbackGameObject, "Login_logoutCallback")
            callbackFuncs["init"] = UnityCallbackEntity(callbackGameObject, callbackFunc)


            DhUSdk.getInstance().init(params)

            /**
             *  资源 use_netwok_signal 为 true 时注册网络状态变化监听
             */
            if (getResString("use_netwok_signal", this) == "true") {
                // This registers only when the resource string equals exactly "true". onDestroy
                // unregisters in every case.
                NetStatusUtil.registerNetwork(this)
            }
        }
    }

    /**
     * 更新初始化数据
     */
    fun updateInitData(params: String?) {
        runOnUiThread {
            d(TAG, "updateInitData ,params is $params")
            DhUSdk.getInstance().updateInitData(params)
        }
    }

    /**
     * 游戏角色创建完毕后调用
     */
    fun createRole(roleInfo: String) {
        runOnUiThread {
            d(TAG, "createRole, roleInfo: $roleInfo")
            DhUSdk.getInstance().createRole(roleInfo)
        }
    }

    /**
     * 玩家选择角色登入游戏的时候调用
     */
    fun enterGame(roleInfo: String) {
        runOnUiThread {
            d(TAG, "enterGame, roleInfo: $roleInfo")
            DhUSdk.getInstance().enterGame(roleInfo)
        }
    }

    /**
     * 游戏角色等级升级
     */
    fun levelUp(roleInfo: String) {
        runOnUiThread {
            d(TAG, "roleInfo, roleInfo: $roleInfo")
            DhUSdk.getInstance().levelUp(roleInfo)
        }
    }


    fun setConfigUrl(urls: String) {
        runOnUiThread {
            d(TAG, "setConfigUrl, urls: $urls")
            DhUSdk.getInstance().setConfigUrl(urls)
        }
    }

    /**
     * 同步调用接口
     */
    fun callFunc(funcName: String, params: String): String {
        // Unlike the other entry points, this call runs on the caller's thread and returns the
        // result directly. Names that start with "Utils_", such as "Utils_x", go to
        // DeviceUtilForUnity and all others go to DhUSdk.
        d(TAG, "callFunc, funcName: $funcName,params:$params")
        return if (funcName.startsWith("Utils_")) {
            DeviceUtilForUnity.callFunc(funcName, params)
        } else {
            DhUSdk.getInstance().callFunc(funcName, params)
        }
    }

    /**
     * 异步调用接口
     */
    fun callFuncWithCallback(funcName: String, params: String, callbackGameObject: String, callbackFunc: String) {
        runOnUiThread {
            d(TAG,
              "callFuncWithCallback ,funcName is $funcName,params is $params,callbackGameObject is $callbackGameObject,callbackFunc is $callbackFunc")
            // The entry is stored before the call is dispatched, so a callback fired during the
            // call still finds it.
            callbackFuncs[funcName] = UnityCallbackEntity(callbackGameObject, callbackFunc)

            if (funcName.startsWith("Utils_")) {
                DeviceUtilForUnity.callFuncWithCallback(funcName, params)
            } else {
                DhUSdk.getInstance().callFuncWithCallback(funcName, params)
            }
        }
    }

    /**
     * sdk 事件的回调
     */
    open fun observerCallback(unityFuncName: String, code: Int, msg: String) {
        // Event results skip the callback map. Unity gets the SDK-supplied method name on the
        // fixed game object "EventServiceCallback".
        sendMessageToUnity(unityFuncName = unityFuncName, gameObject = "EventServiceCallback", statusCode = code, msg = msg)
    }


    /**
     * 接口的回调
     */
    open fun funcCallback(funcName: String, code: Int, msg: String) {
        // This is open so a subclass can intercept or redirect function results before they reach
        // Unity.
        sendMessageToUnity(funcName = funcName, statusCode = code, msg = msg)

    }

    /**
     * 给Unity发送消息
     * @param funcName String      方法名 ,一般是指除Init外的其他方法,Init方法是由外部传入
     * @param unityFuncName String ,Unity回调的方法名，传入的方法名，主要用于一些不能确定方法名的消息回调
     * @param gameObject String    ，Unity的GameObject
     * @param statusCode Int       ,错误码
     * @param msg String           ,数据
     */
    private fun sendMessageToUnity(funcName: String = "", unityFuncName: String = "", gameObject: String = "", statusCode: Int, msg: String) {
        var gameObject = gameObject
        var methodName = unityFuncName
        // When funcName is set, the map entry replaces both the unityFuncName and gameObject
        // arguments. When funcName is empty, the arguments are used as they were given.
        if (!TextUtils.isEmpty(funcName)) {
            //找到回调方法的信息
            val entity = callbackFuncs[funcName]
            if (entity == null) {
                Log.e(TAG, "do not find func $funcName unity callback")
                return
            }
            methodName = entity.callbackFunc
            gameObject = entity.callbackGameObject
        }

        val data = JSONObject()
        val argsJson = JSONObject()
        try {

            argsJson.put("statusCode", statusCode)
            // The message is filled only on a non-zero status, but data always carries msg. For
            // example, code 0 with msg "{}" and callbackFunc "OnInit" gives
            // {"argsJson":{"statusCode":0,"message":"","data":"{}"},"method":"OnInit"}.
            if (statusCode != 0) {
                argsJson.put("message", msg)
            } else {
                argsJson.put("message", "")
            }
            argsJson.put("data", msg)


            data.put("argsJson", argsJson)
            data.put("method", methodName)
        } catch (e: JSONException) {
            // A JSON error is only printed, and whatever fields were already added are still sent.
            e.printStackTrace()
        }


        d(TAG, "sendMessageToUnity data:$data")
        // 数据的回调
        UnityPlayer.UnitySendMessage(gameObject, "NativeNotifyCallback", data.toString())


    }

    private fun setOpenFlag() {
        val bundle = intent.extras

        // The flag is reset to 0 on every creation. It becomes 1 whenever the extra is present,
        // whatever its value, even an empty string.
        ParameterManager.putData("intent_activity_flag", 0)
        if (bundle != null) {
            val openFlag = bundle.getString("dh_message_openFlag")
            if (openFlag != null) {
                ParameterManager.putData("intent_activity_flag", 1)
            }
        }

    }


    override fun onStart() {
        super.onStart()
        DhUSdk.getInstance().onStart()
    }

    override fun onResume() {
        super.onResume()
        DhUSdk.getInstance().onResume()
    }

    override fun onPause() {
        super.onPause()
        DhUSdk.getInstance().onPause()
    }

    override fun onStop() {
        super.onStop()
        DhUSdk.getInstance().onStop()
    }

    override fun onRestart() {
        super.onRestart()
        DhUSdk.getInstance().onRestart()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The listener is unregistered in every case, even if init never registered it.
        NetStatusUtil.unRegisterNetwork()
        DhUSdk.getInstance().onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        DhUSdk.getInstance().onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DhUSdk.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DhUSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        DhUSdk.getInstance().onBackPressed()
    }


    override fun onPictureInPictureRequested(): Boolean {
        // This only logs and then keeps the default behaviour.
        d("onPictureInPictureRequested")
        return super.onPictureInPictureRequested()
    }


    private fun showPip() {
        //检查设备是否支持画中画
        val activity: Activity = UsdkInfoManager.getInstance().getActivity()
        // The feature check uses the activity held by UsdkInfoManager, which may not be this
        // instance.
        if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            //如果是android12以上声明为自动进入pip模式
            updatePictureInPictureParams()
        }
    }

    /**
     * 更新画中画参数
     *
     */
    private fun updatePictureInPictureParams() {
        val visibleRect = Rect()
        window.decorView.getGlobalVisibleRect(visibleRect)
        // On API 31 and above, auto-enter is also enabled. On both paths the source hint is the
        // decor view's currently visible rectangle.
        val pipParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PictureInPictureParams.Builder().setSourceRectHint(visibleRect).setAutoEnterEnabled(true).build()
        } else {
            PictureInPictureParams.Builder().setSourceRectHint(visibleRect).build()
        }

        // The framework throws IllegalStateException when the activity cannot enter
        // picture-in-picture. It is logged and otherwise ignored.
        try {
            setPictureInPictureParams(pipParams)
            enterPictureInPictureMode(pipParams)
        } catch (e: IllegalStateException) {
            d(e.message)
        }
    }

    // 监听遥控器、蓝牙键盘事件
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The SDK gets the key first. If it returns true, the key counts as consumed and the
        // activity's default handling is skipped.
        return if (!DhUSdk.getInstance().onKeyDown(keyCode, event)) {
            super.onKeyDown(keyCode, event)
        } else {
            true
        }
    }
}
