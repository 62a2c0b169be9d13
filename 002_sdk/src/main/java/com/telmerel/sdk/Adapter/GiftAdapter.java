/*
 * Lists gift packs from GiftBean items and lets a logged-in user claim one. A row's button builds
 * a request map from the device id, game id, the gift's id and the current user's id, then runs
 * ReceiveGiftAsyncTask, which posts it through NetManager on a background thread. Back on the UI
 * thread, the response goes through Utils.decode and is parsed as JSON. A result of 1 opens a
 * dialog titled with the gift name that shows the returned code and offers a copy button; any
 * other result toasts the server's msg.
 */
package com.telmerel.sdk.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.GiftBean;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.BitmapHelp;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter {

    private Context context;
    private List<GiftBean> ls = null;

    /**
     * Shared across rows and overwritten by each getView call. The click listener does not read
     * it; it uses the final id and name locals instead.
     */
    private GiftBean bean;

    public GiftAdapter(Context context, List<GiftBean> ls) {
        this.context = context;
        this.ls = ls;
    }

    @Override
    public int getCount() {
        return ls == null ? 0 : ls.size();
    }

    @Override
    public Object getItem(int position) {
        return ls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    ResourceUtil.getLayoutId(context, "gift_list_item"), null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(ResourceUtil.getId(context, "imv_icon"));
            holder.tv_name = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_name"));
            holder.tv_desc = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_desc"));
            holder.btn = (Button) view.findViewById(ResourceUtil.getId(context, "receive"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each bind reassigns the field, so the next two lines copy id and name into finals that
        // this row's listener keeps.
        bean = ls.get(position);
        final int id = bean.getId();
        final String name = bean.getName();
		BitmapHelp.display(context, holder.icon, bean.getIm_url(), ResourceUtil.getDrawableId(context, "icon_no"),false);
        holder.tv_name.setText(bean.getName());
        holder.tv_desc.setText(bean.getDetail());
        holder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no stored user, the click only shows a login prompt and sends no request.
                if (null == AppConfig.getUser()) {
                    Utils.toast(context, "请您先登录再点击领取");
                    return;
                }
                // Values are stored as Object, and the whole map becomes params[0] for
                // doInBackground.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("protocol", 10017);
                map.put("deviceid",
                        TelephoneUtils.getDeviceId(context));
                map.put("gameid", TelephoneUtils.getGameId(context));
                map.put("cardid", id);
                map.put("userid", AppConfig.getUser().getId());
                // A new task is created per click because an AsyncTask instance can execute only
                // once; repeated clicks send repeated requests.
                new ReceiveGiftAsyncTask(name).execute(map);
            }
        });
        return view;
    }

    /**
     * Declared as an inner class so it can use the adapter's context for decoding, dialogs and
     * toasts.
     */
    class ReceiveGiftAsyncTask extends AsyncTask<Object, Void, String> {
        /**
         * Set in doInBackground and used only there.
         */
        private Map<String, Object> map;
        private final String title;

        ReceiveGiftAsyncTask(String title) {
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Decoding runs on the UI thread. A null or empty decoded string skips all user
            // feedback.
            result = Utils.decode(context, result);
            if (null == result || TextUtils.isEmpty(result)) {

            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 when "result" is missing or not numeric, so such replies
                    // take the toast branch with whatever optString gives for msg.
                    int result_ = json.optInt("result");
                    String msg = json.optString("msg");
                    if (1 == result_) {
                        // The claimed code becomes the dialog message and the gift name its title.
                        final String code = json.optString("code");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(code);
                        builder.setTitle(title);
                        builder.setPositiveButton("复制",
                                new DialogInterface.OnClickListener() {
                                    @SuppressLint("NewApi")
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // Whichever copy path runs, the dialog is then dismissed
                                        // and a success toast shown; an exception thrown inside
                                        // the catch's own copy escapes this handler.
                                        try {
                                            ClipboardManager cmb = (ClipboardManager) context
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setText(code);
                                        } catch (Exception e) {
                                            // Fall back to the newer clipboard class
                                            android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setText(code);
                                            e.printStackTrace();
                                        }

                                        dialog.dismiss();
                                        Utils.toast(context, "复制成功");
                                    }


                                });
                        builder.show();
                    } else {
                        Utils.toast(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            // Unchecked cast: execute must receive a Map<String, Object> as its first argument.
            map = (Map<String, Object>) params[0];
            String result = NetManager.HttpPost(map);
            // Prints the raw, still-undecoded response to standard output.
            System.out.println("result=" + result);
            return result;
        }
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView tv_name;
        public TextView tv_desc;
        public Button btn;

    }
}
