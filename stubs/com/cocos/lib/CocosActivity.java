// Plain stand-in for the Cocos engine's activity: no engine runs here, only the Android activity.
package com.cocos.lib;

import android.app.Activity;

/**
 * Lifecycle calls reach only Activity here, while the Cocos activity also passes them on to its
 * engine.
 */
public class CocosActivity extends Activity {
}
