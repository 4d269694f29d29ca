// Plain stand-in for the Facebook share dialog (a social sign-in service, not rebuilt here): no
// dialog opens; the content shown is logged and kept, so a run can see the photo.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

/**
 * The activity and the registered callback are ignored here, so no share result or error ever
 * reaches the callback, unlike the Facebook SDK; lastShown keeps the latest content until it is
 * set back by hand.
 */
public class ShareDialog {
    public static SharePhotoContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public void show(SharePhotoContent content) {
        Log.i("ShareDialog", "show " + content.photos.size() + " photo(s)");
        lastShown = content;
    }
}
