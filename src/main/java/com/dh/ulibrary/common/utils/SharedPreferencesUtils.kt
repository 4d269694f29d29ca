/*
 * Keeps string values in one private preferences file; putUString uses apply, so later reads see a
 * write at once and it reaches disk in the background.
 */
package com.dh.ulibrary.common.utils

import android.content.Context

object SharedPreferencesUtils {
    private const val FILE_NAME = "dh_usdk"

    private fun preferences(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun putUString(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    /**
     * "" when the key is unset.
     */
    fun getUString(context: Context, key: String): String = preferences(context).getString(key, "") ?: ""
}
