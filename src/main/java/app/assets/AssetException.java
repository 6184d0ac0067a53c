package app.assets;

import java.io.IOException;

/**
 * 资源读取异常
 */
public final class AssetException extends IOException{
	/**
	 * 构造函数
	 */
	public AssetException() {
		super();
	}
	/**
	 * 构造函数
	 * @param message 异常信息
	 */
	public AssetException(String message) {
		super(message);
	}
}
