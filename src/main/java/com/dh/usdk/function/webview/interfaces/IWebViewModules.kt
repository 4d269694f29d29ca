/*
 * DhWebViewActivity implements all of it itself: iMessage and activity return the screen,
 * boardHeight is the keyboard height in pixels, and destroy finishes it.
 */
package com.dh.usdk.function.webview.interfaces

import android.app.Activity
import android.graphics.Rect

/**
 * What the bridge may do with the screen that shows the page.
 */
interface IWebViewModules {
    val iMessage: IWebViewMessage?

    val activity: Activity?

    val boardHeight: Int

    fun setBackAction(type: Boolean)

    fun updateAlbumMaxCount(count: Int)

    fun getWebViewRect(): Rect

    fun destroy()

    fun hide()

    fun setThemeColor(color: String)
}
