/*
 * A process-wide store of three texts, each replaced whole by DhUSdk; the page getters parse again
 * on every read, so each read of a JSON text builds a new object.
 */
package com.dh.usdk.function.webview.manager

import org.json.JSONException
import org.json.JSONObject

/**
 * The game's data that DhUSdk keeps for web pages. The *ForPage forms are what the page gets: the
 * data as a JSON object, or the text itself when it is not one.
 */
object DhWebViewData {
    var webGameData = ""
    var webUserData = ""
    var webURLData = ""

    val webGameDataForPage: Any get() = forPage(webGameData)
    val webUserDataForPage: Any get() = forPage(webUserData)
    val webURLDataForPage: Any get() = forPage(webURLData)

    private fun forPage(text: String): Any = try {
        JSONObject(text)
    } catch (e: JSONException) {
        text
    }
}
