/*
 * Startup Activity. It stores itself and the display size in static fields for the rest of the
 * game, builds GameHost, and starts it. Afterwards it forwards its pause, resume and destroy
 * callbacks to the game's display. The game view is a single shared view: launch places it in this
 * Activity's window, and onDestroy removes it again.
 */
package com.mr.buniao.ps;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.pay.sms.SMSManager;
import android.pay.sms.SMSManager$SMSReceiver;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.core.GameHost;
import app.ui.Display;
import app.ui.DisplayHost;

/**
 * 启动Activity, 创建游戏并把Activity的生命周期交给游戏。
 */
public class BuNiaoPS extends Activity {
	/** 当前Activity, 游戏唯一的Context
	 */
	public static BuNiaoPS activity;
	/** 音量控制
	 */
	public static AudioManager audioManager;
	/** 游戏逻辑宽度
	 */
	public static int gameWidth = 480;
	/** 游戏逻辑高度
	 */
	public static int gameHeight = 320;
	/** 接收触摸的视图的像素宽度
	 */
	public static int screenWidth;
	/** 接收触摸的视图的像素高度
	 */
	public static int screenHeight;
	/** 短信发送结果接收器
	 */
	private static SMSManager$SMSReceiver smsReceiver;

	/** 注册短信发送结果接收器
	 */
	public static void initialize() {
		// One receiver handles both outcomes of a charge SMS: the send result and the delivery
		// report.
		smsReceiver = new SMSManager$SMSReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMSManager.SMS_SEND_ACTION);
		filter.addAction(SMSManager.SMS_DELIVERY_ACTION);
		// From API 33 on, a receiver registered at run time must state whether it is exported;
		// this one only receives broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			activity.registerReceiver(smsReceiver, filter);
		}
	}
	/** 显示游戏画面
	 */
	public static void launch() {
		View view = DisplayHost.current().view;
		activity.setContentView(view);
		// Takes focus so that key events go to the game view.
		view.requestFocus();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before GameHost is created, because other classes reach the Context through this
		// field, for example RecordStore uses it for its files directory.
		activity = this;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		new GameHost();
		// Uses GameHost.instance right after the constructor call, so the constructor has to have
		// set it.
		GameHost.instance.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Taking the game screen off the display is how the game learns it is paused.
		Display.getInstance().getCurrent().setScreen(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume can arrive before any game view exists, so the screen is put back
		// only when one does.
		if (GameHost.gameView != null) {
			Display.getInstance().getCurrent().setScreen(GameHost.gameView);
		}
	}
	@Override
	protected void onDestroy() {
		// Undoes the registration done in initialize.
		unregisterReceiver(smsReceiver);
		if (GameHost.instance != null) {
			GameHost.instance.onStop();
		}
		// 视图是单例, 从本Activity的窗口中取下, 下次启动时才能再放入
		View view = DisplayHost.current().view;
		((ViewGroup) view.getParent()).removeView(view);
		super.onDestroy();
	}
}
