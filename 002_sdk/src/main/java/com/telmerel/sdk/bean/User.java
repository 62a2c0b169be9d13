/*
 * The logged-in account, which is held through AppConfig and carries the id, login name, session
 * id and phone that other SDK code reads.
 */
package com.telmerel.sdk.bean;

/**
 * 登录用户
 */
public class User {
	/**
	 * Numeric user id; the float menu's page data carries it as userid.
	 */
	private int id;
	private String loginname;
	private String sessionid;
	private String systemname;
	private String channelid;
	private String phone;
	private String aid;
	private String pid;
	private String ppid;
	private boolean isTry;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	/**
	 * systemname and channelid can only be set; no getter here reads them back.
	 */
	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * aid, pid and ppid have getters only, so nothing in this class assigns them.
	 */
	public String getAid() {
		return aid;
	}

	public String getPid() {
		return pid;
	}

	public String getPpid() {
		return ppid;
	}

	/**
	 * isTry stays false until setTry is called.
	 */
	public boolean isTry() {
		return isTry;
	}

	public void setTry(boolean isTry) {
		this.isTry = isTry;
	}
}
