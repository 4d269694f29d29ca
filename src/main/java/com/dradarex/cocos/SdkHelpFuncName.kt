/*
 * Names the helper functions that callHelpFunc matches by each constant's name.
 */
package com.dradarex.cocos

enum class SdkHelpFuncName(name: String) {
    Share("Share"),
    SaveImage("SaveImage"),
    DeepLink("DeepLink"),
    Vibrate("Vibrate"),
    GetDeviceInfo("GetDeviceInfo")
}
