/*
 * Lets the user change a password. The user enters an account, the old password and a new one, and
 * they are checked on the device before a background task posts them to the server. The submit
 * handler first copies the trimmed field texts into account, oldPwd and newPwd and only then
 * builds NetAsyncTask, whose constructor copies those values into its request map. The account
 * field is prefilled from the stored user unless that user is a trial one. A clear icon is visible
 * whenever the trimmed account text is non-empty.
 */
package com.telmerel.sdk.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdFragment extends BaseFragment {
	// 账号
	private EditText et_account;
	// 旧密码
	private EditText et_oldPwd;
	// 新密码
	private EditText et_newPwd;

	/**
	 * These hold the values last read from the form. NetAsyncTask reads them once, in its
	 * constructor, so they must be set before the task is created.
	 */
	private String account;
	private String oldPwd;
	private String newPwd;

	private ImageView iv_del;

	/**
	 * One change-password round trip. The map is built on the UI thread, the POST runs in
	 * doInBackground, and onPostExecute decodes the reply, closes the loading dialog and shows the
	 * outcome.
	 */
	class NetAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		public NetAsyncTask(Context context) {
			// 修改密码请求参数
			map.put("protocol", 10004);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			map.put("loginname", account);
			map.put("password", oldPwd);
			map.put("newpassword", newPwd);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaddingDialogCreate("数据正在提交中...");
		}

		@Override
		protected void onPostExecute(String response) {
			// 解密
			response = Utils.decode(mContext, response);
			loaddingDialogCancle();
			// A null or empty decoded reply only closes the dialog and shows no toast.
			if (response != null && !TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					// optInt gives 0 when "result" is missing or not a number. So {"result":1}
					// shows the success toast, {"result":0,"msg":"x"} shows "x", a reply with no
					// result shows msg (or "" if msg is absent), and {"result":2} shows nothing.
					int result = obj.optInt("result");
					String datas = obj.optString("datas");
					
					String msg = obj.optString("msg");
					if (1 == result) {
						Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_SHORT)
								.show();
					} else if (0 == result) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "json数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return NetManager.HttpPost(map);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and view ids are looked up by name through ResourceUtil using mContext, which
		// onAttach has already set by the time the view is created.
		View view = inflater.inflate(
				ResourceUtil.getLayoutId(mContext, "fragment_change_pwd"),
				container, false);
		et_account = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_account"));
		et_oldPwd = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_oldPwd"));
		et_newPwd = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_newPwd"));
		iv_del = (ImageView) view.findViewById(ResourceUtil.getId(mContext,
				"iv_del"));
		// 清除文本
		iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") also fires the TextWatcher below, which hides the icon too. Hiding
				// it here as well keeps the two in step.
				et_account.setText("");
				iv_del.setVisibility(View.GONE);
			}
		});
		et_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// account is refreshed on every keystroke. Text that is only whitespace trims to
				// empty, so it hides the icon.
				account = et_account.getText().toString().trim();
				if (!TextUtils.isEmpty(account)) {
					iv_del.setVisibility(View.VISIBLE);
				} else {
					iv_del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Called after the watcher is registered, so a prefilled account triggers the watcher and
		// shows the clear icon.
		initData();
		final Button submit = (Button) view.findViewById(ResourceUtil.getId(
				mContext, "btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read again at click time, so edits made after typing are always
				// included.
				account = et_account.getText().toString().trim();
				oldPwd = et_oldPwd.getText().toString().trim();
				newPwd = et_newPwd.getText().toString().trim();
				/*
				 * 判断账号和密码是否有内容
				 */
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(oldPwd)
						|| TextUtils.isEmpty(newPwd)) {
					Toast.makeText(mContext, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Format checks run only after all three values are non-empty. The first failing
				// check shows its toast and returns. For example, a bad account with a bad old
				// password reports only the account.
				if(!Utils.CheckAccount(account)){
					Toast.makeText(mContext, "账号格式不对", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if(!Utils.CheckPwd(oldPwd)){
					Toast.makeText(mContext, "旧密码格式不对,请输入6-16位的字母或数字", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				// Only when every check passes is a new NetAsyncTask created and run. Each click
				// builds a fresh task, because an AsyncTask instance can be executed only once.
				if(!Utils.CheckPwd(newPwd)){
					Toast.makeText(mContext, "新密码格式不对,请输入6-16位的字母或数字", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				// 提交修改密码请求
				new NetAsyncTask(mContext).execute();
			}
		});
		return view;
	}

	private void initData() {
		// getUser may return null. A null user or a trial user leaves the account field empty.
		User user = AppConfig.getUser();
		if (user != null && !user.isTry()) {
			et_account.setText(user.getLoginname());
		}
	}
}
