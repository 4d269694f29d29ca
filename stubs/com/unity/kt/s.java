// Plain stand-in for an obfuscated helper that no registry serves; what it does is unknown, so
// this stand-in does nothing.
package com.unity.kt;

import android.content.Context;

public class s {
    public static void r(Context context) {
    }
}
