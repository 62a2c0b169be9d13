/*
 * Builds a confirmation dialog for saving an image, with cancel and OK buttons. The Builder keeps
 * the context and a SaveResultListener. create() inflates the layout, wires both buttons and
 * returns the dialog for the caller to show. Only OK reaches the listener; cancel and the back key
 * close the dialog with no callback.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerel.sdk.listener.SaveResultListener;
import com.telmerel.sdk.utils.ResourceUtil;

public class SaveImgDialog extends Dialog{

    /**
     * Casting to Activity throws ClassCastException for any other context.
     */
    public SaveImgDialog(Context context){
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
    }

    public SaveImgDialog(Context context,int theme) {
        super(context,theme);
    }

    public static class Builder {
        private Context context;
        SaveResultListener saveListener;

        public Builder(Context context,SaveResultListener saveListener) {
            this.context = context;
            this.saveListener=saveListener;
        }

        public SaveImgDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SaveImgDialog dialog = new SaveImgDialog(context,ResourceUtil.getStyleId(context,"ycx_style_Dialog"));
            // Only setCancelable is set, so the back key closes the dialog, while touch-outside
            // behaviour follows the style.
            dialog.setCancelable(true);

            View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"ycx_dialog_saveimg"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.findViewById(ResourceUtil.getId(context,"ycx_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(ResourceUtil.getId(context,"ycx_btn_ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before save() runs, so the listener works with the
                    // dialog already closed; a null listener would throw here after the dismiss.
                    dialog.dismiss();
                    saveListener.save();
                }
            });

            return dialog;
        }
    }
}
