/*
 * Lists downloadable games from Gamebean items. Each row shows an icon loaded through BitmapHelp
 * with an icon_no placeholder, the game name, and "type|size" text. Rows are inflated from
 * game_list_item once and reused through the ViewHolder tag. The row's button starts
 * DownloadFileService with the bean as an extra. If a query by class name reports that service is
 * already running, the button only shows a toast.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.down.DownloadFileService;
import com.telmerel.sdk.utils.BitmapHelp;
import com.telmerel.sdk.utils.ImageLoader;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.List;

public class BoutiqueAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount reports 0; getItem and getView index it directly.
     */
    private List<Gamebean> ls = null;

    private ImageLoader imageLoader;

    public BoutiqueAdapter(Context context, List<Gamebean> ls) {
        this.context = context;
        this.ls = ls;
        imageLoader=new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // Guards only the null case; an empty list also yields 0 rows.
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
                    ResourceUtil.getLayoutId(context, "game_list_item"), null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(ResourceUtil.getId(context, "imv_icon"));
            holder.tv_name = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_name"));
            holder.tv_desc = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_desc"));
            holder.ratingbar = (RatingBar) view.findViewById(ResourceUtil.getId(context, "ratingbar"));
            holder.btn = (Button) view.findViewById(ResourceUtil.getId(context, "down"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so the click listener below captures this position's bean rather than whichever
        // bean a later bind uses.
        final Gamebean bean = ls.get(position);

        BitmapHelp.display(context, holder.icon, bean.getGame_img(), ResourceUtil.getDrawableId(context, "icon_no"),false);
        holder.tv_name.setText(bean.getGame_name());
        // For example, type "RPG" and size "120M" show as "RPG|120M".
        holder.tv_desc.setText(bean.getGame_type() + "|" + bean.getGame_size());

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one download may run at a time
                boolean run = TelephoneUtils.queryService(context,
                        "com.telmerel.sdk.down.DownloadFileService");
                // The running check matches on the service's full class name given as a string, so
                // moving or renaming DownloadFileService changes what it finds.
                if (run) {
                    Utils.toast(context, "已有下载任务,请稍后点击下载");
                } else {
                    Utils.toast(context, "开启下载");
                    Intent service = new Intent(context,
                            DownloadFileService.class);
                    // Passing the bean as an extra requires Gamebean to be Serializable or
                    // Parcelable for this putExtra call to compile.
                    service.putExtra("bean", bean);
                    context.startService(service);
                }
            }
        });
        return view;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView tv_name;
        public TextView tv_desc;
        public RatingBar ratingbar;
        public Button btn;

    }
}
