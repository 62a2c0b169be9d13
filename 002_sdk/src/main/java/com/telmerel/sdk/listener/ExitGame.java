/*
 * Callback the SDK calls so the game can shut itself down.
 */
package com.telmerel.sdk.listener;

/**
 * 退出游戏接口
 */
public interface ExitGame {
	public void exitGame();
}
