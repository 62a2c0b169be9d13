/*
 * Builds a cancelable dialog that shows a fixed protocol text taken from string resources. It
 * closes through a back image, a touch outside it or the back key. create() inflates the layout,
 * fills the text view and wires the back view to dismiss, then returns the dialog unshown.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

public class ProtocolDialog extends Dialog{

    /**
     * Throws ClassCastException unless context is an Activity.
     */
    public ProtocolDialog(Context context){
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
    }

    public ProtocolDialog(Context context,int theme) {
        super(context,theme);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ProtocolDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProtocolDialog dialog = new ProtocolDialog(context,ResourceUtil.getStyleId(context,"ycx_style_Dialog"));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"ycx_dialog_protocol"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv_protocol= (TextView) layout.findViewById(ResourceUtil.getId(context,"ycx_tv_protocol"));
            // setText receives a resource id, so this picks the int overload and the TextView
            // loads the string itself rather than showing the number as text.
            tv_protocol.setText(ResourceUtil.getStringId(context,"ycx_string_protocol"));

            // The back view only dismisses the dialog; no result is reported to the caller.
            layout.findViewById(ResourceUtil.getId(context,"ycx_iv_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
