package app.ui;

import android.graphics.Bitmap;

import com.mr.buniao.ps.GameApp;

/**
 * 可显示的画面, 提供绘制与按键、触摸消息的回调。
 */
public abstract class Screen extends Component{

	public Canvas graphics;
	/** 是否可见
	 */
	private boolean visible;
	/** 画笔对象
	 */
	protected android.graphics.Canvas canvas  = null;
	/** 构造函数
	 */
	public Screen() {
		canvas = new android.graphics.Canvas();
	}
	/** 重新绘制
	 */
	public static void repaint() {
		DisplayHost disp = DisplayHost.current();
		if(disp != null) {
			disp.onDraw(disp.canvas);
		}
		else {
			System.out.println("illegal call of Canvas.repaint(), canvas has no display, call setCurrent()");
		}
	}
	/**
	 * @see Component#getHeight()
	 */
	@Override
	public final int getHeight() {
		int returnValue  = DisplayHost.create(GameApp.app).view.getHeight();
		return returnValue;
	}
	/**
	 * 不改变大小
	 * @see Component#setSize(int, int)
	 */
	@Override
	protected final void setSize(int _width, int _height) {
	}
	/**
	 * @see Component#getWidth()
	 */
	@Override
	public final int getWidth() {

		int returnValue =  DisplayHost.create(GameApp.app).view.getWidth();
		System.out.println("AndroidDisplayable.getWidth:"+returnValue);
		return returnValue;
	}
	/**
	 * @see Component#isVisible()
	 */
	@Override
	public final boolean isVisible() {
		return visible;
	}
	/** 按键
	 * @param keyCode
	 *        keyCode
	 */
	protected void keyPressed(int keyCode) {
		System.out.println("keyPressed:"+keyCode);
	}
	/**按键松开消息
	 * @param keyCode
	 * 		  keyCode
	 */
	protected void keyReleased(int keyCode) {}
	/** 点触消息
	 * @param x
	 * @param y
	 */
	protected void pointerPressed(int x, int y) {}
	/** 触笔拖拽消息
	 * @param x
	 * @param y
	 */
	protected void pointerDragged(int x, int y) {}
	/** 触笔松开消息
	 * @param x 位置x
	 * @param y 位置y
	 */
	protected void pointerReleased(int x, int y) {}
	/**设置画笔
	 * @param bitmap
	 * 		  位图
	 */
	public final void setBitmap(Bitmap bitmap) {
		this.canvas.setBitmap(bitmap);
	}
    /** 绘制
     * @param g 画笔
     */
    protected abstract void paint(Canvas g);
    /**
     * 隐藏
     */
    protected final void hide() {
	    visible = false;
		hideNotify();
	}
	/**隐藏时回调
	 */
	protected void hideNotify(){
	}
	/**
	 * 显示
	 */
	protected final void show() {
		visible = true;
		showNotify();
	}
	/**显示时回调
	 */
	protected void showNotify(){
	}
}
