/*
 * One-shot five-second timer shared as one instance; when it fires it sends message 2 to the
 * handler given most recently.
 */
package com.telmerel.sdk.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleRun {
	private static ScheduleRun instance;
	Timer timer;
	private static Handler mHandler;
	
	/**
	 * Each call replaces the static handler, even when the instance already exists.
	 */
	public static ScheduleRun getInstance(Handler handler){
		if(instance == null){
			instance = new ScheduleRun();
		}
		mHandler = handler;
		return instance;
	}
	
	/**
	 * 开启定时器
	 */
    public void start(){
    	// Cancelling first means a repeated start moves the deadline back instead of stacking
    	// tasks.
    	stop();
    	timer = new Timer();
    	// Fires once, on the Timer's own thread, 5000 ms from now.
    	timer.schedule(new ScheduleRunTask(), 5000);
    }
    
    /**
     * 关闭定时器
     */
    public void stop(){
    	if(timer != null){
    		timer.cancel();
    	}
    }
    
    class ScheduleRunTask extends TimerTask{

		@Override
		public void run() {
			Log.i("执行一次计时");
			mHandler.sendEmptyMessage(2);
		}    	
    }
}
