package android.pay;

/**
 * 计费状态, 由短信接收器与计费实现共享。
 */
public final class PayState {
	/** 计费结果: 0 无, 1 成功, 2 失败
	 */
	public static volatile byte result;
	/** 状态: 0 空闲, 1 发送中, 4 结果已返回
	 */
	public static volatile int status;
	/** 当前(或最近一次)计费的道具
	 */
	public static volatile byte item;

	/** 报告计费结果
	 * @param r 结果
	 */
	public static void report(byte r) {
		result = r;
	}
}
