/*
 * Routes share requests, given as JSON strings, to Android share targets. Type 1 sends a URL as
 * plain text through a system send intent; type 2 decodes a local image file and shows a Facebook
 * share dialog. getInstance returns one lazily created shared instance. init must run before any
 * share, because both share paths use the activity and dialog it stores.
 */
package com.dradarex.cocos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cocos.lib.CocosActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    private static final String TAG = "FacebookManager";
    private static FacebookManager s_facebookManager = null;
    private CallbackManager callbackManager = null;
    private CocosActivity mainActivity;

    private ShareDialog mShareDialog = null;

    public static FacebookManager getInstance() {
        if (s_facebookManager == null) {
            s_facebookManager = new FacebookManager();
        }
        return s_facebookManager;
    }

    /**
     * Must run with the current activity before shareWithParams, since the dialog is bound to it;
     * calling init again replaces both the activity and the dialog.
     */
    public void init(CocosActivity activity) {
        mainActivity = activity;


        callbackManager = CallbackManager.Factory.create();

        mShareDialog = new ShareDialog(mainActivity);
        // The callback ignores success, cancel and error, so callers learn nothing of the outcome.
        mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

    }

    /**
     * Types other than 1 or 2 do nothing; a missing or non-integer "type" throws JSONException.
     */
    public void shareWithParams(String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        if (jsonObject.getInt("type") == 1) {
            shareLink(jsonObject);
        } else if (jsonObject.getInt("type") == 2) {
            shareImage(jsonObject);
        }

    }

    private void shareLink(JSONObject params) throws JSONException {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("url"));
        intent.setType("text/plain");

        mainActivity.startActivity(intent);
    }

    private void shareImage(JSONObject params) {

        Bitmap bitmap = null;
        try {
            // "imageUrl" is read as a local file path; a missing key is rethrown unchecked.
            bitmap = BitmapFactory.decodeFile(params.getString("imageUrl"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // decodeFile yields null for an absent or undecodable file, and then no dialog is shown.
        if (bitmap != null) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();


            mShareDialog.show(content);
        }
    }
}
