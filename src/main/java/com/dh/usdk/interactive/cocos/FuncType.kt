/*
 * The order is part of the script contract: adding or moving a constant changes what each number
 * means.
 */
package com.dh.usdk.interactive.cocos

/**
 * The script's call type is the ordinal; the first eight mirror UnityPlayerDhUActivity's calls.
 */
enum class FuncType {
    Init,
    UpdateInitData,
    CreateRole,
    EnterGame,
    LevelUp,
    SetConfigUrl,
    CallFunc,
    CallFuncWithCallback,
    CallSdkHelper
}
