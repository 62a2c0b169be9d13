/*
 * Serializable description of a featured game, so it can travel as the bean extra of the intent
 * that starts DownloadFileService.
 */
package com.telmerel.sdk.bean;

import java.io.Serializable;

/**
 * 精品游戏
 */
public class Gamebean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String game_name;
	private String game_img;
	private String game_size;
	private String game_type;
	/**
	 * The download address. DownloadFileService names the saved file after the text that follows
	 * its last slash, and game_name appears in its finish toast.
	 */
	private String game_soft_url;

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getGame_img() {
		return game_img;
	}

	public void setGame_img(String game_img) {
		this.game_img = game_img;
	}

	public String getGame_size() {
		return game_size;
	}

	public void setGame_size(String game_size) {
		this.game_size = game_size;
	}

	public String getGame_type() {
		return game_type;
	}

	public void setGame_type(String game_type) {
		this.game_type = game_type;
	}

	public String getGame_soft_url() {
		return game_soft_url;
	}

	public void setGame_soft_url(String game_soft_url) {
		this.game_soft_url = game_soft_url;
	}
}
