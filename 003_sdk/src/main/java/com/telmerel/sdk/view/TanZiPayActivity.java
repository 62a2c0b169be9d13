/*
 * Shows a recharge screen for one game order and runs the chosen payment from start to end.
 * onCreate reads the order fields from the "map" intent extra and builds the view, then starts two
 * async requests: one fills the ListView with payment methods, and one shows the account balance.
 * The confirm button sends the order with a protocol picked from payType. The server reply then
 * starts Alipay's PayTask on a worker thread, the UnionPay plugin or the H5 PayPlugin, or, for
 * balance pay, posts a success message directly. All results reach mHandler as Messages on the
 * main thread; mHandler updates the result view, calls the static listener and sets
 * ycxPayNotified. The close buttons and the back key call the listener only when mHandler has not
 * already done so.
 */
package com.telmerel.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.telmerel.sdk.Adapter.PayAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.alipay.PayResult;
import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏币充值界面
 */
@SuppressLint("HandlerLeak")
public class TanZiPayActivity extends BaseActivity {
	private TextView ycx_tv_paytitle;

	private String orderId;
	private String serverId;
	private String serverName;
	private int userId;
	private String loginName;
	private String systemName;
	private String charId;
	private String charName;
	private String level;
	private String partyname;
	private String vip;
	private String productName;
	private String productDes;
	private int ratio;
	private String money;
	private String ext;
	/**
	 * Set by initPayType from the server list and by list clicks. Only the four codes checked in
	 * the confirm handler put a protocol into the request.
	 */
	private String payType = "wxpay";
	/**
	 * The last outcome written by mHandler. The close buttons and the back key read it only while
	 * ycxPayNotified is false.
	 */
	private boolean ycxPayResult = false;
	/** 支付结果已由 mHandler 通知 listener **/
	private boolean ycxPayNotified = false;
	private View view;

	private TextView tv_payname;
	private ImageView iv_payicon;
	/** 显示充值结果 **/
	private View resultView;
	
	/**
	 * One listener shared by every instance. All result paths call it with no null check, so
	 * setPayLisener must run before this screen opens.
	 */
	private static PayListener listener ;
	private ListView listView;
	
	private List<String> nameList = new ArrayList<String>();
	int bindcion;
	/** 银联支付模式 */
	private final String mMode = "00";

	public static void setPayLisener(PayListener payListener){
		listener = payListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否为横屏  true 竖屏幕  false  横屏
		boolean isPortriat = TelephoneUtils.getScreenOrient(this);
		if(isPortriat){
			view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "ycx_activity_chargecenter_p"),null);
		}else{
			view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "ycx_activity_chargecenter_l"),null);
		}
		setContentView(view);

		// userId and ratio are cast to Integer and unboxed, so those two keys must be present and
		// hold Integers, or onCreate throws.
		@SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) this.getIntent().getSerializableExtra("map");
		// finish() only schedules the close; the else branch keeps the init steps from running
		// with empty fields.
		if(map == null){
			TanZiPayActivity.this.finish();
		}else{
			orderId = (String) map.get("orderId");
			serverId = (String) map.get("serverId");
			serverName = (String) map.get("serverName");
			userId = (Integer) map.get("userId");
			loginName = (String) map.get("loginName");
			systemName = (String) map.get("systemName");
			charId = (String) map.get("roleId");
			charName = (String) map.get("roleName");
			level = (String) map.get("level");
			partyname = (String) map.get("partyname");
			vip = (String) map.get("vip");
			productName = (String) map.get("productName");
			productDes = (String) map.get("productDes");
			ratio = (Integer) map.get("ratio");
			money = (String) map.get("money");
			ext = (String) map.get("ext");

			// initView must run first, because the callbacks of initPayType and initData write to
			// listView and tv_payname, which initView looks up.
			initView();
			initPayType();
			initData();
		}
	}
	

	
	private void initPayType(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", 10018);
		map.put("model", 1);
		map.put("isshowLoading", "true");
		map.put("msg", "获取支付方式...");
		new AllAsyncTask(context,map,new NetResultListener() {
			private ArrayList<PayTypeBean> arrayList;
			@Override
			public void getResult(String response) {
				if(response != null && !TextUtils.isEmpty(response)){
					try {
						Log.i(response);
						JSONObject obj =  new JSONObject(response);
						int result = obj.optInt("result");
						String datas = obj.optString("datas");
						
						if(1==result){
							
							// The default becomes "wxpay" whenever that text appears anywhere in
							// datas; otherwise it becomes "alipay", whether or not alipay is
							// listed.
							if(datas.contains("wxpay")){
								payType ="wxpay";
							}else{
								payType ="alipay";
							}
							
							// 支付方式
							JSONArray jsonArray = new JSONArray(datas);
							arrayList = new ArrayList<PayTypeBean>();
							PayTypeBean bean = null;
							// 获取支持的支付方式
							for(int i=0;i<jsonArray.length();i++){
								JSONObject objJson = (JSONObject)jsonArray.get(i);
								bean = new PayTypeBean();
								bean.setId(objJson.optString("id"));
								// The "code" field becomes the bean type, and a list click copies
								// that type into payType.
								bean.setType(objJson.optString("code"));
								bean.setName(objJson.optString("name"));
								bean.setIconurl(objJson.optString("icon"));
								
								// id 为 2 的支付方式排在首位
								if(objJson.optString("id").equals("2")){
									arrayList.add(0, bean);
								}else{
									arrayList.add(bean);
								}
							}
							// 设置适配器
							final PayAdapter payAdapter = new PayAdapter(context, payType,arrayList);
							listView.setAdapter(payAdapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									PayTypeBean bean = arrayList.get(position);
									// Only payType changes here; no request is sent until the
									// confirm button is pressed.
									payType = bean.getType();
									payAdapter.changeSelected(position);
								}
							});
							
							 // This runs after setAdapter so the height is measured from the new
							 // rows.
							 setListViewHeightBasedOnChildren(listView);
						}
						
						// A result other than 1 or 0 shows nothing.
						if(result==0){
							String msg = obj.optString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).execute();
	}
	
	private void initView() {
		// If mHandler has already reported a result, the listener is not called a second time.
		// Otherwise ycxPayResult chooses success or cancel.
		view.findViewById(ResourceUtil.getId(this, "ycx_ll_black")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ycxPayNotified){
					// 结果已通知
				}else if(ycxPayResult){
					listener.onPaySuccess();
				}else{
					listener.onPayCancel();
				}
				TanZiPayActivity.this.finish();
			}
		});

		final TextView tv_title = (TextView) findViewById(ResourceUtil.getId(this, "ycx_tv_title"));
		tv_title.setText("充值中心");
		final TextView tv_account = (TextView) findViewById(ResourceUtil.getId(this, "ycx_tv_account"));
		tv_account.setText(loginName);
		final TextView tv_productName = (TextView) findViewById(ResourceUtil.getId(this, "ycx_tv_gamemoney"));
		tv_productName.setText(productName);
		
		tv_payname = (TextView) findViewById(ResourceUtil.getId(this, "ycx_tv_payname"));
		// 支付图片
		iv_payicon = (ImageView) findViewById(ResourceUtil.getId(this, "ycx_iv_payicon"));
		
		// 需付
		TextView tv_pay_text = (TextView) findViewById(ResourceUtil.getId(this, "ycx_tv_pay_text"));
		// The amount goes into the HTML as it is, so "6.00" renders as "需付: 6.00元", with the
		// number bold and orange.
		String text = "需付: <font color='#ff6600'><b>"+"" +money+ "</b></font>"+"元";
		tv_pay_text.setText(Html.fromHtml(text));

		// 显示结果
		resultView = findViewById(ResourceUtil.getId(this, "ycx_layout_pay_success"));
		ycx_tv_paytitle = (TextView) findViewById(ResourceUtil.getId(this, "ycx_tv_paytitle"));

		// 返回游戏
		findViewById(ResourceUtil.getId(this, "ycx_btn_backgame")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ycxPayNotified){
					// 结果已通知
				}else if(ycxPayResult){
					listener.onPaySuccess();
				}else{
					listener.onPayCancel();
				}
				
				TanZiPayActivity.this.finish();
			}
		});

		listView = (ListView) findViewById(ResourceUtil.getId(context, "ycx_listView"));

		// 确定
		findViewById(ResourceUtil.getId(this, "ycx_tv_confirm")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map is final because the response callback reads the protocol back from it
				// to decide which SDK to start.
				final Map<String, Object> map = new HashMap<String, Object>();
				if(payType.equals("alipay")){
					map.put("protocol", 10011);	
				}else if(payType.equals("upmp")){
					map.put("protocol", 10012);	
				}else if(payType.equals("wxpay")){
					map.put("protocol", 10013);	
				}else if(payType.equals("19youcoin")){
					map.put("protocol", 10021);	
				}
					
				map.put("serverid", serverId);
				map.put("servername", serverName);
				map.put("userid", userId);
				map.put("loginname", loginName);
				map.put("cporderid", orderId);
				map.put("roleid", charId);
				map.put("amount", money);
				map.put("rolename", charName);
				map.put("ratio", ratio);
				map.put("level", level);
				map.put("partyname", partyname);
				map.put("vip", vip);
				map.put("ext", ext);
				map.put("productname", productName);
				map.put("productdes", productDes);
				map.put("isshowLoading", "true");
				map.put("msg", "获取订单信息...");
				new AllAsyncTask(context,map,new NetResultListener() {
					@Override
					public void getResult(String response) {
						if(response != null && !TextUtils.isEmpty(response)){
							try {
								JSONObject obj =  new JSONObject(response);
								int result = obj.optInt("result");
								if(1==result){
									// The same request map decides which reply fields are read:
									// order_info/sign/sign_type, tn, or token_id.
									int protocol = (Integer) map.get("protocol");
									// 支付宝sdk
									if(protocol == 10011){
										final String order_info = obj.optString("order_info");
										final String sign = obj.optString("sign");
										final String sign_type = obj.optString("sign_type");
										pay(order_info, sign, sign_type);
										AppConfig.value = true;
									// 银联sdk
									}else if(protocol == 10012){
										String tn = obj.optString("tn");
										// The plugin result comes back later through
										// onActivityResult as a pay_result extra.
										doStartUnionPayPlugin(context, tn, mMode);
									// 微信sdk
									}else if(protocol == 10013){
										String token_id = obj.optString("token_id");
										wxpay(token_id);
										AppConfig.value = true;
									}else if(protocol == 10021){
										// Balance pay finishes on the server, so the reply is
										// turned straight into a success message for mHandler with
										// no SDK call.
										Message msg = new Message();
										msg.what = BIND_PAY_FLAG;
										msg.obj = "success";
										Log.i(obj.optString("msg")); 
										mHandler.sendMessage(msg);
									}
								}
								
								if(result==0){
									String msg = obj.optString("msg");
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).execute();
			}
		});
	}
	
	/**
	 * The server token and the WAP trade type go into a RequestMsg for PayPlugin. The outcome
	 * arrives in onActivityResult with a resultCode extra. The cast assumes context is an
	 * Activity.
	 */
	public void wxpay(String token_id) {
		RequestMsg msg = new RequestMsg();
		// 设置充值token
		msg.setTokenId(token_id);
		// 设置微信wap支付
		msg.setTradeType(MainApplication.PAY_WX_WAP);
		// 调用微信wap支付
		PayPlugin.unifiedH5Pay((Activity) context, msg);
	}
	
	/**
	 * Needs the logged-in user from AppConfig. With none, the balance label keeps its layout text.
	 */
	private void initData() {
		Log.i("initDate");
		User user = AppConfig.getUser();
		if(user == null){
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", 10020);
		map.put("userid", user.getId());
		map.put("sessionid", user.getSessionid());
		map.put("isshowLoading", "true");
		map.put("msg", "获取数据中...");
		new AllAsyncTask(context,map,new NetResultListener() {
			@Override
			public void getResult(String response) {
				if(response != null && !TextUtils.isEmpty(response)){
					try {
						Log.i(response);
						JSONObject obj =  new JSONObject(response);
						int result = obj.optInt("result");
						
						if(1==result){
							String balance = obj.optString("balance");
							// The balance is shown bold and orange inside the payment-name label.
							tv_payname.setText(Html.fromHtml("余额支付 (剩余：<font color='#ff6600'><b>"+"" +balance+ "</b></font>"+")"));
						}else{
							String msg = obj.optString("msg");
							Utils.toast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.toast(context, "json数据异常");
					}
				}
			}
		}).execute();
	};

	private static final int ZFB_PAY_FLAG = 1;
	private final static int UP_PAY_FLAG = 2;
	private final static int WX_PAY_FLAG = 3;
	private final static int PT_PAY_FLAG = 4;
	private final static int BIND_PAY_FLAG = 5;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages posted from the Alipay worker thread are handled on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every message shows the result view and marks the result as reported before the
			// branch. The 8000 branch clears the mark so that a later close still calls the
			// listener.
			resultView.setVisibility(View.VISIBLE);
			ycxPayNotified = true;
			switch (msg.what) {
			// 支付宝充值
			case ZFB_PAY_FLAG: {
				// PayResult parses the string that pay(order_info, sign, sign_type) posts as
				// msg.obj.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				Log.i("resultInfo:"+resultInfo);
				Log.i("resultStatus:"+resultStatus);
				
				// 判断resultStatus 为9000则代表支付成功
				if (android.text.TextUtils.equals(resultStatus, "9000")) {
					ycxPayResult = true;
					listener.onPaySuccess();
					ycx_tv_paytitle.setText("支付成功！已充值完成！");
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					Toast.makeText( TanZiPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					ycxPayNotified = false;
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

					listener.onPayCancel();
					ycxPayResult = false;
					ycx_tv_paytitle.setText("支付失败!充值未完成!");
				}	
				break;
			}
			// 银联wap充值
            case UP_PAY_FLAG: {
            	// The plugin result is compared case-insensitively with "success", "fail" and
            	// "cancel".
            	String obj_result = (String) msg.obj;
                if (obj_result.equalsIgnoreCase("success")) {
                	listener.onPaySuccess();
                	ycxPayResult = true;
					resultView.setVisibility(View.VISIBLE);
					ycx_tv_paytitle.setText("支付成功！已充值完成！");
				} else if (obj_result.equalsIgnoreCase("fail")) {
					listener.onPayCancel();
					ycxPayResult = false;
					ycx_tv_paytitle.setText("支付失败!充值未完成!");
				} else if (obj_result.equalsIgnoreCase("cancel")) {
					listener.onPayCancel();
					ycxPayResult = false;
					ycx_tv_paytitle.setText("支付取消!充值未完成!");
				}
                break;
            }
            // 微信wap充值
          case WX_PAY_FLAG: {
        	  // The WeChat resultCode counts as success only for "success"; any other value takes
        	  // the cancel path.
        	  String obj_result = (String) msg.obj;
        	  if (obj_result.equalsIgnoreCase("success")) {
        		  listener.onPaySuccess();
        		  ycxPayResult = true;
        		  resultView.setVisibility(View.VISIBLE);
        		  ycx_tv_paytitle.setText("支付成功！已充值完成！");
        	  }else{
        		  listener.onPayCancel();
 				  ycxPayResult = false;
 				  ycx_tv_paytitle.setText("支付失败!充值未完成!");
        	  }
        	  break;
          }
          // 余额支付
          case BIND_PAY_FLAG: {
        	  // Reached only from the balance-pay reply, which always posts "success".
        	  String obj_result = (String) msg.obj;
        	  if (obj_result.equalsIgnoreCase("success")) {
        		  listener.onPaySuccess();
        		  ycxPayResult = true;
        		  resultView.setVisibility(View.VISIBLE);
        		  ycx_tv_paytitle.setText("支付成功！已充值完成！");
        	  }else{
        		  listener.onPayCancel();
        		  ycxPayResult = false;
        		  ycx_tv_paytitle.setText("支付失败!充值未完成!");
        	  }
        	  break;
          }
			}
		}
	};
	private void pay(String order_info) {
		final String payInfo = order_info;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(TanZiPayActivity.this);
				Log.i("order_info :"+payInfo); 
				Map<String, String> result = alipay.payV2(payInfo,true);
				
				Message msg = new Message();
				msg.what = ZFB_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	};
	
	
	/**
	 * The sign is URL-encoded, then everything is joined. Example: order_info "a=1", sign "x+y"
	 * and sign_type "RSA" give a=1&sign="x%2By"&sign_type="RSA". If encoding fails, the raw sign
	 * is used.
	 */
	public void pay(final String order_info, String sign, String sign_type){
		try {

			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		final String payInfo = order_info + "&sign=\"" + sign + "\"&" + getSignType(sign_type);
		
		
		// PayTask.pay blocks until the user finishes, so it runs on its own thread and hands the
		// result string to mHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(TanZiPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = ZFB_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}


	/**
	 * Shows the version reported by a new PayTask in a short toast.
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends fixed parameters to order_info, each written as &key="value", and returns the longer
	 * string.
	 */
	public String getOrderInfo(String order_info) {
		String orderInfo = order_info;

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	public String getOutTradeNo() {
		// The ten-digit MMddHHmmss stamp gets a random int appended, and the result is cut to 15
		// characters. Example: "0315142233" plus "-123456789" gives "0315142233-1234"; a negative
		// int leaves a '-' in the key.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType(String sign_type) {
		// Wraps the value in quotes, so "RSA" becomes sign_type="RSA".
		return "sign_type=\"" + sign_type + "\"";
	}
	
	// 银联支付
	public void doStartUnionPayPlugin(Context activity,  String tn,  String mode) {
		// Starts the UnionPay plugin with the server tn and mMode; the two middle arguments are
		// passed as null.
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
	
	@Override
	public void loaddingDialogCreate(String msg) {
		// One LoadingDialog is created lazily and reused; only its text changes on each call.
		if(progressDialog == null){
			progressDialog = new LoadingDialog(this);
		}
		progressDialog.setLoadText(msg);
		progressDialog.show();
	}
		
	@Override
	public void loaddingDialogCancle() {
		// Dismisses the dialog only while it is showing, so extra calls do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	// 银联/微信 WAP充值回调
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent  data) {
		  // With no data, no message is posted and the pay flags stay as they are.
		  if (data == null) {
			  return;
		  }
		  String payResult = data.getExtras().getString("pay_result");   // 银联回调
		  // A "data" extra, when present, replaces the pay_result value.
		  String result = data.getExtras().getString("data");  // 微信 result  success  或者fail
		  if(result !=null){
			  payResult = result;
		  }
		  String resCode = data.getExtras().getString("resultCode"); // 微信 返回码
          Message msg = new Message();
         
          // A non-empty resultCode selects the WeChat branch. Example: extras
          // {resultCode:"success"} post WX_PAY_FLAG with "success". Otherwise payResult goes to
          // the UnionPay branch.
          if (!TextUtils.isEmpty(resCode)) {
              msg.what = WX_PAY_FLAG;
              msg.obj = resCode;
          }else{
        	  msg.what = UP_PAY_FLAG;
              msg.obj = payResult;
          }
          
          mHandler.sendMessage(msg);
	  }
	 
	  
	  /**
	   * 返回键判断判断
	   */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {  
			switch (keyCode) {  
			case KeyEvent.KEYCODE_BACK: 
				// Same reporting rule as the close buttons. Exceptions from the listener are
				// swallowed, and super still runs, so the default back handling happens either
				// way.
				if(ycxPayNotified){
					// 结果已通知
				}else if(ycxPayResult){
        			listener.onPaySuccess();
        		}else{
        			listener.onPayCancel();
        		}
               break;  
            default:  
            	break;  
            }  
		   } catch (Exception e) {  
           }  
		return super.onKeyDown(keyCode, event);
	}
	
	
	  /**
	   * Gives the ListView a fixed height equal to all measured rows plus the dividers, so every
	   * payment method shows without scrolling.
	   */
	  public void setListViewHeightBasedOnChildren(ListView listView) { 
		     // 获取ListView对应的Adapter 
		     ListAdapter listAdapter = listView.getAdapter();  
		     if (listAdapter == null) { 
		         return; 
		     } 
		  
		     int totalHeight = 0;
		     for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
		         View listItem = listAdapter.getView(i, null, listView);
		         // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its
		         // natural height.
		         listItem.measure(0, 0); // 计算子项View 的宽高 
		         totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
		     } 
	    
		     ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		     // Example: three 48px rows with 1px dividers give 48*3 + 1*2 = 146px.
		     params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);  
		     ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		     
		     // The cast above requires the parent layout to supply MarginLayoutParams. The 10px
		     // margins are set on every call.
		     listView.setLayoutParams(params); 
		   } 

}
