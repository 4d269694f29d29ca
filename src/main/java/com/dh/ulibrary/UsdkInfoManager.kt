/*
 * A process-wide singleton around one activity: each setActivity call replaces the last, and
 * getActivity throws IllegalStateException until one has run.
 */
package com.dh.ulibrary

import android.app.Activity

/**
 * Holds the activity the SDK works in; DhUSdk.onCreate sets it.
 */
class UsdkInfoManager private constructor() {

    private var activity: Activity? = null

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun getActivity(): Activity = checkNotNull(activity) { "DhUSdk.onCreate has not run" }

    companion object {
        private val instance = UsdkInfoManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
