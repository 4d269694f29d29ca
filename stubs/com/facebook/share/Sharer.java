// Plain stand-in for the Facebook share SDK's Sharer: only its Result type is used.
package com.facebook.share;

/**
 * Result has no getPostId here, unlike the Facebook SDK's Sharer.Result.
 */
public interface Sharer {
    class Result {
    }
}
