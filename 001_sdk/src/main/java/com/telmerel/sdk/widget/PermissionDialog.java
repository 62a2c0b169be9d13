/*
 * Builds a dialog that asks the user to allow permissions, with a checkbox, a cancel button and an
 * OK button. create() inflates the layout and keeps the checkbox in the Builder's field so the OK
 * handler can read it at click time, then returns the dialog for the caller to show. OK dismisses
 * the dialog, may store a preference flag, then calls Permission.requestPermission; cancel only
 * dismisses.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telmerel.sdk.utils.Permission;
import com.telmerel.sdk.utils.ResourceUtil;

public class PermissionDialog extends Dialog{

    /**
     * Casting to Activity throws ClassCastException for any other context.
     */
    public PermissionDialog(Context context){
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
    }

    public PermissionDialog(Context context,int theme) {
        super(context,theme);
    }

    public static class Builder {
        Context context;
        /**
         * Assigned inside create(), so it is null until create() has run.
         */
        CheckBox cb_select;

        public Builder(Context context) {
            this.context = context;
        }

        public PermissionDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PermissionDialog dialog = new PermissionDialog(context, ResourceUtil.getStyleId(context, "ycx_style_Dialog"));
            dialog.setCancelable(true);

            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "ycx_dialog_permission"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            cb_select= (CheckBox) layout.findViewById(ResourceUtil.getId(context, "ycx_checkbox"));

            layout.findViewById(ResourceUtil.getId(context, "ycx_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(ResourceUtil.getId(context, "ycx_btn_ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The flag is written only when the box is ticked; leaving it clear stores
                    // nothing, so any earlier value stays. commit() writes synchronously on the
                    // calling thread.
                    if (cb_select.isChecked()) {
                        // Remember the choice so the dialog is not shown again
                        SharedPreferences sp=context.getSharedPreferences("sdk_location",Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=sp.edit();
                        edit.putBoolean("cb_select",false);
                        edit.commit();
                    }
                    // Any exception from the request is printed and swallowed, so the dialog is
                    // already closed and no error reaches the caller.
                    try {
                        Permission.requestPermission(context);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            return dialog;
        }
    }
}
