package app.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 画笔, 在Android的Canvas上提供j2me风格的绘制方法。
 */
public final class Canvas {
	
	/**画笔
	 */
	private Paint paint;
	/**
	 * 平移
	 */
	private int translateX;
	/**
	 * 平移
	 */
	private int translateY;
	/**
	 * 字库
	 */
	private Font font;
	/**
	 * 剪裁矩形
	 */
	public static Rect clipRect = new Rect();
	/**
	 * 预留的矩形与矩阵, 当前未使用
	 */
	private static Rect spareRect = new Rect();
	private static Rect backupRect = new Rect();
	private static Matrix spareMatrix = new Matrix();
	private static Matrix backupMatrix = new Matrix();
	private static Matrix extraMatrix = new Matrix();
	/**
	 * Android画布
	 */
	android.graphics.Canvas canvas  = null;
	public Canvas() {
		this(new android.graphics.Canvas());
	}
	/**
	 * 构造函数
	 */
	public Canvas(android.graphics.Canvas _canvas) {
		this.canvas = _canvas;
		this.paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);//渲染选择 STROKE(纯路径)
		paint.setPathEffect(null);
		paint.setAntiAlias(false);//不启用抗锯齿
		paint.setSubpixelText(true);
		this.font = Font.getDefault();
	}
	/**
	 * 画笔颜色
	 * @return 颜色
	 */
	public final int getColor() {
		return paint.getColor();
	}
	/**
	 * 绘制字符
	 * @param character	文字
	 * @param x 	文字位置
	 * @param y 	文字位置
	 */
	public final void drawChar(char character, int x, int y) {
		drawString(new String(new char[]{character}), x, y, 20);
	}
	/**
	 * 设置画笔颜色
	 * @param _color 颜色
	 */
	public final void setColor(int _color) {
		int c = _color;
		// Arithmetic shift: only an alpha byte of exactly 0 is forced opaque, e.g. 0x00FF0000
		// becomes 0xFFFF0000, while 0x80FF0000 keeps its alpha.
		int alphaValue = (_color) >> 24;
		if (alphaValue == 0) {
			c = c | 0xFF000000;//总保证不透明
		}
		this.paint.setColor(c);
	}
	/**
     * 在固定位置(40, 304)绘制圆角矩形
     * @param width 宽度
     * @param height 高度
     */
	public final void drawRoundRect(int width,int height){
		// Fixed offset added to the translation; stroke width is forced to 1 and restored
		// afterwards.
		int X0 = this.translateX + 40;
    	int Y0 = this.translateY + 304;
		android.graphics.RectF rect = new android.graphics.RectF(X0, Y0, X0+width, Y0+height); 
		float stroke = paint.getStrokeWidth();
		paint.setStrokeWidth(1);
		canvas.drawRoundRect(rect, 2, 2, paint);
		paint.setStrokeWidth(stroke);
	}
	/**
	 * 设置RGB值
	 * @param red 	红色
	 * @param green 绿
	 * @param blue 	蓝
	 */
	public final void setColor(int red, int green, int blue) {
		this.paint.setARGB(255, red, green, blue);
	}
	
	/**
	 * 设置剪切区域
	 * @param _x X位置
	 * @param _y Y位置
	 * @param _width 宽度
	 * @param _height 高度
	 */
	public final void setClip(int _x, int _y, int _width, int _height) {
		try{
			// Undoes the previous setClip's save so clips replace each other instead of
			// intersecting. The first call has nothing to undo, and Android's
			// IllegalStateException is ignored.
			this.canvas.restore();
		}catch(IllegalStateException e){
		}
		int X0 = this.translateX + _x;
		int Y0 = this.translateY + _y;
		// Shared by all instances and held in translated coordinates.
		clipRect.set(X0, Y0, X0+_width, Y0+_height);
		this.canvas.save();
		this.canvas.clipRect(clipRect);
	}
	/**
	 * 设置字库, 为空时使用默认字库
	 * @param f 字库
	 */
	public final void setFont(Font f) {
		if(f == null) {
			f = Font.getDefault();
		}
		f.apply(this.paint);
		this.font = f;
	}
	/**
	 * 绘制图片
	 * @param _a		图片
	 * @param _x		位置x 
	 * @param _y		位置y
	 * @param _anchor	锚点
	 */
	public final void drawImage(Image _a, int _x, int _y, int _anchor) {
		Bitmap b = _a.getBitmap();
		int translateDX = 0;
		int width = b.getWidth();
		// 8: 右对齐, 1: 水平居中
		if ((_anchor & 8) == 8) {
			translateDX = width;
		}
		else if((_anchor & 1) == 1){
			translateDX = width/2;
		}
		int translateDY = 0;
		int height = b.getHeight();
		// 32: 底部对齐, 2: 垂直居中
		if((_anchor & 32) == 32) {
			translateDY = height;
		}
		else if((_anchor & 2) == 2) { 
			translateDY = height/2;
		}
		_x = _x-translateDX;
		_y = _y-translateDY;
		this.canvas.drawBitmap(b, this.translateX+_x, this.translateY+_y, this.paint);
	}
	/** 
	 * 绘制图片的一部分, 并进行镜像或旋转
	 * @param a 图片
	 * @param x_src 源区域x
	 * @param y_src 源区域y
	 * @param width 宽度
	 * @param height 高度
	 * @param transform 变换方式
	 * @param x_dest 目标x
	 * @param y_Dest 目标y
	 */
	public final void drawRegion(Image a, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_Dest) {
		    int RegionX = 0;
		    int RegionY = 0;
		    // save/restore keeps the transform and clip from leaking into later draws. Translation
		    // is not applied here, and values outside 1 to 7 draw untransformed.
		    canvas.save();
			switch (transform) {
			case 1: {
				canvas.scale(-1, 1, x_dest, y_Dest);
				canvas.rotate(180, x_dest, y_Dest);
				RegionY = height;
			}break;
			case 2: {
				canvas.scale(-1, 1, x_dest, y_Dest);
				RegionX = width;
			}break;
			case 3:{
				canvas.rotate(180, x_dest, y_Dest);
				RegionY = height;
				RegionX = width;
			}break;
			case 4:{
				canvas.scale(-1, 1, x_dest, y_Dest);
				canvas.rotate(90, x_dest, y_Dest);
			}break;
			case 5: {
				canvas.rotate(90, x_dest, y_Dest);
				RegionY = height;
			}break;
			case 6:{
				canvas.rotate(270, x_dest, y_Dest);
				RegionX = width;
			}break;
			case 7:{
				canvas.scale(-1, 1, x_dest, y_Dest);
				canvas.rotate(270, x_dest, y_Dest);
				RegionY = height;
				RegionX = width;
			}break;
			}
			// 变换后的绘制起点
			x_dest -= RegionX;
			y_Dest -= RegionY;     
			Bitmap res = a.getBitmap();
			// Limits drawing to the width by height region, then offsets the bitmap by the source
			// origin so that region lands at the destination.
			canvas.clipRect(x_dest, y_Dest, x_dest+width, y_Dest+height);
			canvas.drawBitmap(res, x_dest-x_src, y_Dest-y_src, paint);
			canvas.restore();
			if(res.isRecycled()){
				res.recycle();
			}
	}
	/**
	 * 绘制文字
	 * @param str		文字
	 * @param x			位置x
	 * @param y 		位置y
	 * @param anchor	锚点
	 */
	public final void drawString(String str, int x, int y,
			int anchor) {
		int x0 = x+this.translateX;
		int y0 = y+this.translateY;
		// 水平对齐: 1居中, 8右对齐
		switch (anchor & 0xd) {
			case 1:		
				this.paint.setTextAlign(Paint.Align.CENTER);
				break;
			case 8:
				this.paint.setTextAlign(Paint.Align.RIGHT);
				break;
		}
		if(this.font == null){
			this.font = Font.getDefault();
		}
		// 垂直对齐: 2居中, 16顶部, 32底部
		switch (anchor & 0x72) {
			case 2:
				y0 = y0-((this.font.getHeight() - this.font.getBaseline()) >> 1);
				break;
			case 16:
				y0 = y0+this.font.getBaseline();
				break;
			case 32:
				y0 = y0-(this.font.getHeight() - this.font.getBaseline());
				break;
		}
		this.canvas.drawText(str, x0, y0, this.paint);
		// Reset so the next drawString starts left-aligned.
		this.paint.setTextAlign(Paint.Align.LEFT);
	}
	/**
	 * 当前字库
	 * @return 字库
	 */
	public final Font getFont() {
		return this.font;
	}
	/**
	 * 线
	 * @param x0	起始x	
	 * @param y0 	起始y
	 * @param x1 	结束x
	 * @param y1 	结束y
	 */
	public final void drawLine(int x0, int y0, int x1, int y1) {
		x0 = x0 + this.translateX;
		y0 = y0 + this.translateY;
		x1 = x1 + this.translateX;
		y1 = y1 + this.translateY;
		float stroke = paint.getStrokeWidth();
		// Lines are 2 wide; the previous width is restored.
		paint.setStrokeWidth(2);
	    this.canvas.drawLine(x0, y0, x1, y1, this.paint);
	    paint.setStrokeWidth(stroke);
	}
	
	/**
	 * 填充区域
	 * @param x	位置
	 * @param y	位置
	 * @param width	宽度
	 * @param height	高度
	 */
	public final void fillRect(int x, int y, int width, int height) {
		x+=this.translateX;
		y+=this.translateY;
		// Always leaves STROKE afterwards, whatever the style was before.
		paint.setStyle(Paint.Style.FILL);
		this.canvas.drawRect(x, y, x+width, y+height, this.paint);
		paint.setStyle(Paint.Style.STROKE);
	}
	/**
	 * 矩形
	 * @param x		位置
	 * @param y		位置
	 * @param width		宽度
	 * @param height		高度
	 */
	public final void drawRect(int x, int y, int width, int height) {
		x+=this.translateX;
		y+=this.translateY;
		Paint.Style s = this.paint.getStyle();
	    this.canvas.drawRect(x, y, x+width, y+height, this.paint);
		this.paint.setStyle(s);
	}
}
