/*
 * Watches the default network with one ConnectivityManager callback at a time and forwards each
 * available or lost change to ListenerNotifier's observer with code 0. The manager and the
 * callback are kept together so unRegisterNetwork can remove exactly what registerNetwork added.
 */
package com.dh.ulibrary.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.dh.usdk.core.internal.ListenerNotifier

/**
 * Tells the game through the observer callback, as Network_statusChanged, when the default
 * network becomes available or is lost.
 */
object NetStatusUtil {
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun registerNetwork(context: Context) {
        // Drops any earlier callback first, so registering twice never leaves two live callbacks
        // reporting each change twice.
        unRegisterNetwork()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = notifyStatus("available")

            override fun onLost(network: Network) = notifyStatus("lost")
        }
        manager.registerDefaultNetworkCallback(callback)
        connectivityManager = manager
        networkCallback = callback
    }

    private fun notifyStatus(status: String) {
        ListenerNotifier.getInstance().notifyObserver("Network_statusChanged", 0, status)
    }

    /**
     * Does nothing when no callback is registered.
     */
    fun unRegisterNetwork() {
        val callback = networkCallback ?: return
        connectivityManager?.unregisterNetworkCallback(callback)
        networkCallback = null
    }
}
