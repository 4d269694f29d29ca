package com.dh.usdk.plugin.res1730691821031;

public final class R {
    private R() {}
}
