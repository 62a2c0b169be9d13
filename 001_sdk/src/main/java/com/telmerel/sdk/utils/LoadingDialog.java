/*
 * A spinner ProgressDialog with a default loading message that callers can replace, and a way to
 * hide or show its window content without dismissing it.
 */
package com.telmerel.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * loading
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage("数据载入中,请稍候！");
    }

    public void setLoadText(String txt) {
        setMessage(txt);
    }

    /**
     * Acts on the window's decor view, so the dialog stays open and still counts as showing while
     * hidden.
     */
    public void setVisibility(int visibility) {
        getWindow().getDecorView().setVisibility(visibility);
    }
}
