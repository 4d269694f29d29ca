// Plain stand-in for the Unity engine's activity: no player runs here, only the Android activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * No UnityPlayer is created or set as the content view here, unlike Unity's activity.
 */
public class UnityPlayerActivity extends Activity {
}
