package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 字体
 */
public final class Font {
	
	/** 静态单例
	 */
	private static Font defaultInstance;
	/** 字号代码
	 */
    private int sizeCode;
    /**
     * 字体像素大小
     */
    private int size;
    /**
     * 行间距
     */
    private int lineSpacing = 0;
    /**字体样式
     */
    private int style = 0;
    /** 字型
     */
    private Typeface typeface = Typeface.DEFAULT;
    /**基线
     */
    private int baseline;
    /**
     * 画笔
     */
    private Paint paint;
    /** 私有构造方法
     */
    private Font() {
    }
    /** 构造方法
     * @param sizeCode 字号代码
     */
    private Font(int sizeCode) {
    	this();
    	this.sizeCode = sizeCode;
    	// 按字号代码选择相对默认字体大小的比例
    	double sizeDpi;
    	if(sizeCode == 0) {
    		 sizeDpi = 1.85;
    	}
    	else if(sizeCode == 8) {
    		 sizeDpi = 1.5;
    	}
    	else {
    		 sizeDpi = 2.35;
    	}
    	paint = new Paint();
    	size = (int) (float) (sizeDpi * paint.getTextSize());
    	this.apply(this.paint);
    	int descent = paint.getFontMetricsInt().descent;
    	baseline = size - descent;
    }
    /**
     * 获取默认字库
     * @return 默认字库
     */
    public static Font getDefault() {
		if(defaultInstance == null) {
			try {
				defaultInstance = new Font(0);
			} catch (Exception e) {
				
			}
		}
		return defaultInstance;
    }
    /**
     * 创建字库
     * @param sizeCode 字号代码
     * @return Font
     */
	public static Font getFont(int sizeCode) {
		Font f = new Font(sizeCode);
		return f;
    }
	/**
	 * @param s 字符
	 * @return 宽度
	 */
    public final int charWidth(char s) {
    	String str = ""+s; 
        return (int)paint.measureText(str);
    }
    /**
     * @param s 字符串
     * @return 宽度
     */
    public final int stringWidth(String s){
    	int str = (int)paint.measureText(s);
    	return str;
    }
    /**
     * 应用Font的设置到Paint
     * @param p 画笔
     */
    public final void apply(Paint p) {
        p.setTypeface(typeface);
        // 样式位4: 下划线
        boolean und =  (4 & style) == 4;
        p.setUnderlineText(und); 
        // 样式位2: 斜体
        boolean ita =  (2 & style) == 2;
        if(ita) p.setTextSkewX(-0.25f);
        else p.setTextSkewX(0);
        p.setTextSize(this.size);
    }
	/**
	 * 字体高度
	 * @return 高度
	 */
    public final int getHeight() { return this.size; }
    /**
     * @return 基线
     */
	public final int getBaseline() { return this.baseline; }
	
}
