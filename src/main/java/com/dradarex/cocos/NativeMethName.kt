/*
 * Lists the native method names, of which there is one: Share.
 */
package com.dradarex.cocos

enum class NativeMethName(name: String) {
    Share("Share"),
}
