/*
 * Builds a cancelable dialog that lists payment options from a caller-supplied list and reports
 * the one the user picks. The Builder holds the context, the current pay type string, the list and
 * a PayTypeListener. create() inflates the layout, binds a PayAdapter to its ListView, wires item
 * clicks to the listener and returns the dialog unshown for the caller to show.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerel.sdk.Adapter.PayAdapter;
import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.listener.PayTypeListener;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.ArrayList;

public class PayTypeDialog extends Dialog{

    /**
     * Throws ClassCastException unless context is an Activity, because the context is recorded as
     * the owner activity; create() uses the themed constructor instead.
     */
    public PayTypeDialog(Context context){
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
    }

    public PayTypeDialog(Context context,int theme) {
        super(context,theme);
    }

    public static class Builder {
        private Context context;
        private String payType;
        /**
         * The constructor replaces this list with its argument, so the initial empty list is never
         * used; a null argument leaves it null.
         */
        ArrayList<PayTypeBean> arrayList=new ArrayList<>();
        PayTypeListener listener;


        public Builder(Context context, String payType, ArrayList<PayTypeBean> arrayList, PayTypeListener listener) {
            this.context = context;
            this.payType=payType;
            this.arrayList=arrayList;
            this.listener=listener;
        }

        public PayTypeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PayTypeDialog dialog = new PayTypeDialog(context,ResourceUtil.getStyleId(context,"ycx_style_Dialog"));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"ycx_dialog_paytype"), null);
            // The layout is inflated with no parent, so its root's own layout params are dropped
            // and these apply instead: full width, with height wrapped to the content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView= (ListView) layout.findViewById(ResourceUtil.getId(context,"ycx_listView"));
            PayAdapter payAdapter=new PayAdapter(context,payType,arrayList);
            listView.setAdapter(payAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("id = "+position);
                    // The clicked position indexes the same list given to PayAdapter, which relies
                    // on the adapter's rows following that list's order; tapping the third row
                    // passes arrayList.get(2). The listener runs before the dialog is dismissed.
                    PayTypeBean payTypeBean=arrayList.get(position);
                    listener.onType(payTypeBean);
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
