/*
 * Opens a file from the app's assets through the AssetManager of the activity held in BuNiaoPS.
 * Read failures such as IOException propagate unchecked, so callers need no try block.
 */
package app.assets;

import android.content.res.AssetManager;

import com.mr.buniao.ps.BuNiaoPS;

import java.io.InputStream;

/**
 * 通过AssetManager打开assets中的文件。
 */
public final class AssetLoader {
	
	/**
	 * 打开文件, 读取异常原样抛出
	 * @param fileName 文件名
	 * @return 文件输入流
	 */
	public static InputStream open(String fileName)  {
		InputStream res = null; 
		try {
			AssetManager am = BuNiaoPS.activity.getAssets();
			res = am.open(fileName);
		} catch (Throwable e) {
			throw sneakyThrow(e);
        }
		return res;
	}

	/**
	 * 不声明受检异常而将其抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original checked throwable is rethrown as is; the
		// return type exists only for the throw expression.
		throw (T) thrown;
	}
}
