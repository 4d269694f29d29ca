/*
 * Finds a string resource by name at run time through getIdentifier, which gives 0 when nothing
 * matches.
 */
package com.dh.ulibrary.common.utils

import android.content.Context

/**
 * The string resource of that name, "" when there is none.
 */
fun getResString(name: String, context: Context): String {
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return if (id == 0) "" else context.getString(id)
}
