/*
 * Gives subclasses the application context and one reused loading dialog. Subclasses show the
 * dialog with a message before starting work and cancel it when the work ends. mContext is null
 * until onAttach runs.
 */
package com.telmerel.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.telmerel.sdk.utils.LoadingDialog;

/**
 * 基础fragment
 */
public class BaseFragment extends Fragment {
    /**
     * Holds the application context rather than the activity, so it stays valid if the activity
     * goes away. It is set in onAttach and is null before that.
     */
    protected Context mContext;
    private LoadingDialog progressDialog;
	public BaseFragment() {
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
	}
	/**加载框*/
	public void loaddingDialogCreate(String msg) {
        // The dialog is built once, on first use, and kept; later calls only replace its text and
        // show it again. getActivity() must not be null at the first call.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.setLoadText(msg);
        progressDialog.show();
    }
    /**取消加载框*/
    public void loaddingDialogCancle() {
        // Does nothing if the dialog was never created or is already hidden, so a cancel without
        // an earlier show is harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
