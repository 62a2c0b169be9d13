/*
 * Payment screen started by the game with the order in its intent extras. It lists AppConfig's
 * comma-separated payways under readable names. yeepaympay goes to YBPayActivity with the same
 * extras; every other payway goes to WebViewActivity with an encrypted order URL. The child's
 * result becomes a PayListener call, then the screen finishes. setPayLisener must be called before
 * the screen is used, because the back button and results call the listener without a null check.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerel.sdk.Adapter.PayAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付界面：列出激活时给出的支付方式；易宝进入 YBPayActivity，其余进入网页支付。
 * 结果（"data" 为 success 或 fail）返回后通知游戏。
 */
public class PayActivity extends Activity {
	/**
	 * Static, so it outlives the activity and is shared by every instance.
	 */
	private static PayListener listener;
	/**
	 * Maps payway ids to display names; an id not listed here is shown as the id itself.
	 */
	private static final String[][] PAY_NAMES = { { "alipay", "支付宝" }, { "upmp", "银联支付" },
			{ "kqxyk", "快钱信用卡" }, { "yeepaympay", "易宝支付" }, { "tenpay", "财付通" },
			{ "19youcoin", "平台币" }, { "bindcoin", "绑定币" } };
	private List<PayTypeBean> list = new ArrayList<PayTypeBean>();

	public static void setPayLisener(PayListener payListener) {
		listener = payListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "main_gift"), null);
		setContentView(view);
		view.findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPayCancel();
				finish();
			}
		});
		((TextView) view.findViewById(ResourceUtil.getId(this, "title"))).setText("支付");
		view.findViewById(ResourceUtil.getId(this, "lay_loading")).setVisibility(View.GONE);
		for (String payway : AppConfig.getPayways().split(",")) {
			PayTypeBean bean = new PayTypeBean();
			bean.setId(payway);
			bean.setName(payway);
			// For example, payways "alipay,abc" lists "支付宝" and then "abc".
			for (String[] name : PAY_NAMES) {
				if (name[0].equals(payway)) {
					bean.setName(name[1]);
				}
			}
			list.add(bean);
		}
		ListView lv = (ListView) view.findViewById(ResourceUtil.getId(this, "listView"));
		lv.setAdapter(new PayAdapter(this, list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				pay(list.get(position));
			}
		});
	}

	private void pay(PayTypeBean bean) {
		Intent intent;
		// The yeepaympay route copies every order extra unchanged; the other route flattens the
		// extras into the request map below.
		if ("yeepaympay".equals(bean.getId())) {
			intent = new Intent(this, YBPayActivity.class);
			intent.putExtras(getIntent());
		} else {
			Intent order = getIntent();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deviceid", TelephoneUtils.getDeviceId(this));
			map.put("gameid", TelephoneUtils.getGameId(this));
			map.put("channelid", TelephoneUtils.getChannelId(this));
			map.put("serverid", order.getStringExtra("serverId"));
			// A missing int extra defaults to 0; a missing string extra goes into the map as null.
			map.put("userid", order.getIntExtra("userId", 0));
			map.put("loginname", order.getStringExtra("loginName"));
			map.put("cporderid", order.getStringExtra("orderId"));
			map.put("charid", order.getStringExtra("charId"));
			// The order's money extra is sent under the key amount.
			map.put("amount", order.getIntExtra("money", 0));
			map.put("ratio", order.getIntExtra("ratio", 0));
			map.put("payway", bean.getId());
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("name", bean.getName());
			intent.putExtra("url", "https://www.pay.example/apis?data=" + Utils.getData(map));
		}
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, as when the child closes without setResult, leaves this screen open and
		// calls neither listener method.
		if (data == null) {
			return;
		}
		// Any data other than "success", including a missing extra, is reported as a cancel.
		// requestCode is not checked, because each pay call starts only one child.
		if ("success".equals(data.getStringExtra("data"))) {
			listener.onPaySuccess();
		} else {
			listener.onPayCancel();
		}
		finish();
	}
}
