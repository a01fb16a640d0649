/*
 * Lets WebView content such as a video go full screen. onShowCustomView keeps the given view and
 * callback, sets the window's fullscreen flag and lays the view over the whole decor view.
 * onHideCustomView undoes those steps and reports back to the callback. Both calls share
 * mCustomView and mCustomViewCallback, so a hide relies on an earlier show having set them.
 */
package com.valrinor.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

public class FullscreenableChromeClient extends WebChromeClient {
    private final Activity mActivity;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public FullscreenableChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mCustomView = view;
        mCustomViewCallback = callback;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        ((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mCustomView);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCustomView = null;
        // WebView is told that full screen has ended only after the overlay is detached and the
        // flag cleared.
        mCustomViewCallback.onCustomViewHidden();
    }
}
