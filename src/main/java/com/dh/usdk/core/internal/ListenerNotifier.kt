/*
 * A singleton holding three optional callbacks, one each for observer events, the init result and
 * function results. Each setter replaces the previous callback, so only the last registrant hears
 * answers, and a notify sent before its setter has run is lost.
 */
package com.dh.usdk.core.internal

/**
 * Hands the SDK's answers to the game side that set the callbacks; a missing callback is skipped.
 */
class ListenerNotifier private constructor() {

    /**
     * Gets the event name, a status code and a text; NetStatusUtil sends available or lost here
     * with code 0.
     */
    private var observerCallback: ((String, Int, String) -> Unit)? = null
    private var initCallback: ((Int, String) -> Unit)? = null
    private var funcCallback: ((String, Int, String) -> Unit)? = null

    fun setObserverCallback(callback: (String, Int, String) -> Unit) {
        observerCallback = callback
    }

    fun setInitCallback(callback: (Int, String) -> Unit) {
        initCallback = callback
    }

    fun setFuncCallback(callback: (String, Int, String) -> Unit) {
        funcCallback = callback
    }

    /**
     * An event of the SDK, with the game method that takes it.
     */
    fun notifyObserver(funcName: String, code: Int, msg: String) {
        observerCallback?.invoke(funcName, code, msg)
    }

    fun notifyInit(code: Int, msg: String) {
        initCallback?.invoke(code, msg)
    }

    fun notifyFunc(funcName: String, code: Int, msg: String) {
        funcCallback?.invoke(funcName, code, msg)
    }

    companion object {
        private val instance = ListenerNotifier()

        @JvmStatic
        fun getInstance() = instance
    }
}
