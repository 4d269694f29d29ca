package com.dh.usdk.interactive.unity

/**
 * Where Unity takes a reply: the GameObject and its method.
 */
data class UnityCallbackEntity(val callbackGameObject: String, val callbackFunc: String)
