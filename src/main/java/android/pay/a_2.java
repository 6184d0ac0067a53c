package android.pay;

/**
 * 计费服务。
 */
public abstract class a_2 {
	/** 开始计费
	 * @param item 道具: 0 正式版, 1 1000金币, 2 无限时间
	 */
	public abstract void a(byte item);
	/** 是否正在等待计费结果
	 * @return 已发送, 尚无结果时为true
	 */
	public abstract boolean a();
	/** 计费结果
	 * @return 0 无, 1 成功, 2 失败
	 */
	public abstract int b();
	/** 确认结果, 回到空闲状态
	 */
	public abstract void c();
	/** 当前(或最近一次)计费的道具
	 * @return 道具
	 */
	public abstract int d();
	/** 运营商的更多游戏入口
	 */
	public abstract void e();
}
