/*
 * Owns a single off-screen bitmap of BuNiaoPS.gameWidth x gameHeight, the Canvas that draws into
 * it, and a View that stretches the bitmap to its own size. The game side calls onDraw, which
 * paints the current Screen into the bitmap under the lock and then asks the view to redraw; the
 * view copies the bitmap under the same lock. Touch and key events go to the current Screen under
 * that lock, so handlers never run during a paint. create must run once BuNiaoPS.activity is set,
 * and current() returns null until then.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mr.buniao.ps.BuNiaoPS;
import com.mr.buniao.ps.GameApp;

/**
 * 显示设备, 单例。持有480x320的后台缓冲与屏幕上的视图, 把按键和触摸消息交给当前画面。
 */
public final class DisplayHost {
	/** 实例
	 */
	private static DisplayHost instance;
	/** 屏幕上的视图
	 */
	public final View view;
	/** 绘制到后台缓冲的画笔
	 */
	public final Canvas canvas;
	/** 后台缓冲
	 */
	private final Bitmap buffer;
	/** 绘制后台缓冲、读取后台缓冲与按键触摸消息使用同一个锁: 消息与绘制依次进行(与j2me相同), 截图不会得到半帧
	 */
	private final Object lock = new Object();
	/** 当前画面
	 */
	private volatile Screen screen;

	/** 私有构造函数
	 */
	private DisplayHost() {
		buffer = Bitmap.createBitmap(BuNiaoPS.gameWidth, BuNiaoPS.gameHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(new android.graphics.Canvas(buffer));
		view = new View(BuNiaoPS.activity) {
			/** 源区域, 整个后台缓冲
			 */
			private final Rect src = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
			/** 目标区域, 整个视图
			 */
			private final Rect dst = new Rect();

			@Override
			protected void onDraw(android.graphics.Canvas c) {
				// The destination is recomputed on every draw, so the buffer always fills the
				// view's current size.
				dst.set(0, 0, getWidth(), getHeight());
				synchronized (lock) {
					c.drawBitmap(buffer, src, dst, null);
				}
			}
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Publishes the real view size in BuNiaoPS. Touch coordinates below are passed in
				// these view pixels, without scaling to the buffer.
				BuNiaoPS.screenWidth = w;
				BuNiaoPS.screenHeight = h;
			}
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The screen is read once into a local, so a concurrent setScreen cannot change
				// the target in the middle of an event. Actions other than down, move and up are
				// ignored.
				Screen s = screen;
				if (s != null) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					synchronized (lock) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								s.pointerPressed(x, y);
								break;
							case MotionEvent.ACTION_MOVE:
								s.pointerDragged(x, y);
								break;
							case MotionEvent.ACTION_UP:
								s.pointerReleased(x, y);
								break;
						}
					}
				}
				// Consuming every touch event keeps move and up events coming after a down.
				return true;
			}
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				Screen s = screen;
				if (s != null) {
					// The key code is translated outside the lock by a KeyMapper for the device
					// that sent the event.
					int code = new KeyMapper(event.getDeviceId()).translate(keyCode, event);
					synchronized (lock) {
						s.keyPressed(code);
					}
				}
				return true;
			}
			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				Screen s = screen;
				if (s != null) {
					int code = new KeyMapper(event.getDeviceId()).translate(keyCode, event);
					synchronized (lock) {
						s.keyReleased(code);
					}
				}
				return true;
			}
		};
		// The view must be focusable to receive the key callbacks.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}
	/** 创建实例, 已创建时返回同一个实例
	 * @param app 游戏midlet
	 * @return 显示设备
	 */
	public static DisplayHost create(GameApp app) {
		if (instance == null) {
			instance = new DisplayHost();
		}
		return instance;
	}
	/** 当前实例
	 * @return 显示设备, 未创建时为null
	 */
	public static DisplayHost current() {
		return instance;
	}
	/** 在后台缓冲上绘制当前画面, 然后请求刷新视图
	 * @param g 画笔
	 */
	public void onDraw(Canvas g) {
		synchronized (lock) {
			Screen s = screen;
			if (s != null) {
				s.paint(g);
			}
		}
		// postInvalidate may be called from a thread other than the UI thread.
		view.postInvalidate();
	}
	/** 设置当前画面, 隐藏原画面并显示新画面
	 * @param s 画面
	 */
	public void setScreen(Screen s) {
		// Setting the same screen again does not repeat hide and show. Passing null hides the old
		// screen and leaves no target, so paints and events are skipped.
		if (s == screen) {
			return;
		}
		if (screen != null) {
			screen.hide();
		}
		screen = s;
		if (s != null) {
			s.show();
		}
	}
}
