package app.ui;

/**
 * 可显示组件, 保存是否可见与大小。
 */
public abstract class Component {
	/**
	 * 是否显示
	 */
	private boolean shown;
	/**
	 * 宽度
	 */
	private int width;
	/**
	 * 高度
	 */
	private int height;
	/**
	 * 是否显示
	 * @return 	是否显示
	 */
	public boolean isVisible() {
		return shown;
	}
	/**
	 * 宽度
	 * @return 	宽度
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * 高度
	 * @return 	高度
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * 设置大小
	 * @param _width  宽度
	 * @param _height 高度
	 */
	protected void setSize(int _width, int _height) {
		this.width = _width;
		this.height = _height;
	}
}
