/*
 * Shows a card-payment form. It reads order and player details from the launching intent and lets
 * the user pick a payment way from a drop-down list. On the pay button it encodes those details
 * into a payment URL and opens it in WebViewActivity with type "yb". The outcome that page returns
 * is kept in result and forwarded as this screen's own "data" result, whether the screen closes by
 * the title-bar button, by the back key, or after the page returns. result starts as "fail", so
 * closing before any payment reports failure.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.Adapter.BoutiqueAdapter;
import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YBPayActivity extends Activity implements
		AbstractSpinerAdapter.IOnItemSelectListener {
	private View view;
	private String serverId;
	private int userId;
	private String loginName;
	private String systemName;
	private String gameName;
	private String orderId;
	private String charId;
	private String charName;
	/**
	 * ratio and money default to 0 when their extras are absent.
	 */
	private int ratio;
	private int money;

	private ListView lv;
	private List<Gamebean> list = new ArrayList<Gamebean>();
	BoutiqueAdapter boutiqueAdapter;
	private View lay_loading;

	private View lvPoi_footer;
	private ProgressBar lvPoi_foot_progress;
	private TextView lvPoi_foot_more;
	private LinearLayout layout_checkmore;

	private LinearLayout ll_choice;
	private LinearLayout iv_choice;
	private TextView tv_choice;
	/**
	 * Filled from the "choice_pay" string array, whose first three positions are the ones
	 * onItemClick maps to payway codes.
	 */
	private List<String> nameList = new ArrayList<String>();
	private SpinerPopWindow mSpinerPopWindow;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(this, "yb_pay"), null);
		setContentView(view);
		initData();
		initView();
	}

	private void initData() {
		serverId = getIntent().getStringExtra("serverId");
		userId = getIntent().getIntExtra("userId", 0);
		loginName = getIntent().getStringExtra("loginName");
		systemName = getIntent().getStringExtra("systemName");
		gameName = getIntent().getStringExtra("gameName");
		orderId = getIntent().getStringExtra("orderId");
		charId = getIntent().getStringExtra("charId");
		charName = getIntent().getStringExtra("charName");
		money = getIntent().getIntExtra("money", 0);
		ratio = getIntent().getIntExtra("ratio", 0);
	}
	
	private TextView tv;
	private Button pay;
	private void initView() {
		view.findViewById(ResourceUtil.getId(this, "black"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(YBPayActivity.this,
								PayActivity.class);
						i.putExtra("data", result);
						YBPayActivity.this.setResult(RESULT_OK, i);
						finish();
					}

				});
		((TextView) view.findViewById(ResourceUtil.getId(this, "title")))
				.setText("易宝支付");
		String[] names = getResources().getStringArray(ResourceUtil.getArrayId(this, "choice_pay"));
		for(int i = 0;i < names.length;i++){
			nameList.add(names[i]);
		}
		tv = (TextView)view.findViewById(ResourceUtil.getId(this, "tv"));
		String str = "\t\t温馨提示:该充值方式由易宝支付提供会扣取百分之（<font color='red'><b>17</b></font>）手续费，还请您留意！如需人工服务,请联系客服.QQ:100000000;email:service@support.example";
		// The initial notice is fixed HTML rendered through Html.fromHtml. onItemClick rebuilds it
		// from a template on each selection.
		tv.setText(Html.fromHtml(str));
		
		pay = (Button)view.findViewById(ResourceUtil.getId(this, "pay"));
		
		mSpinerPopWindow = new SpinerPopWindow(this, false);
		// Starts with item 0 selected, matching the default payway.
		mSpinerPopWindow.refreshData(nameList, 0);
        mSpinerPopWindow.setItemListener(this);

		ll_choice = (LinearLayout) view.findViewById(ResourceUtil.getId(this,
				"ll_choice"));
		iv_choice = (LinearLayout) view.findViewById(ResourceUtil.getId(this,
				"iv_choice"));
		tv_choice = (TextView) view.findViewById(ResourceUtil.getId(this,
				"tv_choice"));

		iv_choice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSpinWindow();
				
			}
		});
		
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are read from the fields at click time, so payway reflects the latest
				// drop-down choice. The whole map is encoded by Utils.getData into the single data
				// query parameter.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("protocol", 10013);
				map.put("deviceid",TelephoneUtils.getDeviceId(YBPayActivity.this));
				map.put("channelid",TelephoneUtils.getChannelId(YBPayActivity.this));
				map.put("packageid", TelephoneUtils.getPackageid(YBPayActivity.this));
				map.put("gameid", TelephoneUtils.getGameId(YBPayActivity.this));
				map.put("serverid", serverId);
				map.put("userid", userId);
				map.put("loginname", loginName);
				map.put("systemname", systemName);
				map.put("cporderid", orderId);
				map.put("charid", charId);
				map.put("charName", charName);
				map.put("amount", money);
				map.put("ratio", ratio);
				map.put("payway", payway);
				String payUrl = "https://www.pay.example/apis?data="+Utils.getData(map);
				Intent intent = new Intent(YBPayActivity.this,WebViewActivity.class);
				intent.putExtra("name", "充值卡支付");
				// A non-null type makes WebViewActivity address its result intent to this class
				// rather than PayActivity.
				intent.putExtra("type", "yb");
				intent.putExtra("url", payUrl);
				// The request code is 0, and onActivityResult does not check it.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Default code for position 0, used if the user never opens the drop-down.
	 */
	private String payway = "SZX-NET";
	/**
	 * Holds the last outcome returned by WebViewActivity and starts as "fail".
	 */
	private String result = "fail";

	@Override
	public void onItemClick(int pos) {
		String str = "\t\t温馨提示:该充值方式由易宝支付提供会扣取百分之（<font color='red'><b>%s</b></font>）手续费，还请您留意！如需人工服务,请联系客服.QQ:100000000;email:service@support.example";
		// Positions outside nameList are ignored. For example, position 1 sets payway to
		// TELECOM-NET, fills the template's placeholder with 5, shows that item's name, and
		// re-renders the notice.
		if(pos >= 0 && pos < nameList.size()){
			String value = nameList.get(pos);
			if (pos == 0) {
				payway = "SZX-NET";//SZX-NET,TELECOM-NET,UNICOM-NET
				str = String.format(str,"5");
			}else if (pos == 1) {
				payway = "TELECOM-NET";//SZX-NET,TELECOM-NET,UNICOM-NET
				str = String.format(str,"5");
			}else if (pos == 2) {
				payway = "UNICOM-NET";//SZX-NET,TELECOM-NET,UNICOM-NET
				str = String.format(str,"5");
			}
			tv_choice.setText(value);
			tv.setText(Html.fromHtml(str));
		}
	}

	private void showSpinWindow(){
        // The popup is sized to the choice row's current width so the list lines up under it.
        mSpinerPopWindow.setWidth(ll_choice.getWidth());
        mSpinerPopWindow.showAsDropDown(ll_choice);
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back always closes this screen with whatever result currently holds.
				Intent i = new Intent(YBPayActivity.this, PayActivity.class);
				i.putExtra("data", result);
				YBPayActivity.this.setResult(RESULT_OK, i);
				YBPayActivity.this.finish();
				break;
			}
		} catch (Exception e) {
		}

		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent leaves result unchanged, so an earlier outcome or the default "fail" is
		// still what gets reported.
		if (data == null) {
			return;
		} 
		// The returned outcome is stored and set as this screen's result straight away, so it
		// survives however the screen later closes. The screen itself stays open.
		result = data.getExtras().getString("data");
		Intent i = new Intent(YBPayActivity.this,
				PayActivity.class);
		i.putExtra("data", result);
		YBPayActivity.this.setResult(RESULT_OK, i);
	};
}
