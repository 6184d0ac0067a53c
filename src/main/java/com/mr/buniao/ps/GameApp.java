package com.mr.buniao.ps;

import android.content.Intent;
import android.net.Uri;

/**
 * 游戏midlet, 对应j2me的MIDlet基类, 由BuNiaoPS创建并驱动生命周期。
 */
public abstract class GameApp {
	/** 当前的游戏midlet
	 */
	public static GameApp app;
	/** 构造函数
	 */
	public GameApp() {
		app = this;
	}
	/** 启动时回调
	 */
	public abstract void onStart();
	/** 定时回调
	 */
	public abstract void onTick();
	/** 结束时回调
	 */
	public abstract void onStop();
	/** 准备运行环境
	 */
	public void prepare() {
		// Android下运行环境已由BuNiaoPS准备好, 这里无事可做
	}
	/** 退出, 对应j2me的notifyDestroyed: 结束Activity, 不调用onStop
	 */
	public void exit() {
		BuNiaoPS.activity.finish();
	}
	/** 打开网址, 对应j2me的platformRequest
	 * @param url 网址
	 */
	public void open(String url) {
		BuNiaoPS.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
