package app.ui;

import com.mr.buniao.ps.GameApp;

/**
 * 提供显示设备的入口, 单例。
 */
public final class Display{
	/** 游戏midlet
	 */
	protected final GameApp midlet;
	/**实例
	 */
	private static Display instance;
	private DisplayHost displayable;
	/**私有构造函数
	 * @param _midlet
	 * 		  游戏midlet
	 * @param _displayable
	 * 		  显示设备对象
	 */
	private Display(GameApp _midlet, DisplayHost _displayable) {
		this.midlet = _midlet;
		this.displayable = _displayable;
	}
	
	/**取出显示类
	 * @param _midlet
	 * 		  游戏midlet
	 * @return 显示设备
	 */
	public static Display getDisplay(GameApp _midlet) {
		if(instance == null) {
			DisplayHost disCurr = DisplayHost.create(_midlet);
			instance = new Display(_midlet,disCurr);
		}
		return instance;
	}

	/**存取
	 * @return 显示设备
	 */
	public static Display getInstance() {
		return instance;
	}
	/** 重置
	 */
	public static void reset() {
		instance = null;
	}
	/** 取出当前实例
	 * @return
	 */
	public final DisplayHost getCurrent() {
		return displayable;
	}
	/** 设置当前画面
	 * @param _displayable
	 */
	public final void setCurrent(Component _displayable) {
		if (_displayable != null) {
			if (_displayable instanceof Screen) {
				displayable.setScreen((Screen) _displayable);
			}
		}
	}
	
}
