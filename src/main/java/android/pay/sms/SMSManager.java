package android.pay.sms;

/**
 * 发送短信的广播动作
 * @see SMSManager$SMSReceiver
 */
public final class SMSManager {
	/** 发送短信广播
	 */
	public static String SMS_SEND_ACTION = "lab.sample.sms.send";
	/** 发送短信传送广播
	 */
	public static String SMS_DELIVERY_ACTION = "lab.sample.sms.delivery";
}
