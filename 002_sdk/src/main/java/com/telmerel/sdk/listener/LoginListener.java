/*
 * Callback contract reporting a login's outcome: success with a User, failure, or cancellation.
 */
package com.telmerel.sdk.listener;

import com.telmerel.sdk.bean.User;

/**
 * 登录接口
 */
public interface LoginListener {
	public void onLoginSucess(User user);
	public void onLoginFailed();
	public void onLoginCancelled();
}
