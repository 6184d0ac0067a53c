package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.assets.AssetLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片, 对应j2me的Image, 保存一个Android位图。
 */
public final class Image {
	/** 位图
	 */
	private final Bitmap bitmap;
	/** 私有构造函数
	 * @param _bitmap 位图
	 */
	private Image(Bitmap _bitmap) {
		this.bitmap = _bitmap;
	}
	/** 位图
	 * @return 位图
	 */
	public final Bitmap getBitmap() {
		return bitmap;
	}
	/** 从assets中读取图片
	 * @param name 文件名
	 * @return 图片
	 * @throws IOException 读取失败
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = AssetLoader.open(name);
		try {
			// The stream is closed in the finally block, even when decoding throws.
			return new Image(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}
	/** 从PNG数据创建图片
	 * @param data 数据
	 * @param offset 起始位置
	 * @param length 长度
	 * @return 图片
	 */
	public static Image createImage(byte[] data, int offset, int length) {
		// decodeByteArray returns null for data it cannot decode, and the Image then wraps null.
		return new Image(BitmapFactory.decodeByteArray(data, offset, length));
	}
	/** 创建可绘制的空白图片
	 * @param w 宽度
	 * @param h 高度
	 * @return 图片
	 */
	public static Image create(int w, int h) {
		// An ARGB_8888 bitmap starts fully transparent and keeps an alpha channel.
		return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}
	/** 绘制到本图片的画笔
	 * @return 画笔
	 */
	public final Canvas getCanvas() {
		// Each call wraps a new canvas over the same bitmap, so drawing through it changes this
		// image.
		return new Canvas(new android.graphics.Canvas(bitmap));
	}
	/** 宽度
	 * @return 宽度
	 */
	public final int getWidth() {
		return bitmap.getWidth();
	}
	/** 高度
	 * @return 高度
	 */
	public final int getHeight() {
		return bitmap.getHeight();
	}
}
