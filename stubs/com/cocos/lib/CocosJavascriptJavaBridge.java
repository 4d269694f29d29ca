// Plain stand-in for the Cocos engine's script bridge: no script engine runs here, so the script
// text is logged and kept in order, so a run can see what the script would get.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * evalString returns without running the script here, unlike the Cocos bridge, which evaluates it
 * in the engine; evaluated grows until it is cleared by hand.
 */
public class CocosJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
        evaluated.add(script);
    }
}
